/*
 * Shows the cart stored through DatabaseHelper and lets the user change quantities or clear it. It
 * also turns a validated order into a PDF invoice, shares that invoice, and then empties the cart.
 * refreshCart is the single path that reloads rows from the database, rebuilds the list adapter
 * and recomputes currentTotal, and every cart change calls it afterwards. Placing an order checks
 * the customer fields and calls generatePdfAndShare. That method writes the invoice to the cache
 * directory and hands it to shareToWhatsApp, which sends it to the com.whatsapp package or falls
 * back to the system chooser.
 */
package com.example.srtoil

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CartActivity : AppCompatActivity() {
    private lateinit var db: DatabaseHelper
    private lateinit var lvCart: ListView
    private lateinit var tvTotalAmount: TextView
    private lateinit var etCustomerName: EditText
    private lateinit var etCustomerAddress: EditText
    private lateinit var etCustomerContact: EditText
    /**
     * Holds the sum of price times quantity over the rows last loaded by refreshCart. Placing an
     * order reads it for the empty-cart check and the PDF prints it as the total, so it must be
     * refreshed after every cart change.
     */
    private var currentTotal = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)

        db = DatabaseHelper(this)
        lvCart = findViewById(R.id.lvCart)
        tvTotalAmount = findViewById(R.id.tvTotalAmount)
        etCustomerName = findViewById(R.id.etCustomerName)
        etCustomerAddress = findViewById(R.id.etCustomerAddress)
        etCustomerContact = findViewById(R.id.etCustomerContact)

        findViewById<View>(R.id.btnBack).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btnClearCart).setOnClickListener { view ->
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click))
            // Clears the stored rows first, so refreshCart then reloads an empty list and sets
            // currentTotal to 0.
            db.clearCart()
            refreshCart()
        }

        findViewById<Button>(R.id.btnPlaceOrder).setOnClickListener { view ->
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click))
            val name = etCustomerName.text.toString().trim()
            val address = etCustomerAddress.text.toString().trim()
            val contact = etCustomerContact.text.toString().trim()

            // Checks run in order: a non-empty cart judged by the total, then all three fields
            // filled, then the contact shape. Only the first check that fails shows its toast.
            if (currentTotal > 0) {
                if (name.isNotEmpty() && address.isNotEmpty() && contact.isNotEmpty()) {
                    // Contact must be exactly 10 characters, all digits. For example, 1234567890
                    // passes, while 12345 67890 fails on length because it is 11 characters. The
                    // invoice later prints it after a +91 prefix.
                    if (contact.length == 10 && contact.all { it.isDigit() }) {
                        generatePdfAndShare(name, address, contact)
                    } else {
                        Toast.makeText(this, "Please enter a valid 10-digit contact number", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, "Please enter your name, address and contact number", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, "Your cart is empty", Toast.LENGTH_SHORT).show()
            }
        }

        // Loads the cart once at start, so the list, the total text and currentTotal are set
        // before any button can be pressed.
        refreshCart()
    }

    /**
     * Draws an A4-sized invoice page by page on a PdfDocument, saves it to the cache directory and
     * passes it on for sharing. The document is closed in finally whatever the outcome.
     */
    private fun generatePdfAndShare(customerName: String, customerAddress: String, customerContact: String) {
        val pdfDocument = PdfDocument()
        val paint = Paint()
        val titlePaint = Paint()
        val tableHeaderPaint = Paint()
        val linePaint = Paint()
        
        val pageWidth = 595 // A4 Width in points (approx)
        val pageHeight = 842 // A4 Height in points (approx)
        
        val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
        // page and canvas are vars because the item loop swaps them for a new page once rows run
        // too low.
        var page = pdfDocument.startPage(pageInfo)
        var canvas: Canvas = page.canvas

        // Draw Border
        linePaint.color = Color.BLACK
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = 2f
        canvas.drawRect(20f, 20f, (pageWidth - 20).toFloat(), (pageHeight - 20).toFloat(), linePaint)

        // Header Section (Dark Green Background)
        titlePaint.color = Color.parseColor("#1B5E20") // Deep Professional Green
        // Draws a green band across the full width, 150 high. The white title and tagline are
        // drawn on top of it.
        canvas.drawRect(0f, 0f, pageWidth.toFloat(), 150f, titlePaint)
        
        titlePaint.textSize = 42f
        titlePaint.isFakeBoldText = true
        titlePaint.color = Color.WHITE
        canvas.drawText("SRTOIL", 50f, 85f, titlePaint)
        
        // The same paint object is reused for all text, so each section sets colour, size and bold
        // again before drawing.
        paint.textSize = 16f
        paint.color = Color.WHITE
        paint.isFakeBoldText = false
        canvas.drawText("Premium Lubricants & Oils", 50f, 115f, paint)

        // Invoice Info (Right Side of Header)
        paint.textSize = 14f
        // Formatted with the device locale at the moment the invoice is generated.
        val date = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(Date())
        canvas.drawText("Invoice Date: $date", 380f, 85f, paint)

        // Customer Info (Professional Format)
        var yPos = 190f
        paint.textSize = 18f
        paint.color = Color.parseColor("#1B5E20")
        paint.isFakeBoldText = true
        canvas.drawText("INVOICE TO:", 50f, yPos, paint)
        
        paint.color = Color.BLACK
        paint.isFakeBoldText = false
        paint.textSize = 14f
        
        // Customer lines fall at y 220, 245 and 270. The +50 after them puts the table header
        // baseline at 320.
        yPos += 30f
        canvas.drawText("Customer: $customerName", 50f, yPos, paint)
        yPos += 25f
        canvas.drawText("Phone: +91 $customerContact", 50f, yPos, paint)
        yPos += 25f
        canvas.drawText("Address: $customerAddress", 50f, yPos, paint)
        
        yPos += 50f
        
        // Table Header (Columns)
        tableHeaderPaint.color = Color.parseColor("#EEEEEE") // Light gray header background
        // The gray band runs from 30 above to 10 below the header baseline, which is 290 to 330 on
        // the first page.
        canvas.drawRect(40f, yPos - 30f, (pageWidth - 40).toFloat(), yPos + 10f, tableHeaderPaint)
        
        paint.color = Color.BLACK
        paint.isFakeBoldText = true
        paint.textSize = 14f
        canvas.drawText("Item Description", 60f, yPos, paint)
        canvas.drawText("Qty", 340f, yPos, paint)
        canvas.drawText("Price", 410f, yPos, paint)
        canvas.drawText("Amount", 490f, yPos, paint)
        
        // The first item baseline is 40 below the header, at 360.
        yPos += 40f
        paint.isFakeBoldText = false

        // Items
        val items = db.getCartItems()
        // Rows are read from the database again here rather than taken from the list adapter,
        // while the printed total comes from currentTotal.
        for (item in items) {
            canvas.drawText(item.name, 60f, yPos, paint)
            canvas.drawText(item.quantity.toString(), 340f, yPos, paint)
            // %,.2f groups thousands and keeps two decimals in the default locale, so 1234.5
            // prints as 1,234.50. The amount column is price times quantity.
            canvas.drawText("₹${"%,.2f".format(item.price)}", 410f, yPos, paint)
            canvas.drawText("₹${"%,.2f".format(item.price * item.quantity)}", 490f, yPos, paint)
            yPos += 10f
            linePaint.color = Color.parseColor("#DDDDDD")
            linePaint.strokeWidth = 0.5f
            canvas.drawLine(50f, yPos, (pageWidth - 50).toFloat(), yPos, linePaint)
            yPos += 30f
            // Once yPos passes 642 (842 - 200), the remaining rows go on at the top of a new page,
            // so rows stay clear of the total box and signature, which follow the last row. Rows
            // start at 360 and step by 40, so the first page holds 8 rows (360 to 640).
            if (yPos > pageHeight - 200 && item != items.last()) {
                pdfDocument.finishPage(page)
                // pages holds the finished pages, so its size plus one numbers the new page: once
                // page 1 is finished, the next is page 2.
                page = pdfDocument.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pdfDocument.pages.size + 1).create())
                canvas = page.canvas
                // Rows on follow-up pages start at 60, since those pages get no header, border or
                // table heading.
                yPos = 60f
            }
        }

        // Total Section (Right Aligned Box)
        yPos += 10f
        // The total box sits 10 below the last row on whichever page holds it. For example, two
        // rows end at 440, so the box spans 450 to 500 with its text at 482.
        titlePaint.color = Color.parseColor("#1B5E20")
        canvas.drawRect(330f, yPos, (pageWidth - 40).toFloat(), yPos + 50f, titlePaint)
        
        paint.textSize = 18f
        paint.color = Color.WHITE
        paint.isFakeBoldText = true
        canvas.drawText("TOTAL AMOUNT:", 340f, yPos + 32f, paint)
        canvas.drawText("₹${"%,.2f".format(currentTotal)}", 480f, yPos + 32f, paint)

        // Professional Authorization
        yPos = (pageHeight - 120).toFloat()
        paint.color = Color.BLACK
        paint.textSize = 12f
        paint.isFakeBoldText = true
        // The signature block is pinned to the bottom of the last page whatever the row count,
        // with the caption at 782 and the line at 762.
        canvas.drawText("Authorized Signatory", (pageWidth - 180).toFloat(), yPos + 60f, paint)
        // linePaint keeps the colour last set in the item loop; only the stroke width changes
        // here.
        linePaint.strokeWidth = 1f
        canvas.drawLine((pageWidth - 200).toFloat(), yPos + 40f, (pageWidth - 50).toFloat(), yPos + 40f, linePaint)

        paint.color = Color.GRAY
        paint.textSize = 11f
        paint.isFakeBoldText = false
        canvas.drawText("This is a computer generated invoice.", 50f, (pageHeight - 50).toFloat(), paint)
        
        paint.color = Color.parseColor("#1B5E20")
        paint.isFakeBoldText = true
        canvas.drawText("Thank you for your business!", 50f, (pageHeight - 35).toFloat(), paint)

        // Only the final page is finished here; earlier pages were finished inside the loop.
        pdfDocument.finishPage(page)

        // Uses a fixed name in cacheDir, so each order overwrites the previous PDF.
        val file = File(cacheDir, "Order_Summary.pdf")
        try {
            FileOutputStream(file).use { pdfDocument.writeTo(it) }
            // Called inside the try, so an exception from FileProvider or from starting an
            // activity there also ends in the error toast below.
            shareToWhatsApp(file)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Error generating PDF: ${e.message}", Toast.LENGTH_SHORT).show()
        } finally {
            // close runs after either success or failure, releasing the document; writeTo must
            // happen before it.
            pdfDocument.close()
        }
    }

    private fun shareToWhatsApp(file: File) {
        // The authority string must match a FileProvider declared for this app, with cacheDir
        // among its shared paths, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "com.example.srtoil.fileprovider", file)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf" 
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra("jid", "910000000000@s.whatsapp.net")
            // setPackage targets only the com.whatsapp package. If no activity there handles the
            // intent, startActivity throws and the catch below takes over.
            setPackage("com.whatsapp")
            // Read permission on the content URI lets the receiving app open the PDF.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        try {
            startActivity(shareIntent)
            // The cart is cleared as soon as the share screen is launched, not after the receiving
            // app does anything with the file.
            db.clearCart()
            refreshCart()
        } catch (ex: Exception) {
            // WhatsApp unavailable: fall back to the system share sheet
            val genericIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // The chooser lets the user pick any app that accepts a PDF. The cart is cleared on
            // this path too.
            startActivity(Intent.createChooser(genericIntent, "Share Order via"))
            db.clearCart()
            refreshCart()
        }
    }

    /**
     * Builds a new adapter from a fresh database read each time, then recomputes currentTotal. For
     * example, rows of 2 × 150.0 and 1 × 99.5 give 399.50.
     */
    private fun refreshCart() {
        val items = db.getCartItems()
        val adapter = CartAdapter(this, items)
        lvCart.adapter = adapter
        
        currentTotal = items.sumOf { it.price * it.quantity }
        tvTotalAmount.text = "Total: ₹${"%,.2f".format(currentTotal)}"
    }

    /**
     * Declared inner so row buttons can reach the activity's db and refreshCart. The resource id 0
     * is unused because getView inflates cart_item_row itself.
     */
    inner class CartAdapter(context: Context, items: List<CartItem>) : ArrayAdapter<CartItem>(context, 0, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled row views are reused, and every text and both listeners are set again so a
            // reused view never keeps the previous item's values.
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.cart_item_row, parent, false)
            val item = getItem(position)!!

            val tvName = view.findViewById<TextView>(R.id.tvCartItemName)
            val tvPrice = view.findViewById<TextView>(R.id.tvCartItemPrice)
            val tvQty = view.findViewById<TextView>(R.id.tvCartItemQty)
            val btnMinus = view.findViewById<Button>(R.id.btnMinus)
            val btnPlus = view.findViewById<Button>(R.id.btnPlus)

            tvName.text = item.name
            tvPrice.text = "₹${"%,.2f".format(item.price)} each"
            tvQty.text = item.quantity.toString()

            btnMinus.setOnClickListener {
                it.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_click))
                // Writes the quantity one below the value shown, so 3 becomes 2. refreshCart then
                // replaces the adapter with freshly read rows.
                db.updateCartQuantity(item.id, item.quantity - 1)
                refreshCart()
            }

            btnPlus.setOnClickListener {
                it.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_click))
                // Writes the shown quantity plus one, so 3 becomes 4, then reloads the list and
                // total the same way.
                db.updateCartQuantity(item.id, item.quantity + 1)
                refreshCart()
            }

            return view
        }
    }
}
