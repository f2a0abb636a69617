/*
 * Parses an HTML string as the ContentHandler of a tagsoup Parser and builds styled text in one
 * SpannableStringBuilder. startElement pushes a Mark that records where the element's text starts
 * and which spans it gives. characters appends text with white space collapsed. endElement pops
 * the Mark and sets each span over the text written since it started. Block elements add line
 * breaks through newLine, and list numbering is kept on a separate stack. convert runs the parse
 * and trims trailing newlines; getUrlIndex then holds each image's URL with its position.
 */
package br.com.welronor.agendatellme.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Pair;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Turns the HTML of a message into styled text for TellmeHtml: paragraphs and line breaks, bold,
 * italic, underline, strike, colours and font families (from the inline style or a font tag,
 * through Fonts), links, quotes, headings and lists drawn with TellmeBulletSpan and
 * TellmeNumberSpan. With loadImageSpan, each image leaves one object character in the text and
 * its URL is listed with the position right after that character, where the text goes on.
 */
class TellmeHtmlToSpannedConverter implements ContentHandler {

    /**
     * The single character each image leaves in the text when image spans are requested.
     */
    private static final char IMAGE_CHAR = '\uFFFC';
    /**
     * Relative sizes for h1 to h6, indexed by the heading digit minus one. h1 gets 1.5 and h6
     * stays at normal size.
     */
    private static final float[] HEADING_SIZES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};

    private final String mSource;
    private final Parser mParser;
    private final boolean mLoadImageSpan;
    private final SpannableStringBuilder mText = new SpannableStringBuilder();
    /**
     * Each pair holds an image's src and the text length measured just after that image's
     * character.
     */
    private final List<Pair<String, Integer>> mUrlIndex = new ArrayList<>();
    /** The open elements, each with where it starts and the spans it gives its text. */
    private final Deque<Mark> mOpen = new ArrayDeque<>();
    /** For each open list, the next item number; 0 for an unordered list. */
    private final Deque<Integer> mLists = new ArrayDeque<>();

    TellmeHtmlToSpannedConverter(String source, Parser parser) {
        this(source, parser, false);
    }

    TellmeHtmlToSpannedConverter(String source, Parser parser, boolean loadImageSpan) {
        mSource = source;
        mParser = parser;
        mLoadImageSpan = loadImageSpan;
    }

    /**
     * The builder and the stacks are fields, so a second call would parse into the same builder
     * and append to the first result.
     */
    Spanned convert() {
        mParser.setContentHandler(this);
        try {
            mParser.parse(new InputSource(new StringReader(mSource)));
        } catch (Exception e) {
            // tagsoup reads any text; a failure here is a bug, not bad input.
            throw new RuntimeException(e);
        }
        // Closing blocks and the extra break after p or headings leave trailing newlines. They are
        // trimmed here, so "Hi\n\n" becomes "Hi".
        int end = mText.length();
        while (end > 0 && mText.charAt(end - 1) == '\n') {
            end--;
        }
        mText.delete(end, mText.length());
        return mText;
    }

    List<Pair<String, Integer>> getUrlIndex() {
        return mUrlIndex;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Tags are compared in lower case, so <B> and <b> are treated alike.
        String tag = localName.toLowerCase(Locale.ROOT);
        // The mark starts at the current length. Block tags move it past the newline they add, so
        // their spans don't cover the preceding break.
        Mark mark = new Mark(mText.length());
        if (tag.equals("br")) {
            mText.append('\n');
        } else if (tag.equals("img")) {
            String src = attributes.getValue("", "src");
            if (mLoadImageSpan && src != null) {
                mText.append(IMAGE_CHAR);
                // The length is taken after the append, so it is the index just past the image
                // character. For example, after "ab" the character sits at 2 and 3 is recorded.
                mUrlIndex.add(new Pair<>(src, mText.length()));
            }
        } else if (tag.equals("ul") || tag.equals("ol")) {
            newLine();
            // Ordered lists start counting at 1, and 0 marks an unordered list so its items get
            // bullets.
            mLists.push(tag.equals("ol") ? 1 : 0);
        } else if (tag.equals("li")) {
            newLine();
            mark.start = mText.length();
            // An li outside any list takes the 0 case and gets a bullet.
            int number = mLists.isEmpty() ? 0 : mLists.peek();
            mark.spans.add(number > 0 ? new TellmeNumberSpan(number) : new TellmeBulletSpan());
            if (number > 0) {
                // Only the top counter is replaced, so a nested list keeps its own numbering. For
                // example, three items of an ol show 1, 2 and 3, and 4 is left stored.
                mLists.pop();
                mLists.push(number + 1);
            }
        } else if (tag.equals("p") || tag.equals("div") || tag.equals("blockquote")
                || tag.matches("h[1-6]")) {
            newLine();
            mark.start = mText.length();
        }
        if (tag.equals("b") || tag.equals("strong") || tag.matches("h[1-6]")) {
            mark.spans.add(new StyleSpan(Typeface.BOLD));
        }
        if (tag.matches("h[1-6]")) {
            // charAt(1) - '1' maps h1 to index 0 and h6 to index 5.
            mark.spans.add(new RelativeSizeSpan(HEADING_SIZES[tag.charAt(1) - '1']));
        }
        if (tag.equals("i") || tag.equals("em") || tag.equals("cite") || tag.equals("dfn")) {
            mark.spans.add(new StyleSpan(Typeface.ITALIC));
        }
        if (tag.equals("u") || tag.equals("ins")) {
            mark.spans.add(new UnderlineSpan());
        }
        if (tag.equals("s") || tag.equals("strike") || tag.equals("del")) {
            mark.spans.add(new StrikethroughSpan());
        }
        if (tag.equals("sup")) {
            mark.spans.add(new SuperscriptSpan());
        }
        if (tag.equals("sub")) {
            mark.spans.add(new SubscriptSpan());
        }
        if (tag.equals("blockquote")) {
            mark.spans.add(new QuoteSpan());
        }
        // An anchor without href gets no link span.
        if (tag.equals("a") && attributes.getValue("", "href") != null) {
            mark.spans.add(new URLSpan(attributes.getValue("", "href")));
        }
        if (tag.equals("font")) {
            addColor(mark, attributes.getValue("", "color"), false);
            addFont(mark, attributes.getValue("", "face"));
        }
        // The style attribute is read on every tag, so for example a span or td with inline colour
        // is styled as well.
        addStyle(mark, attributes.getValue("", "style"));
        // Every element is pushed, including br and img, so each endElement has a mark to pop.
        mOpen.push(mark);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName.toLowerCase(Locale.ROOT);
        Mark mark = mOpen.pop();
        if (tag.equals("ul") || tag.equals("ol")) {
            // The list's counter is dropped when the list closes, which brings an outer list's
            // counter back to the top.
            mLists.pop();
        }
        boolean block = tag.equals("li") || tag.equals("p") || tag.equals("div")
                || tag.equals("blockquote") || tag.matches("h[1-6]") || tag.equals("ul") || tag.equals("ol");
        // The closing newline is added before the spans are set, so a block's span runs through
        // its own line break, as the quote and bullet spans need.
        if (block) {
            newLine();
        }
        for (Object span : mark.spans) {
            // An element that wrote no text, such as <b></b>, gets no span.
            if (mark.start < mText.length()) {
                // EXCLUSIVE_EXCLUSIVE keeps text appended later from joining the span.
                mText.setSpan(span, mark.start, mText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (tag.equals("p") || tag.matches("h[1-6]")) {
            // The extra newline comes after the spans are set, so it adds a blank line outside the
            // paragraph or heading.
            mText.append('\n');
        }
    }

    /**
     * Runs of white space count as one space, and none starts a line.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        for (int i = start; i < start + length; i++) {
            char c = ch[i];
            if (Character.isWhitespace(c)) {
                int last = mText.length() - 1;
                // White space is dropped at the start of the text, after a newline and after a
                // space. For example, "a \n  b" becomes "a b".
                if (last < 0 || mText.charAt(last) == '\n' || mText.charAt(last) == ' ') {
                    continue;
                }
                c = ' ';
            }
            mText.append(c);
        }
    }

    private void newLine() {
        int length = mText.length();
        // A trailing space is removed before the break, so lines don't end in a space.
        if (length > 0 && mText.charAt(length - 1) == ' ') {
            mText.delete(length - 1, length);
            length--;
        }
        // No newline is added at the very start or after an existing one, so nested blocks such as
        // div inside li give a single break.
        if (length > 0 && mText.charAt(length - 1) != '\n') {
            mText.append('\n');
        }
    }

    /**
     * The declarations of an inline style that the text shows: colours, bold, italic, underline,
     * strike and the font family.
     */
    private void addStyle(Mark mark, String style) {
        if (style == null) {
            return;
        }
        // For example, "color: red; font-weight: 700" yields a red foreground span and a bold
        // span.
        for (String declaration : style.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = declaration.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = declaration.substring(colon + 1).trim();
            String lower = value.toLowerCase(Locale.ROOT);
            if (name.equals("color")) {
                addColor(mark, value, false);
            } else if (name.equals("background-color") || name.equals("background")) {
                addColor(mark, value, true);
            } else if (name.equals("font-family")) {
                addFont(mark, value);
            } else if (name.equals("font-weight") && (lower.equals("bold") || lower.startsWith("7")
                    || lower.startsWith("8") || lower.startsWith("9"))) {
                mark.spans.add(new StyleSpan(Typeface.BOLD));
            } else if (name.equals("font-style") && lower.equals("italic")) {
                mark.spans.add(new StyleSpan(Typeface.ITALIC));
            } else if (name.equals("text-decoration") && lower.contains("underline")) {
                mark.spans.add(new UnderlineSpan());
            } else if (name.equals("text-decoration") && lower.contains("line-through")) {
                mark.spans.add(new StrikethroughSpan());
            }
        }
    }

    private static void addColor(Mark mark, String value, boolean background) {
        if (value == null) {
            return;
        }
        try {
            // Color.parseColor reads #RRGGBB, #AARRGGBB and the named colours the platform knows.
            // Any other value throws and is ignored.
            int color = Color.parseColor(value.trim());
            mark.spans.add(background ? new BackgroundColorSpan(color) : new ForegroundColorSpan(color));
        } catch (IllegalArgumentException e) {
            // A colour the platform can't read leaves the text as it is.
        }
    }

    /**
     * The first family of the list, by its CSS name ("comic-sans-ms") or its display name
     * ("Comic Sans MS").
     */
    private static void addFont(Mark mark, String families) {
        if (families == null || families.trim().isEmpty()) {
            return;
        }
        // Only the first family is used, with quotes removed. "'Comic Sans MS', cursive" gives
        // Comic Sans MS.
        String name = families.split(",")[0].replace("'", "").replace("\"", "").trim();
        String family = Fonts.familyFromHumanReadable(name);
        mark.spans.add(new FontSpan(Fonts.getFontByFamilyNameOrDefault(
                family != null ? family : name.toLowerCase(Locale.ROOT).replace(' ', '-'))));
    }

    private static final class Mark {
        /**
         * start is not final because block tags move it past their opening newline.
         */
        int start;
        final List<Object> spans = new ArrayList<>();

        Mark(int start) {
            this.start = start;
        }
    }

    /**
     * Draws the text in a given typeface, keeping the bold or italic that other spans set.
     */
    private static final class FontSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        FontSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        /**
         * Applying the typeface for both drawing and measuring keeps the measured widths equal to
         * the drawn text.
         */
        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        private void apply(Paint paint) {
            Typeface old = paint.getTypeface();
            // The style of the paint's current typeface is kept, so bold or italic set by another
            // span survives. With no typeface the style is normal.
            int style = old == null ? Typeface.NORMAL : old.getStyle();
            paint.setTypeface(Typeface.create(typeface, style));
        }
    }

    /**
     * The remaining SAX callbacks do nothing. Ignorable white space is dropped, and only
     * characters adds text.
     */
    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public void skippedEntity(String name) {
    }
}
