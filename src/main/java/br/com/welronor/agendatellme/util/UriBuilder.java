package br.com.welronor.agendatellme.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class UriBuilder {

  private UriBuilder() { }

  /**
   * Builds the URI for use in the Intent when opening an url.
   * @param url the url to parse
   * @return the valid URI
   */
  public static Uri buildUriForIntent(String url) {
    Uri uri = Uri.parse(url);

    // Input with no scheme, e.g. "example.com/Page", is read as an http address.
    if (TextUtils.isEmpty(uri.getScheme())) {
      uri = Uri.parse("http://" + url);
    } else {
      // The scheme is lowercased so that intent matching is not affected by case.
      uri = uri.buildUpon().scheme(uri.getScheme().toLowerCase(Locale.US)).build();
    }

    // An empty scheme-specific part gets the path "//" so that the URI has a non-empty part after
    // the scheme.
    if (TextUtils.isEmpty(uri.getSchemeSpecificPart())) {
        uri = uri.buildUpon()
                .path("//")
                .build();
    }

    return uri;
  }
}
