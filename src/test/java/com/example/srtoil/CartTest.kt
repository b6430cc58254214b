/*
 * Drives the cart screen from a catalogue built in the test: products are put, added from the
 * customer list and carried into CartActivity via next(). The tests check row text, totals and
 * clearing, and then order placement. Placing an order writes an invoice PDF to the cache
 * directory, starts a share intent and empties the cart, while a rejected order shows a toast and
 * starts nothing.
 */
package com.example.srtoil

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class CartTest : AppTest() {
    /** Puts [count] of the first product and one of each other into the cart from the list, then opens the cart. */
    private fun cart(count: Int, vararg items: Product): CartActivity {
        put(*items)
        val main = main("CUSTOMER")
        for (row in rows(main.find(R.id.listView))) row.find<Button>(R.id.btnAddToCart).performClick()
        // Only row 0, the first product put, gets the extra count - 1 taps; with count 1 the
        // repeat does nothing. Rows are rebuilt for each tap so that the button comes from a view
        // of the current data.
        repeat(count - 1) { rows(main.find(R.id.listView))[0].find<Button>(R.id.btnPlusProduct).performClick() }
        main.find<Button>(R.id.btnViewCart).performClick()
        return next(main, CartActivity::class.java)
    }

    private fun total(cart: CartActivity) = cart.find<TextView>(R.id.tvTotalAmount).text.toString()

    @Test
    fun cartRowsChangeQuantityAndTotalAndClear() {
        val cart = cart(2, gearOil, hydraulicOil)
        val (gear, hydraulic) = rows(cart.find(R.id.lvCart))
        assertEquals("₹1,234.50 each", text(gear, R.id.tvCartItemPrice))
        assertEquals("2", text(gear, R.id.tvCartItemQty))
        assertEquals("Hydro 68", text(hydraulic, R.id.tvCartItemName))
        // 2 × 1,234.50 = 2,469.00, plus 99.00 for the single hydraulic oil, gives 2,568.00.
        assertEquals("Total: ₹2,568.00", total(cart))
        hydraulic.find<Button>(R.id.btnPlus).performClick()
        // One more hydraulic oil adds 99.00: 2,568.00 + 99.00 = 2,667.00.
        assertEquals("Total: ₹2,667.00", total(cart))
        // Two minus taps take the first row's quantity from 2 to 1 to 0, at which point it is
        // expected to leave the list. Rows are fetched anew before each tap because the list
        // changes.
        repeat(2) { rows(cart.find(R.id.lvCart))[0].find<Button>(R.id.btnMinus).performClick() }
        assertEquals(listOf("Hydro 68"), rows(cart.find(R.id.lvCart)).map { text(it, R.id.tvCartItemName) })
        cart.find<Button>(R.id.btnClearCart).performClick()
        assertEquals(0, cart.find<android.widget.ListView>(R.id.lvCart).adapter.count)
        assertEquals("Total: ₹0.00", total(cart))
        cart.find<Button>(R.id.btnBack).performClick()
        assertTrue(cart.isFinishing)
    }

    private fun order(cart: CartActivity, name: String, address: String, contact: String): String? {
        cart.find<EditText>(R.id.etCustomerName).setText(name)
        cart.find<EditText>(R.id.etCustomerAddress).setText(address)
        cart.find<EditText>(R.id.etCustomerContact).setText(contact)
        cart.find<Button>(R.id.btnPlaceOrder).performClick()
        // Returns the latest toast text, or null if none has been shown, so the checks compare the
        // screen's message directly.
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun placeOrderSharesThePdfInvoiceToWhatsAppAndEmptiesTheCart() {
        val cart = cart(2, gearOil, hydraulicOil)
        order(cart, "Ravi Kumar", "12 MG Road, Pune", "9876543210")

        // writeTo in ShadowPdfDocument writes the file as ISO-8859-1 bytes, so reading it with
        // that charset gives back the drawn text.
        val pdf = File(cart.cacheDir, "Order_Summary.pdf").readText(Charsets.ISO_8859_1)
        // Each drawn string is written inside parentheses for the Tj operator, so a text given in
        // parentheses here must have been drawn as a whole string of its own. The amounts are
        // matched inside whatever string holds them.
        for (text in listOf("Customer: Ravi Kumar", "Phone: +91 9876543210", "Address: 12 MG Road, Pune",
                "(Gear Max 90)", "(2)", "2,469.00", "(Hydro 68)", "(1)", "99.00", "2,568.00")) {
            assertTrue(text, pdf.contains(text))
        }
        // The share is a SEND to one fixed package, carrying the invoice as a content Uri under
        // the app's file provider authority rather than as a file path.
        val share = shadowOf(cart).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.whatsapp", share.`package`)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.example.srtoil.fileprovider/cache/Order_Summary.pdf", uri.toString())
        // Placing the order also empties the stored cart, not only the shown list.
        assertEquals(0, DatabaseHelper(cart).getCartItems().size)
        assertEquals("Total: ₹0.00", total(cart))
    }

    @Test
    fun invoiceListsEveryItemOfALongCart() {
        // Nine products at 99.00 each, one of each in the cart, so the invoice total is 9 × 99.00
        // = 891.00.
        val cart = cart(1, *Array(9) { hydraulicOil.copy(name = "Oil $it") })
        order(cart, "Ravi Kumar", "12 MG Road, Pune", "9876543210")
        val pdf = File(cart.cacheDir, "Order_Summary.pdf").readText(Charsets.ISO_8859_1)
        for (i in 0 until 9) assertTrue("Oil $i", pdf.contains("(Oil $i)"))
        assertTrue(pdf.contains("891.00"))
    }

    @Test
    fun placeOrderChecksTheCartAndTheCustomerDetails() {
        val cart = cart(1, hydraulicOil)
        // An address of a single space counts as missing.
        assertEquals("Please enter your name, address and contact number", order(cart, "Ravi", " ", "9876543210"))
        // Nine digits with a space inside are rejected as not a 10-digit number.
        assertEquals("Please enter a valid 10-digit contact number", order(cart, "Ravi", "Pune", "98765 4321"))
        cart.find<Button>(R.id.btnClearCart).performClick()
        // The details are valid here, so the empty cart is what stops the order.
        assertEquals("Your cart is empty", order(cart, "Ravi", "Pune", "9876543210"))
        // None of the three rejected attempts started the share activity.
        assertEquals(null, shadowOf(cart).nextStartedActivity)
    }
}
