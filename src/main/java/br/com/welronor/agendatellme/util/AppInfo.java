/*
 * Reads the app's installed version code from the package manager.
 */
package br.com.welronor.agendatellme.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {

    /**
     * The installed version code of the app.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package, so the checked NameNotFoundException is
            // rethrown unchecked instead of being declared.
            throw new RuntimeException(e);
        }
    }
}
