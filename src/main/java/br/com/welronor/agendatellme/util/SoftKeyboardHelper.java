package br.com.welronor.agendatellme.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardHelper {

  /**
   * Toggles with SHOW_FORCED, so this may show the keyboard instead of hiding it, depending on its
   * current state.
   */
  public static void hideSoftKeyboard(Context context) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
  }

  /**
   * Hides the keyboard for the window that holds the view; the view must be attached for its
   * window token to be valid.
   */
  public static void hideSoftKeyboard(View view, Context context) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

}
