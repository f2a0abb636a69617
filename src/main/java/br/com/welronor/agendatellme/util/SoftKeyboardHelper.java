/*
 * Hides the on-screen keyboard through the system input method service, either for an activity's
 * whole window or for the window holding a given view.
 */
package br.com.welronor.agendatellme.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardHelper {

  /**
   * Hides the keyboard for the activity's window; a context that is no activity has none.
   */
  public static void hideSoftKeyboard(Context context) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null && context instanceof Activity) {
      imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
    }
  }

  /**
   * Uses the view's window token, so the context only needs to supply the service and need not be
   * an activity; a detached view may have no token.
   */
  public static void hideSoftKeyboard(View view, Context context) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

}
