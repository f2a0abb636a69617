/*
 * Button listener that closes its dialog, whatever button was pressed.
 */
package br.com.welronor.agendatellme.util;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
