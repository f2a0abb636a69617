/*
 * Reads the display density scale factor, for example 2.0 on a 2x screen.
 */
package br.com.welronor.agendatellme.util;

import android.content.Context;

public class DeviceDimensionsHelper {

  public static float getDisplayDensity(Context context) {
    return context.getResources().getDisplayMetrics().density;
  }

}
