/*
 * Loads six card icons once from the given context's resources through IconsHelper and keeps them
 * in package-visible fields. Holders that share one instance reuse the same drawables;
 * ClassActivityHolder, for one, picks iconMessages or iconMessagesRed from it.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import br.com.welronor.agendatellme.util.IconsHelper;

public class ActivityIcons {
    Drawable iconCheck, iconCheckGreen;
    Drawable iconMessages, iconMessagesRed;
    Drawable iconFavorite, iconFavoriteYellow;

    private final Context context;

    public ActivityIcons(Context context) {
        this.context = context;

        // Carrega os icones para serem exibidos nas cards
        iconCheck = IconsHelper.getIconCheck(getResources());
        iconCheckGreen = IconsHelper.getIconCheckGreen(getResources());
        iconMessages = IconsHelper.getIconMessages(getResources());
        iconMessagesRed = IconsHelper.getIconMessagesRed(getResources());
        iconFavorite = IconsHelper.getIconFavorite(getResources());
        iconFavoriteYellow = IconsHelper.getIconFavoriteYellow(getResources());
    }


    /**
     * Resolves resources from the stored context on each call, which is why the constructor
     * assigns context before loading any icon.
     */
    public Resources getResources() {
        return context.getResources();
    }
}
