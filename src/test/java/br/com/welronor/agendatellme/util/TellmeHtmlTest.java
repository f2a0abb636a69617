/*
 * Checks that TellmeHtml.fromHtml turns paragraphs, bold, inline colour and ordered lists into
 * text with spans. It also checks that Timeline.mountMessage splits an HTML message into text
 * parts and image URLs, kept in the order they appear.
 */
package br.com.welronor.agendatellme.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.welronor.agendatellme.entities.Timeline;

@RunWith(RobolectricTestRunner.class)
public class TellmeHtmlTest {

    @Test
    public void htmlBecomesStyledTextWithListsAndImagesWhereTheyStand() {
        // The three spaces after the comma collapse to one, as the expected string shows.
        Spanned text = TellmeHtml.fromHtml("<p>Festa no <b>sábado</b>,   <span style=\"color: rgb(255, 0, 0);\">às 10h</span></p>"
                + "<ol><li>doce</li><li>salgado</li></ol>");
        // The end of the paragraph adds a blank line, and the list items are separated by single
        // newlines.
        assertEquals("Festa no sábado, às 10h\n\ndoce\nsalgado", text.toString());
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("sábado", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
        // rgb(255, 0, 0) becomes a fully opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000, text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        // One number span is expected for each list item, so the two items give 2.
        assertEquals(2, text.getSpans(0, text.length(), TellmeNumberSpan.class).length);

        Timeline timeline = new Timeline();
        timeline.isHtml = true;
        timeline.message = "<p>Veja a foto</p><img src=\"http://escola/a.png\"><p>e esta</p><img src=\"http://escola/b.png\">";
        // Two paragraphs and two images give four parts, alternating between text and image URL.
        timeline.mountMessage();
        assertEquals(4, timeline.getMessageHtmls().size());
        // trim removes the line breaks that the paragraph leaves around its text.
        assertEquals("Veja a foto", timeline.getMessageHtmls().get(0).getContent().toString().trim());
        assertEquals("http://escola/a.png", timeline.getMessageHtmls().get(1).getContent());
        assertEquals("e esta", timeline.getMessageHtmls().get(2).getContent().toString().trim());
        assertEquals("http://escola/b.png", timeline.getMessageHtmls().get(3).getContent());
    }
}
