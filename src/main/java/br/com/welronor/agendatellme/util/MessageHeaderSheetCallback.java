package br.com.welronor.agendatellme.util;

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

}
