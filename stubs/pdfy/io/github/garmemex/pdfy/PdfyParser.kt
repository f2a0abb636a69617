/*
 * Stand-in for the pdfy PDF viewer library (not on the registry): keeps the loader that the app
 * hands in, and renders each page of a PDF to an image with pdfbox-android.
 */
package io.github.garmemex.pdfy

import android.content.Context
import android.graphics.Bitmap
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer
import java.io.File

class PdfyParser {
    companion object {
        internal lateinit var loader: PdfyImageLoader

        fun init(loader: PdfyImageLoader) {
            this.loader = loader
        }

        /** The pages as PNG files beside the PDF, named after it: "doc.pdf" gives doc-0.png, doc-1.png... */
        internal fun render(context: Context, pdf: File): List<File> {
            PDFBoxResourceLoader.init(context.applicationContext)
            PDDocument.load(pdf).use { document ->
                val renderer = PDFRenderer(document)
                return (0 until document.numberOfPages).map { index ->
                    val bitmap = renderer.renderImage(index, 2f)
                    File(pdf.parentFile, "${pdf.nameWithoutExtension}-$index.png").also { page ->
                        page.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                        bitmap.recycle()
                    }
                }
            }
        }
    }
}
