package br.com.welronor.agendatellme.util

import android.text.method.LinkMovementMethod
import android.widget.TextView

fun TextView.setupLinksClickable() {
    //accepts a TextView instance, configures them for Linkify.
    this.linksClickable = true
    // Without LinkMovementMethod, link spans render but taps on them do nothing.
    this.movementMethod = LinkMovementMethod.getInstance()
}
