package br.com.welronor.agendatellme.util;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class MessageHeaderSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

  private final BottomSheetDialogFragment bottomSheetDialogFragment;

  public MessageHeaderSheetCallback(BottomSheetDialogFragment bottomSheetDialogFragment) {
    this.bottomSheetDialogFragment = bottomSheetDialogFragment;
  }

  @Override
  public void onStateChanged(@NonNull View bottomSheet, int newState) {
    // Dragging or swiping the sheet fully hidden also dismisses the fragment, so that no empty
    // dialog is left behind.
    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
      bottomSheetDialogFragment.dismiss();
    }
  }

  @Override
  public void onSlide(@NonNull View bottomSheet, float slideOffset) { }

  /**
   * Closes a sheet that the system recreated (after rotation or process death), called from its
   * onCreate: the config and listeners that its caller handed it are gone.
   */
  public static void dismissRecreated(BottomSheetDialogFragment sheet, Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      sheet.setShowsDialog(false);
      sheet.dismiss();
    }
  }

}
