/*
 * Shared string constants used across the app. ACTION_NOTIFICATION is the broadcast action that
 * the messaging service sends when it offers a push to the screen in front. The REDIRECT_URI
 * values are kept here as opaque strings.
 */
package br.com.welronor.agendatellme.fcm;

public class Constants {
    public static final String LOGIN_EXETERNAL_LEX = "LEX";

    public static final String ACTION_NOTIFICATION = "agendatellme.action.NOTIFICATION";
    public static final String LOGIN_EXTERNAL_HUB = "agendatellme.action.LOGIN_HUB";

    public static final String REDIRECT_URI_SPHERE = "tellme778";
    public static final String REDIRECT_URI_CANDANGUINHO = "tellme779";
    public static final String REDIRECT_URI_DOMUS = "tellme780";
    public static final String REDIRECT_URI_PATRICIO = "tellme781";
    public static final String REDIRECT_URI_BINOCULO = "tellme774";
    public static final String REDIRECT_URI_HELLO_MAPLE_BEAR = "tellme951";
}
