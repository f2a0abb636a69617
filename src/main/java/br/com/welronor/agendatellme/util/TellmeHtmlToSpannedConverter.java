/*
 * Smallest form that compiles; the timelines issue fills it in.
 */
package br.com.welronor.agendatellme.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.util.Pair;

import org.ccil.cowan.tagsoup.Parser;

import java.util.ArrayList;
import java.util.List;

class TellmeHtmlToSpannedConverter {

    private final String mSource;

    TellmeHtmlToSpannedConverter(String source, Parser parser) {
        this(source, parser, false);
    }

    TellmeHtmlToSpannedConverter(String source, Parser parser, boolean loadImageSpan) {
        mSource = source;
    }

    Spanned convert() {
        return new SpannableString(mSource);
    }

    List<Pair<String, Integer>> getUrlIndex() {
        return new ArrayList<>();
    }
}
