/*
 * Stand-in for the pdfy PDF viewer library (not on the registry). Smallest form that compiles:
 * the media and documents issue fills it in.
 */
package io.github.garmemex.pdfy

class PdfyParser {
    companion object {
        fun init(loader: PdfyImageLoader) {
        }
    }
}
