/*
 * Shows a filterable, sortable product catalogue and lets users build a cart from it. Product data
 * arrives from the Firebase "products" node. Each change overwrites the local DatabaseHelper
 * product table, and the list is always rebuilt from that table rather than from the snapshot.
 * Search text, brand, category, subcategory and sort choice live in activity fields. Every control
 * (the search box, chips, popup menu and dialogs) updates those fields and then calls
 * applyFilterAndSort, which re-reads products and cart, filters, sorts and installs a fresh
 * ProductAdapter. Rows edit the cart or delete products and then trigger the same rebuild, so the
 * cart button and the per-row quantity stay in step with the database.
 */
package com.example.srtoil

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.material.chip.ChipGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class MainActivity : AppCompatActivity() {
    private lateinit var db: DatabaseHelper
    private lateinit var listView: ListView
    /**
     * Replaced in onCreate by the "ROLE" extra, which is null when absent; any value other than
     * "ADMIN" hides the add and delete controls.
     */
    private var userRole: String? = "CUSTOMER"
    /**
     * Null means no brand filter; the same rule holds for selectedCategory and
     * selectedSubCategory.
     */
    private var selectedBrand: String? = null
    private var selectedCategory: String? = null
    private var selectedSubCategory: String? = null
    /**
     * These indices must match the order of the options array in showSortDialog, because the
     * dialog stores the clicked position directly.
     */
    private var currentSortOption = 0 // 0: Default, 1: Price Low to High, 2: Price High to Low, 3: Name A-Z
    private var currentSearchQuery: String = ""
    /**
     * Kept so onDestroy can detach exactly this listener instance; it is assigned in onCreate
     * before any other use.
     */
    private lateinit var productsListener: ValueEventListener

    // Hardcoded Categories and Subcategories
    private val categoriesMap = mapOf(
        "Automotive Lubricants" to listOf(
            "Engine Oil - Petrol",
            "Engine Oil - Diesel",
            "Engine Oil - Synthetic/Mineral",
            "Gear Oil",
            "Transmission Fluid - ATF",
            "Transmission Fluid - Manual",
            "Brake Fluid",
            "Coolant / Antifreeze",
            "Grease"
        ),
        "Industrial Lubricants" to listOf(
            "Hydraulic Oil",
            "Compressor Oil",
            "Gear Oil (Industrial)",
            "Transformer Oil"
        )
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        userRole = intent.getStringExtra("ROLE")
        db = DatabaseHelper(this)
        listView = findViewById(R.id.listView)
        val btnAdd = findViewById<Button>(R.id.btnAdd)

        // The role is read only here and in the adapter, so a changed role needs a new activity.
        if (userRole == "ADMIN") {
            btnAdd.visibility = Button.VISIBLE
        } else {
            btnAdd.visibility = Button.GONE
        }

        btnAdd.setOnClickListener {
            it.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click))
            startActivity(Intent(this, AddProductActivity::class.java))
        }
        findViewById<Button>(R.id.btnContact).setOnClickListener {
            it.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click))
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:5550100000")
            startActivity(intent)
        }
        val btnViewCart = findViewById<Button>(R.id.btnViewCart)
        btnViewCart.setOnClickListener {
            it.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click))
            startActivity(Intent(this, CartActivity::class.java))
        }
        
        // Search bar
        val etSearch = findViewById<EditText>(R.id.etSearch)
        val btnClearSearch = findViewById<ImageButton>(R.id.btnClearSearch)
        
        btnClearSearch.setOnClickListener {
            etSearch.text.clear()
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                currentSearchQuery = s.toString()
                // The clear button is shown only while the box holds text; clearing it fires this
                // watcher again with an empty query, which restores the unfiltered list.
                btnClearSearch.visibility = if (currentSearchQuery.isEmpty()) View.GONE else View.VISIBLE
                // Runs on every keystroke, so each character re-queries the database and rebuilds
                // the adapter.
                applyFilterAndSort()
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Action listeners for Sort and Filter
        findViewById<ImageButton>(R.id.btnSort).setOnClickListener {
            it.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click))
            showSortDialog()
        }

        findViewById<ImageButton>(R.id.btnFilter).setOnClickListener {
            it.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click))
            showFilterOptionsDialog()
        }

        // Logo opens the category menu
        findViewById<TextView>(R.id.tvLogo).setOnClickListener { view ->
            showMainMenu(view)
        }

        // Setup fabScrollToTop
        val fabScroll = findViewById<FloatingActionButton>(R.id.fabScrollToTop)
        fabScroll.setOnClickListener {
            listView.smoothScrollToPosition(0)
        }

        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // The button is hidden while the first row is at the top and shown as soon as row
                // 1 or later is the first visible row.
                if (firstVisibleItem > 0) fabScroll.show() else fabScroll.hide()
            }
        })

        // Installed before the Firebase listener so that chip changes already go through
        // applyFilterAndSort.
        setupCategoryChips()

        // Sync products from Firebase
        val database = FirebaseDatabase.getInstance("https://example-default-rtdb.firebasedatabase.example")
        productsListener = database.getReference("products").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The local table is wiped and rebuilt on each remote change, so it mirrors the
                // remote node; children that do not map to a Product come back as null and are
                // skipped.
                db.clearProducts()
                for (data in snapshot.children) {
                    val prod = data.getValue(Product::class.java)
                    prod?.let {
                        db.insertProduct(
                            it.name,
                            it.brand,
                            it.mrp,
                            it.sellPrice,
                            it.description,
                            it.imagePath,
                            it.category,
                            it.subCategory,
                            it.firebaseId
                        )
                    }
                }
                // Refreshes once after the whole snapshot is inserted, not per row.
                applyFilterAndSort()
            }

            override fun onCancelled(error: DatabaseError) {
                // Only a toast is shown; the local table keeps whatever the last successful
                // snapshot wrote.
                Toast.makeText(this@MainActivity, "Failed to update: ${error.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Builds one submenu per category and one item per subcategory. Picking an item sets both
     * category and subcategory, but leaves brand, search and sort unchanged.
     */
    private fun showMainMenu(view: View) {
        val popup = PopupMenu(this, view)
        for ((category, subCategories) in categoriesMap) {
            val submenu = popup.menu.addSubMenu(category)
            for (sub in subCategories) {
                submenu.add(sub).setOnMenuItemClickListener {
                    filterBySubCategory(category, sub)
                    true
                }
            }
        }
        popup.menu.add("Show All Products").setOnMenuItemClickListener {
            selectedCategory = null
            selectedSubCategory = null
            // Clearing the chips also fires the chip listener if a chip was checked; the fields
            // are already null, so both paths end with the same list.
            findViewById<ChipGroup>(R.id.chipGroupCategories).clearCheck()
            applyFilterAndSort()
            true
        }
        popup.show()
    }

    private fun filterBySubCategory(category: String, subCategory: String) {
        val chipGroup = findViewById<ChipGroup>(R.id.chipGroupCategories)
        if (category == "Automotive Lubricants") {
            // Checking a chip fires the chip listener, which sets the category and clears the
            // subcategory. The assignments below therefore come after this call, so the chosen
            // subcategory survives.
            chipGroup.check(R.id.chipAutomotive)
        } else if (category == "Industrial Lubricants") {
            chipGroup.check(R.id.chipIndustrial)
        }
        selectedCategory = category
        selectedSubCategory = subCategory
        applyFilterAndSort()
    }

    private fun setupCategoryChips() {
        val chipGroup = findViewById<ChipGroup>(R.id.chipGroupCategories)
        // The chip strings must match categoriesMap keys. If both chips were somehow checked,
        // Automotive wins. Any chip change drops the subcategory, because it may belong to the
        // other category.
        chipGroup.setOnCheckedStateChangeListener { _, checkedIds ->
            selectedCategory = if (checkedIds.contains(R.id.chipAutomotive)) {
                "Automotive Lubricants"
            } else if (checkedIds.contains(R.id.chipIndustrial)) {
                "Industrial Lubricants"
            } else {
                null
            }
            selectedSubCategory = null
            applyFilterAndSort()
        }
    }

    private fun showSortDialog() {
        val options = arrayOf("Default", "Price: Low to High", "Price: High to Low", "Name: A to Z")
        AlertDialog.Builder(this)
            .setTitle("Sort By")
            .setSingleChoiceItems(options, currentSortOption) { dialog, which ->
                currentSortOption = which
                // The list is refreshed before the dialog closes, so the new order is visible at
                // once.
                applyFilterAndSort()
                dialog.dismiss()
            }
            .show()
    }

    private fun showFilterOptionsDialog() {
        val options = arrayOf("Brand", "Category", "Subcategory", "Reset All Filters")
        AlertDialog.Builder(this)
            .setTitle("Filter Options")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> showBrandFilterDialog()
                    1 -> showCategoryFilterDialog()
                    2 -> showSubCategoryFilterDialog()
                    // Reset clears brand, category and subcategory but keeps the search text and
                    // sort choice; the chip group is not unchecked here.
                    3 -> {
                        selectedBrand = null
                        selectedCategory = null
                        selectedSubCategory = null
                        applyFilterAndSort()
                    }
                }
            }
            .show()
    }

    private fun showBrandFilterDialog() {
        val allProducts = db.getAllProducts()
        // Brands come from the products currently in the local table, deduplicated and sorted.
        // "All Brands" is placed at index 0 so that position 0 can mean no filter.
        val brands = allProducts.map { it.brand }.distinct().sorted().toMutableList()
        brands.add(0, "All Brands")

        val brandArray = brands.toTypedArray()
        // If the stored brand no longer exists locally, indexOf returns -1 and no row is
        // pre-selected. For example, ["All Brands","A","B"] with brand "B" checks index 2.
        val checkedItem = brands.indexOf(selectedBrand ?: "All Brands")

        AlertDialog.Builder(this)
            .setTitle("Filter by Brand")
            .setSingleChoiceItems(brandArray, checkedItem) { dialog, which ->
                selectedBrand = if (which == 0) null else brandArray[which]
                applyFilterAndSort()
                dialog.dismiss()
            }
            .show()
    }

    private fun showCategoryFilterDialog() {
        val categories = categoriesMap.keys.toMutableList()
        categories.add(0, "All Categories")

        val categoryArray = categories.toTypedArray()
        val checkedItem = categories.indexOf(selectedCategory ?: "All Categories")

        AlertDialog.Builder(this)
            .setTitle("Filter by Category")
            .setSingleChoiceItems(categoryArray, checkedItem) { dialog, which ->
                selectedCategory = if (which == 0) null else categoryArray[which]
                // A new category invalidates the previous subcategory, so it is cleared along with
                // the choice.
                selectedSubCategory = null
                applyFilterAndSort()
                dialog.dismiss()
            }
            .show()
    }

    private fun showSubCategoryFilterDialog() {
        val subCategories = if (selectedCategory != null) {
            // With a category chosen, only its subcategories are offered. An unknown key yields an
            // empty list, leaving just the "All Subcategories" entry.
            categoriesMap[selectedCategory]?.toMutableList() ?: mutableListOf()
        } else {
            // Without a category, all subcategories are merged and sorted; "Gear Oil" and "Gear
            // Oil (Industrial)" stay separate because they are different strings.
            categoriesMap.values.flatten().distinct().sorted().toMutableList()
        }

        subCategories.add(0, "All Subcategories")
        val subCatArray = subCategories.toTypedArray()
        val checkedItem = subCategories.indexOf(selectedSubCategory ?: "All Subcategories")

        AlertDialog.Builder(this)
            .setTitle("Filter by Subcategory")
            .setSingleChoiceItems(subCatArray, checkedItem) { dialog, which ->
                selectedSubCategory = if (which == 0) null else subCatArray[which]
                applyFilterAndSort()
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Recomputes the whole visible list from the database on each call; no filtered list is cached
     * between calls. Filters are applied in sequence (search, brand, category, subcategory) and
     * combine as AND.
     */
    private fun applyFilterAndSort() {
        var list: List<Product> = db.getAllProducts()
        val cartItems = db.getCartItems()
        // Maps product id to cart quantity so each row can decide between the add button and the
        // quantity stepper; duplicate product ids keep the last quantity.
        val cartMap = cartItems.associate { it.productId to it.quantity }

        // Apply search query filter first
        if (currentSearchQuery.isNotEmpty()) {
            // Matching is a case-insensitive substring test on name, brand, category or
            // subcategory. For example, "gear" matches both "Gear Oil" and "Gear Oil
            // (Industrial)".
            list = list.filter { product ->
                product.name.contains(currentSearchQuery, ignoreCase = true) ||
                product.brand.contains(currentSearchQuery, ignoreCase = true) ||
                product.category.contains(currentSearchQuery, ignoreCase = true) ||
                product.subCategory.contains(currentSearchQuery, ignoreCase = true)
            }
        }

        // Apply Brand filter
        selectedBrand?.let { brand ->
            list = list.filter { it.brand == brand }
        }

        // Apply Category filter
        selectedCategory?.let { category ->
            list = list.filter { it.category == category }
        }

        // Apply Subcategory filter
        selectedSubCategory?.let { subCat ->
            list = list.filter { it.subCategory == subCat }
        }

        // Apply Sorting
        when (currentSortOption) {
            // Prices are stored as strings and parsed here; unparsable prices sort as 0.0, placing
            // them first in ascending order. sortedBy is stable, so equal prices keep their
            // database order.
            1 -> list = list.sortedBy { it.sellPrice.toDoubleOrNull() ?: 0.0 }
            2 -> list = list.sortedByDescending { it.sellPrice.toDoubleOrNull() ?: 0.0 }
            // Option 0 falls through every branch and keeps the order getAllProducts returned. The
            // name sort uses plain String ordering, so uppercase letters sort before lowercase.
            3 -> list = list.sortedBy { it.name }
        }

        val emptyView = findViewById<View>(R.id.emptyView)
        if (list.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            listView.visibility = ListView.GONE
        } else {
            emptyView.visibility = View.GONE
            listView.visibility = ListView.VISIBLE
        }

        val adapter = ProductAdapter(this, list, cartMap, cartItems)
        // A new adapter is installed each time, giving rows fresh cart data and fresh click
        // closures.
        listView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Refreshes after returning from the cart, add or detail screens, where the cart or
        // products may have changed.
        applyFilterAndSort()
        updateCartButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The same database URL and path are used as in onCreate, so the listener registered there
        // is the one detached here.
        FirebaseDatabase.getInstance("https://example-default-rtdb.firebasedatabase.example").getReference("products").removeEventListener(productsListener)
    }

    private fun refreshList() {
        applyFilterAndSort()
    }

    /**
     * Sums quantities, not rows. For example, two items with quantities 2 and 3 show "View Cart (5
     * Items)".
     */
    private fun updateCartButton() {
        val items = db.getCartItems()
        var totalItems = 0
        for (item in items) {
            totalItems += item.quantity
        }
        val btnViewCart = findViewById<Button>(R.id.btnViewCart)
        if (totalItems > 0) {
            btnViewCart.text = "View Cart ($totalItems Items)"
        } else {
            btnViewCart.text = "View Cart"
        }
    }

    /**
     * Declared inner so rows can read userRole, db and currentSearchQuery and call
     * updateCartButton and refreshList. Resource id 0 is passed because getView inflates its own
     * layout.
     */
    inner class ProductAdapter(
        context: Context,
        products: List<Product>,
        private val cartMap: Map<Int, Int>,
        private val cartItems: List<CartItem>
    ) : ArrayAdapter<Product>(context, 0, products) {

        @SuppressLint("SetTextI18n", "MissingInflatedId")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled rows are reused, so every visibility and text set below has to be set in
            // both branches, or a previous product's state would show.
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.product_item, parent, false)
            // The adapter is built from a non-null list, so each position within count yields a
            // Product.
            val product = getItem(position)!!

            val ivProduct = view.findViewById<ImageView>(R.id.ivProduct)
            val tvName = view.findViewById<TextView>(R.id.tvName)
            val tvDescription = view.findViewById<TextView>(R.id.tvDescription)
            val tvPrice = view.findViewById<TextView>(R.id.tvPrice)
            val tvMrp = view.findViewById<TextView>(R.id.tvMrp)
            val tvDiscount = view.findViewById<TextView>(R.id.tvDiscount)
            val btnDelete = view.findViewById<ImageButton>(R.id.btnDelete)
            val btnAddToCart = view.findViewById<Button>(R.id.btnAddToCart)

            // Slide entry animation
            view.translationY = 100f
            // The fade and slide start on every bind, including recycled rows and rebuilds after
            // cart changes.
            view.alpha = 0f
            view.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(500)
                .start()

            val layoutQuantity = view.findViewById<View>(R.id.layoutQuantity)
            val tvProductQty = view.findViewById<TextView>(R.id.tvProductQty)
            val btnMinusProduct = view.findViewById<Button>(R.id.btnMinusProduct)
            val btnPlusProduct = view.findViewById<Button>(R.id.btnPlusProduct)

            if (userRole == "ADMIN") {
                btnDelete.visibility = ImageButton.VISIBLE
            } else {
                btnDelete.visibility = ImageButton.GONE
            }

            // Products absent from the cart count as 0 and show the add button; any positive
            // quantity swaps in the stepper.
            val qtyInCart = cartMap[product.id] ?: 0
            if (qtyInCart > 0) {
                btnAddToCart.visibility = View.GONE
                layoutQuantity.visibility = View.VISIBLE
                tvProductQty.text = qtyInCart.toString()
            } else {
                btnAddToCart.visibility = View.VISIBLE
                layoutQuantity.visibility = View.GONE
            }

            // On item tap, launch ProductDetailActivity
            view.setOnClickListener {
                val intent = Intent(context, ProductDetailActivity::class.java)
                intent.putExtra("PRODUCT_ID", product.id)
                context.startActivity(intent)
            }

            btnAddToCart.setOnClickListener { v ->
                v.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY) // Haptic feedback
                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_click))
                // An unparsable price is sent to the cart as 0.0.
                val sellPriceDbl = product.sellPrice.toDoubleOrNull() ?: 0.0
                db.addToCart(product.id, product.name, sellPriceDbl)
                updateCartButton()
                // Rebuilding the list gives this row the new cart quantity, so it switches from
                // the add button to the stepper.
                refreshList()

                // Add a satisfying vibration feedback for cart addition
                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // API 26 and later use VibrationEffect; older devices use the 50 ms overload.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator.vibrate(50)
                }

                // Cart button bounce animation
                val btnViewCart = findViewById<Button>(R.id.btnViewCart)
                btnViewCart.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce))
            }

            btnPlusProduct.setOnClickListener { v ->
                v.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                val sellPriceDbl = product.sellPrice.toDoubleOrNull() ?: 0.0
                // Uses the same addToCart path as the add button, then refreshes both the cart
                // label and the rows.
                db.addToCart(product.id, product.name, sellPriceDbl)
                updateCartButton()
                refreshList()
            }

            btnMinusProduct.setOnClickListener { v ->
                v.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                // Reads the cart snapshot captured when this adapter was built; each change calls
                // refreshList, which builds a new adapter, so the next tap sees the updated
                // quantity.
                val cartItem = cartItems.find { it.productId == product.id }
                if (cartItem != null) {
                    // Passes the current quantity minus one; if the product is not in the
                    // snapshot, the tap does nothing.
                    db.updateCartQuantity(cartItem.id, cartItem.quantity - 1)
                    updateCartButton()
                    refreshList()
                }
            }

            // Highlight search keyword in product title
            if (currentSearchQuery.isNotEmpty() && product.name.contains(currentSearchQuery, ignoreCase = true)) {
                val lowercaseName = product.name.lowercase()
                val lowercaseQuery = currentSearchQuery.lowercase()
                // The match is located in lowercase copies, so case differences still find it. For
                // example, "Gear Oil" with query "oil" gives start 5 and end 8.
                val startIndex = lowercaseName.indexOf(lowercaseQuery)
                val endIndex = startIndex + currentSearchQuery.length

                // The span colours only the first occurrence of the query in the name.
                val spannableName = SpannableString(product.name)
                spannableName.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF9800")), // standard Orange highlight
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tvName.text = spannableName
            } else {
                tvName.text = product.name
            }

            tvDescription.text = "${product.brand} - ${product.description}"

            val mrpDbl = product.mrp.toDoubleOrNull() ?: 0.0
            val sellPriceDbl = product.sellPrice.toDoubleOrNull() ?: 0.0

            if (mrpDbl > 0) {
                tvMrp.visibility = View.VISIBLE
                // The "%,.2f" format adds grouping and two decimals; in an English locale 1234.5
                // prints as "1,234.50".
                tvMrp.text = "MRP: ₹${String.format("%,.2f", mrpDbl)}"

                if (mrpDbl > sellPriceDbl) {
                    // The percentage is truncated toward zero. MRP 500 and price 425 give 15%; MRP
                    // 100 and price 99.5 give 0%, so the label is hidden.
                    val discountPercent = (((mrpDbl - sellPriceDbl) / mrpDbl) * 100).toInt()
                    if (discountPercent > 0) {
                        tvDiscount.visibility = View.VISIBLE
                        tvDiscount.text = "$discountPercent% OFF"
                    } else {
                        tvDiscount.visibility = View.GONE
                    }
                } else {
                    tvDiscount.visibility = View.GONE
                }
            } else {
                // A zero or unparsable MRP hides both the MRP and the discount.
                tvMrp.visibility = View.GONE
                tvDiscount.visibility = View.GONE
            }

            tvPrice.text = "₹${String.format("%,.2f", sellPriceDbl)}"

            val tvPlaceholder = view.findViewById<TextView>(R.id.tvPlaceholder)
            val imgPath = product.imagePath
            // Null and empty paths both fall to the text placeholder, which shows the product name
            // instead of an image.
            if (imgPath != null && imgPath.isNotEmpty()) {
                ivProduct.visibility = View.VISIBLE
                tvPlaceholder.visibility = View.GONE
                Glide.with(context)
                    .load(imgPath)
                    .placeholder(android.R.drawable.ic_menu_report_image)
                    .error(android.R.drawable.ic_menu_report_image)
                    .into(ivProduct)
                // Clips the image to its view outline so the image follows the view's shape.
                ivProduct.clipToOutline = true
            } else {
                ivProduct.visibility = View.GONE
                tvPlaceholder.visibility = View.VISIBLE
                tvPlaceholder.text = product.name
            }

            btnDelete.setOnClickListener { v ->
                v.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS)
                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_click))
                AlertDialog.Builder(context)
                    .setTitle("Delete Product")
                    .setMessage("Are you sure you want to delete this product from both local and cloud?")
                    .setPositiveButton("Delete") { _, _ ->
                        db.deleteProduct(product.id)
                        // Products without a Firebase id are removed only locally.
                        product.firebaseId?.let { fbId ->
                            val firebaseDb = FirebaseDatabase.getInstance("https://example-default-rtdb.firebasedatabase.example")
                            firebaseDb.getReference("products").child(fbId).removeValue()
                        }
                        refreshList()
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            }
            return view
        }
    }
}
