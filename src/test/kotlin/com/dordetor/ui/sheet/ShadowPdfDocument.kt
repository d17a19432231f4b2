/*
 * Keeps the text of each finished page and writes it as a minimal PDF. startPage creates a fresh
 * text list and makes it current, finishPage copies that list into pages, so each page must be
 * finished before the next one starts. writeTo numbers objects from 1: the catalog first, the page
 * tree second, then a page object and a content stream for each finished page, followed by an xref
 * table of byte offsets.
 */
package com.dordetor.ui.sheet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.OutputStream

/**
 * Test stand-in for android.graphics.pdf.PdfDocument, which has no native side under Robolectric
 * (every call fails with "document is closed!"). Each page gets a canvas that keeps the text drawn
 * on it; writeTo writes a plain PDF with one page per finished page holding that text.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    /**
     * Finished pages in order, each a copy of its drawn strings.
     */
    private val pages = mutableListOf<List<String>>()
    private var current = mutableListOf<String>()

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        val texts = mutableListOf<String>().also { current = it }
        // Only drawText is captured; every other drawing call reaches the bitmap and is absent
        // from the output.
        val canvas = object : Canvas(Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                texts += text
            }
        }
        // Page's constructor is not public, so it is reached by reflection.
        val ctor = PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
        ctor.isAccessible = true
        return ctor.newInstance(canvas, pageInfo)
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        pages += current.toList()
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        // Slot 1 is an empty placeholder for the page tree, filled once the kids are known.
        val objs = mutableListOf("<< /Type /Catalog /Pages 2 0 R >>", "")
        val kids = pages.mapIndexed { i, texts ->
            val stream = texts.joinToString("\n") { "BT (" + it.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET" }
            // The stream is the next object, numbered objs.size + 2 counting from 1. For the first
            // page, objs.size is 2, so the page is object 3 and its stream is object 4.
            objs += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 792 612] /Contents ${objs.size + 2} 0 R >>"
            objs += "<< /Length ${stream.toByteArray().size} >>\nstream\n$stream\nendstream"
            "${objs.size - 1} 0 R"
        }
        objs[1] = "<< /Type /Pages /Kids [${kids.joinToString(" ")}] /Count ${pages.size} >>"
        val sb = StringBuilder("%PDF-1.4\n")
        // Records each object's offset before appending it; that offset is a byte offset because
        // every char becomes one ISO-8859-1 byte.
        val offsets = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = sb.length
        // Entry 0 is the free-list head, hence objs.size + 1 entries.
        sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append(String.format("%010d 00000 n \n", it)) }
        sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(sb.toString().toByteArray(Charsets.ISO_8859_1))
    }

    @Implementation
    fun close() {}
}
