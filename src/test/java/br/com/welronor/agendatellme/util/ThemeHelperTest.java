/*
 * Checks how ThemeHelper chooses the school colour and, from it, the app theme, the fullscreen
 * theme and the primary colour. The sources are tried in this order: the stored theme preference,
 * then the container colour when the build is a container, then the schoolColor config value, then
 * Orange. The test edits the Properties object returned by AssetsFileReader in place, and
 * ThemeHelper sees those edits. A clone taken before each test is put back afterwards.
 */
package br.com.welronor.agendatellme.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.sharedpreferences.ContainerStorage;

@RunWith(RobolectricTestRunner.class)
public class ThemeHelperTest {
    private Context context;
    /**
     * This is the same Properties object ThemeHelper reads, so changing it changes the theme the
     * helper picks.
     */
    private Properties config;
    private Properties saved;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        config = AssetsFileReader.getConfigProperties(context);
        // The clone is taken before any edit, so tearDown can put back the shipped values.
        saved = (Properties) config.clone();
    }

    @After
    public void tearDown() {
        // The values are restored into the same object, not replaced with a new one, so later
        // reads by ThemeHelper see them.
        config.clear();
        config.putAll(saved);
    }

    @Test
    public void configuredSchoolColourGivesItsThemesAndPrimaryColourAnUnknownOneTheBase() {
        config.setProperty("schoolColor", "Blue");
        Resources res = context.getResources();

        assertEquals(R.style.AppTheme_Blue, ThemeHelper.getAppTheme(context));
        assertEquals("AppTheme.Blue", res.getResourceEntryName(ThemeHelper.getAppTheme(context)));
        assertEquals(R.style.FullscreenTheme_Blue, ThemeHelper.getFullscreenTheme(context));
        assertEquals(res.getColor(R.color.colorPrimaryBlue), ThemeHelper.getSchoolPrimaryColor(context));

        config.setProperty("schoolColor", "Pink");
        // A colour with no theme of its own falls back to the base AppTheme and colorPrimary.
        assertEquals(R.style.AppTheme, ThemeHelper.getAppTheme(context));
        assertEquals(res.getColor(R.color.colorPrimary), ThemeHelper.getSchoolPrimaryColor(context));
    }

    @Test
    public void colourIsChosenFromStoredThemeThenContainerThenConfigThenOrange() {
        // The shipped config names Orange, so the later checks start from that value.
        assertEquals("Orange", saved.getProperty("schoolColor"));
        assertEquals(R.style.AppTheme_Orange, ThemeHelper.getAppTheme(context));

        config.remove("schoolColor");
        // Without the key the colour is still Orange.
        assertEquals(R.style.AppTheme_Orange, ThemeHelper.getAppTheme(context));

        config.setProperty("schoolColor", "Green");
        new ContainerStorage(context).put(ContainerStorage.SCHOOL_COLOR_KEY, 5);
        assertEquals("a single-school build ignores the container colour", R.style.AppTheme_Green, ThemeHelper.getAppTheme(context));

        config.setProperty("isContainer", "true");
        // Once isContainer is true, the stored container colour overrides the config's Green.
        assertEquals(R.style.AppTheme_Purple, ThemeHelper.getAppTheme(context));
        // A stored 0 falls back to the config colour.
        new ContainerStorage(context).put(ContainerStorage.SCHOOL_COLOR_KEY, 0);
        assertEquals(R.style.AppTheme_Green, ThemeHelper.getAppTheme(context));

        // commit writes synchronously, so the next lookup sees the stored theme, which wins over
        // both the container and the config.
        context.getSharedPreferences("THEME_PREFERENCE", Context.MODE_PRIVATE).edit().putString("THEME_COLOR", "Red").commit();
        assertEquals(R.style.AppTheme_Red, ThemeHelper.getAppTheme(context));
        assertEquals(context.getResources().getColor(R.color.colorPrimaryRed), ThemeHelper.getSchoolPrimaryColor(context));
    }
}
