/*
 * Stand-in for the pdfy PDF viewer library (not on the registry): the loader that the app hands
 * in to show each rendered page.
 */
package io.github.garmemex.pdfy

import android.widget.ImageView
import java.io.File

interface PdfyImageLoader {
    fun load(imageView: ImageView, page: File)
}
