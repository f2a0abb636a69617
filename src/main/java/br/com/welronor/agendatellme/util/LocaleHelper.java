package br.com.welronor.agendatellme.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Gives a context whose resources use the locale, written "pt_BR" or "pt-BR", and makes it the
     * default locale.
     */
    public static Context updateContextLocale(Context context, String locale) {
        String[] parts = locale.split("[_-]");
        Locale newLocale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(newLocale);

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(newLocale);
        return context.createConfigurationContext(configuration);
    }
}
