/*
 * Holds one message part, either text or an image source.
 */
package br.com.welronor.agendatellme.models

data class MessageHtml(val content: CharSequence, val isImage: Boolean)
