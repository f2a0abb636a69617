/*
 * Smallest form that compiles; the media and documents issue fills it in.
 */
package br.com.welronor.agendatellme.components;

import android.widget.ImageView;

import io.github.garmemex.pdfy.PdfyImageLoader;

import java.io.File;

public class GlideLoader implements PdfyImageLoader {

    public GlideLoader() {
    }

    public GlideLoader(boolean noCache) {
    }

    @Override
    public void load(ImageView imageView, File page) {
    }
}
