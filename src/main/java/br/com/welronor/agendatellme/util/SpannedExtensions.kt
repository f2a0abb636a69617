package br.com.welronor.agendatellme.util

import android.text.Spanned
import android.text.SpannableString
import android.text.style.URLSpan
import android.text.util.Linkify

/**
 * Returns a SpannableString copy of the text with web URLs turned into links. The original
 * URLSpans are read first because Linkify.addLinks removes the URLSpans already present. They are
 * then set again at the same start and end.
 */
fun Spanned.linkify() = run spanned@{
    val spanToAdd = getSpans(0, length, URLSpan::class.java)
    SpannableString(this).apply spannable@{
        Linkify.addLinks(this, Linkify.WEB_URLS)
        spanToAdd.forEach { span ->
            val end = this@spanned.getSpanEnd(span)
            val start = this@spanned.getSpanStart(span)

            if (end != -1 && start != -1) {
                this@spannable.setSpan(span, start, end, 0)
            }
        }
    }
}
