/*
 * Shows one product read from the local database, chosen by the integer PRODUCT_ID extra. The
 * activity closes at once when that extra is absent, and the toolbar's up arrow also just finishes
 * it.
 */
package com.example.srtoil

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide

class ProductDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        toolbar.setNavigationOnClickListener { finish() }

        val productId = intent.getIntExtra("PRODUCT_ID", -1)
        // getIntExtra returns the default -1 when no PRODUCT_ID was passed, so -1 is treated as a
        // missing id.
        if (productId == -1) {
            finish()
            return
        }

        val db = DatabaseHelper(this)
        val product = db.getProductById(productId)

        // If no row matches, the views keep their layout text and the screen stays open.
        if (product != null) {
            findViewById<TextView>(R.id.tvDetailName).text = product.name
            findViewById<TextView>(R.id.tvDetailBrand).text = product.brand
            
            // Non-numeric sellPrice text falls back to 0.0. The format adds digit grouping and two
            // decimals in the default locale, so "1234.5" shows as ₹1,234.50 under an English
            // locale.
            val priceVal = product.sellPrice.toDoubleOrNull() ?: 0.0
            findViewById<TextView>(R.id.tvDetailPrice).text = "₹" + String.format("%,.2f", priceVal)
            
            findViewById<TextView>(R.id.tvDetailMRP).text = "MRP: ₹${product.mrp}"
            findViewById<TextView>(R.id.tvDetailDesc).text = product.description
            findViewById<TextView>(R.id.tvDetailCategory).text = "${product.category} > ${product.subCategory}"

            val ivProduct = findViewById<ImageView>(R.id.ivProductDetail)
            // A null path shows the fixed system icon directly. Otherwise Glide shows the same
            // icon while loading and if the load fails.
            if (product.imagePath != null) {
                Glide.with(this)
                     .load(product.imagePath)
                     .placeholder(android.R.drawable.ic_menu_report_image)
                     .error(android.R.drawable.ic_menu_report_image)
                     .into(ivProduct)
            } else {
                ivProduct.setImageResource(android.R.drawable.ic_menu_report_image)
            }
        }
    }
}
