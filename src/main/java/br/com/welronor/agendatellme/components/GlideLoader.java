package br.com.welronor.agendatellme.components;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import br.com.welronor.agendatellme.util.GlideApp;
import br.com.welronor.agendatellme.util.GlideRequest;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.github.garmemex.pdfy.PdfyImageLoader;

import java.io.File;

/**
 * Shows the PDF pages that PdfyView renders, through Glide. With noCache Glide keeps no copy, so
 * a page file rendered again under the same name is read anew.
 */
public class GlideLoader implements PdfyImageLoader {

    private final boolean noCache;

    public GlideLoader() {
        this(false);
    }

    public GlideLoader(boolean noCache) {
        this.noCache = noCache;
    }

    @Override
    public void load(ImageView imageView, File page) {
        GlideRequest<Drawable> request = GlideApp.with(imageView).load(page);
        (noCache ? request.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true) : request).into(imageView);
    }
}
