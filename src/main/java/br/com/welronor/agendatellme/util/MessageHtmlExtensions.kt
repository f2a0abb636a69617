/*
 * Queries over a list of message parts.
 */
package br.com.welronor.agendatellme.util

import br.com.welronor.agendatellme.models.MessageHtml

fun List<MessageHtml>.hasImage() = any { it.isImage }
fun List<MessageHtml>.firstTextOrNull() = firstOrNull { !it.isImage }
