// Stand-in for the host's PDF renderer under Robolectric, which has no native PDF document: a
// shadow of android.graphics.pdf.PdfDocument, registered in robolectric.properties. Each page's
// canvas keeps the texts drawn on it at their positions; writeTo writes a small PDF with one page
// of the PageInfo's size for each finished page, holding those texts in Helvetica. Shapes are not kept.
package com.example.srtoil.stubs

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfDocument.Page
import android.graphics.pdf.PdfDocument.PageInfo
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.OutputStream

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<TextCanvas>()

    /** Characters beyond Latin-1, each given a code from 128 on in the font's encoding. */
    private val extraChars = mutableListOf<Char>()

    @Implementation
    fun startPage(pageInfo: PageInfo): Page = ReflectionHelpers.callConstructor(
        Page::class.java,
        ClassParameter.from(Canvas::class.java, TextCanvas(pageInfo)),
        ClassParameter.from(PageInfo::class.java, pageInfo)
    )

    @Implementation
    fun finishPage(page: Page) {
        pages.add(page.canvas as TextCanvas)
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        val objects = mutableListOf("<< /Type /Catalog /Pages 2 0 R >>", "", "")
        val kids = pages.map { page ->
            val content = page.operations.joinToString("\n")
            objects.add("<< /Length ${content.length} >>\nstream\n$content\nendstream")
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${page.info.pageWidth} ${page.info.pageHeight}] " +
                "/Resources << /Font << /F1 3 0 R >> >> /Contents ${objects.size} 0 R >>")
            "${objects.size} 0 R"
        }
        objects[1] = "<< /Type /Pages /Kids [${kids.joinToString(" ")}] /Count ${kids.size} >>"
        objects[2] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding << /BaseEncoding /WinAnsiEncoding " +
            "/Differences [128 ${extraChars.joinToString(" ") { "/uni%04X".format(it.code) }}] >> >>"
        val pdf = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body -> pdf.length.also { pdf.append("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = pdf.length
        pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { pdf.append("%010d 00000 n \n".format(it)) }
        pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(pdf.toString().toByteArray(Charsets.ISO_8859_1))
    }

    @Implementation
    fun close() {
    }

    private fun encode(text: String) = text.map { c ->
        when {
            c in "\\()" -> "\\$c"
            c.code < 256 -> "$c"
            else -> {
                if (c !in extraChars) extraChars.add(c)
                (128 + extraChars.indexOf(c)).toChar().toString()
            }
        }
    }.joinToString("")

    private inner class TextCanvas(val info: PageInfo) : Canvas() {
        val operations = mutableListOf<String>()

        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            operations.add("BT /F1 ${paint.textSize} Tf $x ${info.pageHeight - y} Td (${encode(text)}) Tj ET")
        }
    }
}
