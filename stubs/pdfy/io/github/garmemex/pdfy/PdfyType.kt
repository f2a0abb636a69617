/*
 * Stand-in for the pdfy PDF viewer library (not on the registry): where a PDF comes from.
 */
package io.github.garmemex.pdfy

enum class PdfyType {
    FROM_INTERNET
}
