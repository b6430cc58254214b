/*
 * Lets the user fill in a lubricant product and save it to a Firebase Realtime Database node,
 * optionally uploading a picked image to Firebase Storage first. onCreate wires the views: the
 * category spinner refills the subcategory spinner from categoriesMap, the pick button sends an
 * open-document request whose result reaches selectedImageUri through pickImageLauncher, and the
 * save button reads the form. Saving reserves a new child key under products, then either uploads
 * the image, fetches its download URL and writes the record, or writes the record with no image
 * URL. Every failure branch re-enables the save button and restores its label, while success
 * closes the screen.
 */
package com.example.srtoil

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage

class AddProductActivity : AppCompatActivity() {
    private var db: DatabaseHelper? = null
    private var selectedImageUri: Uri? = null
    private lateinit var ivProduct: ImageView

    /**
     * Category names map to their subcategory lists; the keys, in declared order, fill the
     * category spinner, and each list fills the subcategory spinner when its key is picked.
     */
    val categoriesMap = mapOf(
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
    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. A cancelled pick leaves the previous selectedImageUri and
     * preview as they were.
     */
    private val pickImageLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            // The content URI of the chosen document; if it is null, saving treats the product as
            // having no image.
            selectedImageUri = result.data?.data
            ivProduct.setImageURI(selectedImageUri)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_product)

        db = DatabaseHelper(this)
        // ivProduct is lateinit, so it must be assigned here before any pick result can reach the
        // launcher callback.
        ivProduct = findViewById(R.id.ivProduct)


        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        val btnPickImage = findViewById<Button>(R.id.btnPickImage)
        val etName = findViewById<EditText>(R.id.etName)
        val etBrand = findViewById<EditText>(R.id.etBrand)
        val etMRP = findViewById<EditText>(R.id.etMRP)
        val etSellPrice = findViewById<EditText>(R.id.etSellPrice)

        val etDesc = findViewById<EditText>(R.id.etDesc)
        val btnSave = findViewById<Button>(R.id.btnSave)

        // Categories & subcategories
        val spinnerCategory = findViewById<Spinner>(R.id.spinnerCategory)
        val spinnerSubCategory = findViewById<Spinner>(R.id.spinnerSubCategory)


        val categoryList: List<String> = categoriesMap.keys.toList()
        val catAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, categoryList)
        catAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerCategory.adapter = catAdapter

        spinnerCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedCat = categoryList[position]
                // Each position indexes categoryList, built from the same map keys, so the lookup
                // finds a list; the empty fallback only keeps the type non-null.
                val subCats = categoriesMap[selectedCat] ?: emptyList() // Get subcategories
                val subAdapter = ArrayAdapter(this@AddProductActivity, android.R.layout.simple_spinner_item, subCats)
                subAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                // A fresh adapter replaces the old one each time the category changes, so the
                // subcategory choices always match the current category.
                spinnerSubCategory.adapter = subAdapter
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }




        btnPickImage.setOnClickListener { v ->
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click))
            // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE asks the system picker for an image that
            // can be opened as a stream, which putFile later reads.
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            pickImageLauncher.launch(intent)
        }

        // Main Save Logic
        btnSave.setOnClickListener { v ->
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click))

            val prodName = etName.text.toString().trim()
            val prodPrice = etSellPrice.text.toString().trim()

            // Only name and selling price are required; MRP, brand and description may be saved as
            // empty strings.
            if (prodName.isEmpty() || prodPrice.isEmpty()) {
                Toast.makeText(this, "Please enter at least Name and Price", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Disable button
            val btnSaveOriginalText = btnSave.text
            // Disabling before the async work stops a second tap from pushing another record while
            // the chain runs; every failure path below undoes this and restores the saved label.
            btnSave.isEnabled = false
            btnSave.text = "Uploading..."

            // Get data
            val category = spinnerCategory.selectedItem.toString()
            val subCategory = spinnerSubCategory.selectedItem.toString()
            val mrp = etMRP.text.toString()
            val brandName = etBrand.text.toString()
            val description = etDesc.text.toString()
            // Taken from the millisecond clock converted to Int; it is separate from firebaseId,
            // the key that names both the record and its image.
            val productId = System.currentTimeMillis().toInt()

            // Setup Database
            val database = FirebaseDatabase.getInstance("https://example-default-rtdb.firebasedatabase.example")
            // push() creates a new unique child key under products without writing anything; the
            // record only appears once setValue succeeds.
            val productRef = database.getReference("products").push()

            val firebaseId = productRef.key

            if (firebaseId == null) {
                btnSave.isEnabled = true
                btnSave.text = btnSaveOriginalText
                Toast.makeText(this@AddProductActivity, "Failed to generate ID", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }


            if (selectedImageUri != null) {
                val storage = FirebaseStorage.getInstance("gs://shop-bucket.example")
                // Naming the image after the record key ties each upload to one product, for
                // example key K is stored at product_images/K.jpg.
                val storageRef = storage.getReference("product_images/" + firebaseId + ".jpg")


                // Three async steps run in order: upload the file, then ask for its download URL,
                // then write the record, each starting only from the previous step's success
                // listener, so a failure at any step writes no record.
                storageRef.putFile(selectedImageUri!!).addOnSuccessListener {
                    storageRef.downloadUrl.addOnSuccessListener { uri ->

                        val imageUrl = uri.toString()
                        val product = Product(
                            productId,
                            prodName,
                            brandName,
                            mrp,
                            prodPrice,
                            description,
                            imageUrl, // Full Firebase URL
                            category,
                            subCategory,
                            firebaseId
                        )

                        productRef.setValue(product).addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                Toast.makeText(this@AddProductActivity, "Product Uploaded Successfully", Toast.LENGTH_SHORT).show()
                                // The screen closes only after the write succeeds; on failure it
                                // stays open with the form intact so the user can retry.
                                finish()
                            } else {
                                btnSave.isEnabled = true
                                btnSave.text = btnSaveOriginalText
                                Toast.makeText(this@AddProductActivity, "DB Error: " + task.exception?.message, Toast.LENGTH_LONG).show()
                            }
                        }
                    }.addOnFailureListener { e ->
                        btnSave.isEnabled = true
                        btnSave.text = btnSaveOriginalText
                        Toast.makeText(this@AddProductActivity, "URL Error: " + e.message, Toast.LENGTH_LONG).show()
                    }

                }.addOnFailureListener { e ->
                    btnSave.isEnabled = true
                    btnSave.text = btnSaveOriginalText
                    Toast.makeText(this@AddProductActivity, "Upload Failed: " + e.message, Toast.LENGTH_LONG).show()
                }

            } else {
                // Scenario: No Image Selected (Just save data)
                val product = Product(
                    productId,
                    prodName,
                    brandName,
                    mrp,
                    prodPrice,
                    description,
                    null, // No image URL
                    category,
                    subCategory,
                    firebaseId
                )

                // Same write as the image branch but with a null image field; its failure message
                // carries no exception text.
                productRef.setValue(product).addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Toast.makeText(this@AddProductActivity, "Product Uploaded Successfully", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        btnSave.isEnabled = true
                        btnSave.text = btnSaveOriginalText
                        Toast.makeText(this@AddProductActivity, "Upload Failed", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
