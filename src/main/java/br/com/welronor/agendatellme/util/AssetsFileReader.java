/*
 * Loads .properties files from the app assets and caches each by file name for the life of the
 * process. It also gives shortcuts for the api and config files and a locale lookup that falls
 * back to pt_BR.
 */
package br.com.welronor.agendatellme.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AssetsFileReader {

    /**
     * Static cache shared by all callers; a file that failed to load is never stored, so the next
     * call tries it again.
     */
    private static Map<String, Properties> fileProperties = new HashMap<>();

    public static Properties getProperties(Context context, String fileName) {
        if (fileProperties.containsKey(fileName)) {
            return fileProperties.get(fileName);
        }

        Properties assetsProperties = new Properties();

        try {
            AssetManager assets = context.getAssets();
            InputStream file = assets.open(fileName);
            assetsProperties.load(file);
            fileProperties.put(fileName, assetsProperties);
        } catch (IOException e) {
            Log.e("AssetsPropertyReader", e.toString());
        }

        // On a read failure the caller still gets an empty Properties, so lookups return null
        // instead of throwing.
        return assetsProperties;
    }

    public static Properties getApiProperties(Context context) {
        return getProperties(context, "api.properties");
    }

    public static Properties getConfigProperties(Context context) {
        return getProperties(context, "config.properties");
    }

    public static String getConfigLocaleProperty(Context context) {
        String locale = getConfigProperties(context).getProperty("locale");
        // A missing or empty locale key gives pt_BR.
        return TextUtils.isEmpty(locale) ? "pt_BR" : locale;
    }

}
