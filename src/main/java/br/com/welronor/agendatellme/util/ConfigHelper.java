/*
 * Reads app settings from config.properties once, at construction, into final fields.
 */
package br.com.welronor.agendatellme.util;

import android.content.Context;

import java.util.Properties;

public class ConfigHelper {

    public final boolean isLoginContainer;

    public final String locale;

    public final boolean hasIntegrationLex;

    public final boolean hasIntegrationHub;

    public final String schoolColor;

    public ConfigHelper(Context context) {
        Properties assetsProperties = AssetsFileReader.getConfigProperties(context);

        String isContainerValue = assetsProperties.getProperty("isContainer");
        String hasIntegrationLexValue = assetsProperties.getProperty("hasIntegrationLex");
        String hasIntegrationHubValue = assetsProperties.getProperty("hasIntegrationHub");

        // Raw string or null; not parsed here.
        schoolColor = assetsProperties.getProperty("schoolColor");
        // Only the exact lower-case text true turns a flag on; a missing key, True or yes leaves
        // it false.
        isLoginContainer = (isContainerValue != null) && isContainerValue.equals("true");
        // Unlike AssetsFileReader.getConfigLocaleProperty, no pt_BR default is applied, so this
        // may be null.
        locale = assetsProperties.getProperty("locale");
        hasIntegrationLex = (hasIntegrationLexValue != null) && hasIntegrationLexValue.equals("true");
        hasIntegrationHub = (hasIntegrationHubValue != null) && hasIntegrationHubValue.equals("true");
    }
}
