/*
 * Static lookups that return the app's status icons as Drawables from the given Resources. Check,
 * messages and favorite each come in an inactive and a coloured variant, and there is also a
 * broken-image icon tinted red.
 */
package br.com.welronor.agendatellme.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import br.com.welronor.agendatellme.R;

public class IconsHelper {

    public static Drawable getIconCheck(Resources res) {
        return res.getDrawable(R.drawable.check_silver);
    }

    public static Drawable getIconCheckGreen(Resources res) {
        return res.getDrawable(R.drawable.check_green);
    }

    public static Drawable getIconMessages(Resources res) {
        return res.getDrawable(R.drawable.chat_disabled);
    }

    public static Drawable getIconMessagesRed(Resources res) {
        return res.getDrawable(R.drawable.chat_red);
    }

    public static Drawable getIconFavorite(Resources res) {
        return res.getDrawable(R.drawable.favorite_disabled);
    }

    public static Drawable getIconFavoriteYellow(Resources res) {
        return res.getDrawable(R.drawable.favorite_yellow);
    }

    public static Drawable getIconBrokenImageRed(Resources res) {
        Drawable icon = ResourcesCompat.getDrawable(res, R.drawable.broken_image_black_24dp, null);
        // mutate gives this drawable its own state, so the red tint changes only this copy and not
        // other drawables loaded from the same resource. SRC_IN keeps the icon's shape and fills
        // it solid red.
        icon.mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        return icon;
    }

}
