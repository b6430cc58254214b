/*
 * Exercises the customer and admin catalogue in MainActivity against products written to the
 * database in each test. The list is expected to follow the database live and to be searchable,
 * sortable and filterable through dialogs, chips and the logo's popup menu. It keeps a local copy
 * in DatabaseHelper only while the screen is open. Row buttons change cart quantities and the
 * contact button dials. An admin delete, once confirmed, removes the product from the list, the
 * local copy and the database.
 */
package com.example.srtoil

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.internal.view.menu.MenuItemImpl
import com.google.android.material.chip.Chip
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

class CatalogueTest : AppTest() {
    @Test
    fun listsTheDatabaseProductsWithPricesAndDiscounts() {
        val main = main("CUSTOMER")
        // The database is empty at start, so the empty view shows.
        assertEquals(View.VISIBLE, main.find<View>(R.id.emptyView).visibility)
        put(gearOil, petrolOil, hydraulicOil)
        // put only posts the listener call; idle() runs it so that the open screen sees the three
        // products.
        idle()
        assertEquals(View.GONE, main.find<View>(R.id.emptyView).visibility)
        // Rows come in put order because pushed keys sort in the order they were made.
        val (gear, petrol, hydraulic) = rows(main.find(R.id.listView))
        assertEquals("Gear Max 90", text(gear, R.id.tvName))
        assertEquals("Castrol - EP gear oil", text(gear, R.id.tvDescription))
        assertEquals("₹1,234.50", text(gear, R.id.tvPrice))
        assertEquals("MRP: ₹1,500.00", text(gear, R.id.tvMrp))
        // 1,500.00 − 1,234.50 = 265.50, which is 17.7% of the MRP. The test expects 17, so the
        // fraction is dropped rather than rounded.
        assertEquals("17% OFF", text(gear, R.id.tvDiscount))
        // With no image, the placeholder shows the product name.
        assertEquals("Gear Max 90", text(gear, R.id.tvPlaceholder))
        // No discount when the price is the MRP, no MRP line when there is none.
        assertEquals(View.GONE, petrol.find<View>(R.id.tvDiscount).visibility)
        assertEquals(View.GONE, hydraulic.find<View>(R.id.tvMrp).visibility)
    }

    @Test
    fun aClosedCatalogueStopsCopyingFirebaseChanges() {
        // Built without a ROLE extra; only its copying of database data into DatabaseHelper is
        // checked.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        put(gearOil)
        idle()
        // After destroy the screen must no longer be listening, so the hydraulic oil written next
        // never reaches the local copy.
        screen.pause().stop().destroy()
        put(hydraulicOil)
        idle()
        assertEquals(listOf("Gear Max 90"), DatabaseHelper(screen.get()).getAllProducts().map { it.name })
    }

    @Test
    fun searchMatchesNameBrandAndCategoryAndHighlightsTheName() {
        put(gearOil, petrolOil, hydraulicOil)
        val main = main("CUSTOMER")
        val search = main.find<EditText>(R.id.etSearch)
        search.setText("max")
        // Only the gear oil matches "max". The highlight span starts at index 5, where "Max"
        // begins in "Gear Max 90", so matching ignores case.
        val name = rows(main.find(R.id.listView)).single().find<TextView>(R.id.tvName).text as Spanned
        assertEquals(5, name.getSpanStart(name.getSpans(0, name.length, ForegroundColorSpan::class.java).single()))
        // A brand, typed here in capitals, matches only the petrol oil.
        search.setText("SHELL")
        assertEquals(listOf("Power Petrol 4T"), names(main))
        // Category text matches the one industrial product.
        search.setText("industrial")
        assertEquals(listOf("Hydro 68"), names(main))
        // No name, brand or category holds "hydraulic"; only the subcategory "Hydraulic Oil" does,
        // so subcategories are searched too.
        search.setText("hydraulic")
        assertEquals(listOf("Hydro 68"), names(main))
        // Clearing empties the field, hides the clear button and brings back all three products.
        main.find<ImageButton>(R.id.btnClearSearch).performClick()
        assertEquals("", search.text.toString())
        assertEquals(View.GONE, main.find<View>(R.id.btnClearSearch).visibility)
        assertEquals(3, names(main).size)
    }

    @Test
    fun sortsByPriceBothWaysAndByName() {
        put(gearOil, petrolOil, hydraulicOil)
        val main = main("CUSTOMER")
        // Sell prices are the strings "1234.5", "450" and "99". As text they would sort gear,
        // petrol, hydraulic, so the expected low-to-high order of 99, 450, 1,234.50 shows that
        // they are compared as numbers.
        main.find<ImageButton>(R.id.btnSort).performClick()
        choose("Price: Low to High")
        assertEquals(listOf("Hydro 68", "Power Petrol 4T", "Gear Max 90"), names(main))
        main.find<ImageButton>(R.id.btnSort).performClick()
        choose("Price: High to Low")
        assertEquals(listOf("Gear Max 90", "Power Petrol 4T", "Hydro 68"), names(main))
        // By name the order is "Gear…", "Hydro…", "Power…".
        main.find<ImageButton>(R.id.btnSort).performClick()
        choose("Name: A to Z")
        assertEquals(listOf("Gear Max 90", "Hydro 68", "Power Petrol 4T"), names(main))
    }

    @Test
    fun filterOptionsFilterByBrandCategoryAndSubcategoryAndReset() {
        put(gearOil, petrolOil, hydraulicOil)
        val main = main("CUSTOMER")
        val filter = main.find<ImageButton>(R.id.btnFilter)
        filter.performClick()
        choose("Brand")
        // The brand dialog lists a reset entry first, then each brand once in alphabetical order.
        val brands = (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter
        assertEquals(listOf("All Brands", "Castrol", "Servo", "Shell"), (0 until brands.count).map { brands.getItem(it) })
        choose("Shell")
        assertEquals(listOf("Power Petrol 4T"), names(main))
        filter.performClick()
        // Resetting clears the brand filter before the category is chosen, so the category check
        // sees both automotive products.
        choose("Reset All Filters")
        filter.performClick()
        choose("Category")
        choose("Automotive Lubricants")
        assertEquals(listOf("Gear Max 90", "Power Petrol 4T"), names(main))
        filter.performClick()
        choose("Subcategory")
        // The subcategories offered are those of the chosen category.
        assertEquals(10, (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.count)
        choose("Gear Oil")
        assertEquals(listOf("Gear Max 90"), names(main))
        filter.performClick()
        // A reset after the category and subcategory filters brings back all three products.
        choose("Reset All Filters")
        assertEquals(3, names(main).size)
    }

    @Test
    fun chipsAndTheLogoMenuFilterByCategoryAndSubcategory() {
        put(gearOil, petrolOil, hydraulicOil)
        val main = main("CUSTOMER")
        // The industrial chip filters by category at once.
        main.find<Chip>(R.id.chipIndustrial).performClick()
        assertEquals(listOf("Hydro 68"), names(main))
        main.find<TextView>(R.id.tvLogo).performClick()
        // The logo opens a popup menu with a submenu for each category, and invoking an item runs
        // its click handling as a tap would.
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        val automotive = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Automotive Lubricants" }.subMenu!!
        ((0 until automotive.size()).map { automotive.getItem(it) }.first { it.title == "Gear Oil" } as MenuItemImpl).invoke()
        assertEquals(listOf("Gear Max 90"), names(main))
        // Picking a subcategory from the menu also checks the chip of its category.
        assertEquals(true, main.find<Chip>(R.id.chipAutomotive).isChecked)
        (menu.getItem(menu.size() - 1) as MenuItemImpl).invoke()
        // The last top-level menu item, invoked just above, clears both filters and unchecks the
        // chip.
        assertEquals(3, names(main).size)
        assertEquals(false, main.find<Chip>(R.id.chipAutomotive).isChecked)
    }

    @Test
    fun scrollToTopButtonShowsOnceScrolled() {
        // Thirty rows make the list long enough to scroll away from the top.
        put(*Array(30) { gearOil.copy(name = "Oil $it") })
        val main = main("CUSTOMER")
        idle()
        val list = main.find<ListView>(R.id.listView)
        val fab = main.find<FloatingActionButton>(R.id.fabScrollToTop)
        list.setSelection(20)
        // idleFor advances the main looper's clock, so work posted with a delay has time to run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        assertEquals(0, list.firstVisiblePosition)
        assertEquals(View.GONE, fab.visibility)
    }

    @Test
    fun addToCartThenPlusAndMinusInTheRow() {
        put(gearOil)
        val main = main("CUSTOMER")
        val list = main.find<ListView>(R.id.listView)
        rows(list).single().find<Button>(R.id.btnAddToCart).performClick()
        // Adding to the cart is expected to vibrate for 50 ms, read from Robolectric's shadow
        // vibrator.
        assertEquals(50L, shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator::class.java)).milliseconds)
        assertEquals("View Cart (1 Items)", main.find<Button>(R.id.btnViewCart).text.toString())
        var row = rows(list).single()
        // Once the product is in the cart, the add button gives way to the quantity controls.
        assertEquals(View.GONE, row.find<View>(R.id.btnAddToCart).visibility)
        assertEquals("1", text(row, R.id.tvProductQty))
        row.find<Button>(R.id.btnPlusProduct).performClick()
        // Two units of a single product read as 2 Items, so the count is of units, not rows.
        assertEquals("View Cart (2 Items)", main.find<Button>(R.id.btnViewCart).text.toString())
        row = rows(list).single()
        row.find<Button>(R.id.btnMinusProduct).performClick()
        row = rows(list).single()
        assertEquals("1", text(row, R.id.tvProductQty))
        // Going below 1 removes the product from the cart, so the add button returns and the cart
        // button loses its count.
        row.find<Button>(R.id.btnMinusProduct).performClick()
        assertEquals(View.VISIBLE, rows(list).single().find<View>(R.id.btnAddToCart).visibility)
        assertEquals("View Cart", main.find<Button>(R.id.btnViewCart).text.toString())
    }

    @Test
    fun contactDialsTheShop() {
        val main = main("CUSTOMER")
        main.find<Button>(R.id.btnContact).performClick()
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:5550100000", dial.data.toString())
    }

    @Test
    fun adminDeletesAProductAfterConfirming() {
        put(gearOil, hydraulicOil)
        val main = main("ADMIN")
        // The key is read before deleting, while the local copy still holds it.
        val gearId = DatabaseHelper(main).getAllProducts().first { it.name == "Gear Max 90" }.firebaseId!!
        // Row 0 is the gear oil, the first product put.
        val delete = rows(main.find(R.id.listView))[0].find<ImageButton>(R.id.btnDelete)
        delete.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The negative button cancels, and both products stay.
        idle()
        assertEquals(2, names(main).size)
        delete.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming removes the product from the list, from the local copy and from its database
        // path, where read then finds nothing.
        assertEquals(listOf("Hydro 68"), names(main))
        assertEquals(listOf("Hydro 68"), DatabaseHelper(main).getAllProducts().map { it.name })
        assertNull(read(products.child(gearId), Product::class.java))
    }
}
