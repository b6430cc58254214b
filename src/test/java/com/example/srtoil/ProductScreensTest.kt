/*
 * Tests the product detail screen and adding products. A row tap opens ProductDetailActivity
 * showing the product's fields, and an admin's add button opens AddProductActivity, whose form
 * openAddProduct fills. Saving needs a name and a sell price and may attach an image picked
 * through the document picker. The product is written to the database and then shows in the open
 * catalogue and its local copy.
 */
package com.example.srtoil

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream

class ProductScreensTest : AppTest() {
    @Test
    fun tappingARowOpensItsDetails() {
        put(gearOil)
        val main = main("CUSTOMER")
        rows(main.find(R.id.listView)).single().performClick()
        val detail = next(main, ProductDetailActivity::class.java)
        assertEquals("Gear Max 90", detail.find<android.widget.TextView>(R.id.tvDetailName).text.toString())
        assertEquals("Castrol", detail.find<android.widget.TextView>(R.id.tvDetailBrand).text.toString())
        assertEquals("₹1,234.50", detail.find<android.widget.TextView>(R.id.tvDetailPrice).text.toString())
        // Unlike the list, the detail screen is expected to show the MRP as the stored string,
        // without grouping or decimals.
        assertEquals("MRP: ₹1500", detail.find<android.widget.TextView>(R.id.tvDetailMRP).text.toString())
        assertEquals("EP gear oil", detail.find<android.widget.TextView>(R.id.tvDetailDesc).text.toString())
        assertEquals("Automotive Lubricants > Gear Oil", detail.find<android.widget.TextView>(R.id.tvDetailCategory).text.toString())
        // The toolbar's only ImageButton child is its navigation button, and tapping it finishes
        // the screen.
        val toolbar = detail.find<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }.performClick()
        assertTrue(detail.isFinishing)

        // Opened with no intent extras, the detail screen finishes at once.
        assertTrue(Robolectric.buildActivity(ProductDetailActivity::class.java).setup().get().isFinishing)
    }

    private fun openAddProduct(): Pair<MainActivity, AddProductActivity> {
        val main = main("ADMIN")
        main.find<Button>(R.id.btnAdd).performClick()
        val add = next(main, AddProductActivity::class.java)
        // The name has spaces around it, and the saved product is expected trimmed to "Hydro 46".
        add.find<EditText>(R.id.etName).setText(" Hydro 46 ")
        add.find<EditText>(R.id.etBrand).setText("Servo")
        add.find<EditText>(R.id.etMRP).setText("900")
        add.find<EditText>(R.id.etDesc).setText("Hydraulic oil")
        add.find<Spinner>(R.id.spinnerCategory).setSelection(1)
        // A spinner reports its selection through a posted callback, so idle() runs it and the
        // subcategory list can follow the category before item 2 is picked.
        idle()
        add.find<Spinner>(R.id.spinnerSubCategory).setSelection(2)
        return main to add
    }

    @Test
    fun adminAddsAProductWithAnImageAndItShowsInTheCatalogue() {
        val (main, add) = openAddProduct()
        add.find<EditText>(R.id.etSellPrice).setText("850")
        add.find<Button>(R.id.btnPickImage).performClick()
        // The pick button starts a document picker for a result, and receiveResult below answers
        // it as the picker would.
        val pick = shadowOf(add).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        val image = Uri.parse("content://com.example.picker/images/7")
        // An empty stream is registered so that opening the Uri through the content resolver
        // yields a stream.
        shadowOf(add.contentResolver).registerInputStream(image, ByteArrayInputStream(ByteArray(0)))
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, Intent().setData(image))
        add.find<Button>(R.id.btnSave).performClick()
        idle()
        assertTrue(add.isFinishing)
        assertEquals("Product Uploaded Successfully", ShadowToast.getTextOfLatestToast())

        assertEquals(listOf("Hydro 46"), names(main))
        val saved = DatabaseHelper(main).getAllProducts().single()
        // The storage client keeps the Uri passed to putFile and returns it as downloadUrl, so the
        // saved image path is the picked Uri itself.
        assertEquals(image.toString(), saved.imagePath)
        assertEquals("Industrial Lubricants" to "Gear Oil (Industrial)", saved.category to saved.subCategory)
        // The database copy holds its own key as firebaseId and keeps the sell price as the text
        // entered.
        val stored = read(products.child(saved.firebaseId!!), Product::class.java)!!
        assertEquals(saved.firebaseId, stored.firebaseId)
        assertEquals("850", stored.sellPrice)
    }

    @Test
    fun savingNeedsNameAndPriceAndWorksWithoutAnImage() {
        val (main, add) = openAddProduct()
        // No sell price is set yet, so saving is refused and nothing reaches the catalogue.
        add.find<Button>(R.id.btnSave).performClick()
        idle()
        assertEquals("Please enter at least Name and Price", ShadowToast.getTextOfLatestToast())
        assertTrue(names(main).isEmpty())

        add.find<EditText>(R.id.etSellPrice).setText("850")
        add.find<Button>(R.id.btnSave).performClick()
        idle()
        assertTrue(add.isFinishing)
        // Without a picked image, the saved product has no image path.
        assertNull(DatabaseHelper(main).getAllProducts().single().imagePath)
    }
}
