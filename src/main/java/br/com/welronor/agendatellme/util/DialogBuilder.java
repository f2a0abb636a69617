/*
 * Shows AlertDialogs for the given context: plain, yes/no, info and error dialogs, and one that
 * shows a code line and copies it to the clipboard. Every public method makes a new builder and
 * shows the dialog at once, so the context must be able to host a window, such as an activity.
 */
package br.com.welronor.agendatellme.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import br.com.welronor.agendatellme.R;

public class DialogBuilder {

  /**
   * Title and message only, with no buttons; it can be cancelled with Back or an outside tap.
   */
  public static void showDialog(final Context activity, String title, String message) {
    showDialog(getDialogBuilder(activity), title, message);
  }

  /**
   * A null listener still shows its button, and tapping it just closes the dialog.
   */
  public static void showDialog(final Context activity, String title, String message, DialogInterface.OnClickListener yesClick, DialogInterface.OnClickListener noClick) {
    AlertDialog.Builder alertDialogBuilder = getDialogBuilder(activity);

    alertDialogBuilder.setPositiveButton(android.R.string.yes, yesClick);
    alertDialogBuilder.setNegativeButton(android.R.string.no, noClick);

    showDialog(alertDialogBuilder, title, message);
  }

  private static AlertDialog.Builder getDialogBuilder(final Context activity) {
    return new AlertDialog.Builder(activity);
  }

  private static void showDialog(AlertDialog.Builder alertDialogBuilder, String title, String message) {
    alertDialogBuilder.setMessage(message).setTitle(title).show();
  }

  /**
   * Not cancelable, so OK is the only way to close it.
   */
  public static void showInfoDialog(final Context activity, String title, String message) {
    AlertDialog.Builder alertDialogBuilder = getDialogBuilder(activity);

    alertDialogBuilder.setCancelable(false);
    alertDialogBuilder.setPositiveButton("OK", new DismissDialogClickListener());

    showDialog(alertDialogBuilder, title, message);
  }

  public static void showErrorDialog(final Context activity, String message) {
    // Uses the error_dialog_title string resource as the title.
    showErrorDialog(activity, activity.getString(R.string.error_dialog_title), message);
  }

  public static void showErrorDialog(final Context activity, String title, String message) {

    getDialogBuilder(activity)
      .setIcon(R.drawable.ic_error)
      .setTitle(title)
      .setMessage(message)
      .setCancelable(false)
      .setPositiveButton("OK", new DismissDialogClickListener())
      .show();
  }

  /**
   * Not cancelable; the neutral copy button also closes the dialog after copying, because
   * AlertDialog buttons dismiss by default, and Fechar only closes it.
   */
  public static void showCodeLineDialog(final Activity activity, final String codeLine) {
    getDialogBuilder(activity).setCancelable(false)
      .setNeutralButton(activity.getString(R.string.financial_copy_code), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
          ClipData clip = ClipData.newPlainText("label", codeLine);
          // The clipboard is written only when the service is available.
          if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
          }
          Toast.makeText(activity, activity.getString(R.string.financial_code_copied), Toast.LENGTH_LONG).show();
        }
      })
      .setPositiveButton("Fechar", new DismissDialogClickListener())
      .setTitle(activity.getString(R.string.codeline_label))
      .setMessage(codeLine)
      .show();
  }

}
