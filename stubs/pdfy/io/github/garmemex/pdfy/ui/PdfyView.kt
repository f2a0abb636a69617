/*
 * Stand-in for the pdfy PDF viewer library (not on the registry). Smallest form that compiles:
 * the media and documents issue fills it in.
 */
package io.github.garmemex.pdfy.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import io.github.garmemex.pdfy.PdfyType

class PdfyView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun setPdf(url: String, type: PdfyType, fileName: String) {
    }
}
