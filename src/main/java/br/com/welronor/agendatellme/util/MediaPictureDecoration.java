/*
 * Computes per-item spacing offsets for a RecyclerView laid out by a GridLayoutManager, so that
 * columns are separated by a fixed pixel gap with no gap at the outer edges. Offsets are chosen
 * from the item's column, and middle-column choices also depend on a flag left over from the
 * previous call, so results assume items are measured in adapter order.
 */
package br.com.welronor.agendatellme.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MediaPictureDecoration extends RecyclerView.ItemDecoration {

  private final int mSizeGridSpacingPx;
  /**
   * Set after a first-column item and cleared by the next non-first item, so only the item right
   * after a first column uses the first-column-adjusted left offset.
   */
  private boolean mNeedLeftSpacing = false;

  public MediaPictureDecoration(int sizeGridSpacingPx) {
    mSizeGridSpacingPx = sizeGridSpacingPx;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
    if (layoutManager == null) {
      return;
    }
    int spanCount = layoutManager.getSpanCount();
    // Example: width 1000, spacing 10, 3 spans gives frameWidth (1000 - 20) / 3 = 326 and padding
    // 333 - 326 = 7, so the first column gets right 7, the last gets left 7 and the middle gets 3
    // on both sides.
    int frameWidth = (int) ((parent.getWidth() - (float) mSizeGridSpacingPx * (spanCount - 1)) / spanCount);
    int padding = parent.getWidth() / spanCount - frameWidth;
    int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
    if (itemPosition < spanCount) {
      outRect.top = 0;
    } else {
      outRect.top = mSizeGridSpacingPx;
    }
    // First column is tested before last column, so with one span every item takes this branch.
    if (itemPosition % spanCount == 0) {
      outRect.left = 0;
      outRect.right = padding;
      mNeedLeftSpacing = true;
    } else if ((itemPosition + 1) % spanCount == 0) {
      mNeedLeftSpacing = false;
      outRect.right = 0;
      outRect.left = padding;
    } else if (mNeedLeftSpacing) {
      mNeedLeftSpacing = false;
      outRect.left = mSizeGridSpacingPx - padding;
      if ((itemPosition + 2) % spanCount == 0) {
        outRect.right = mSizeGridSpacingPx - padding;
      } else {
        outRect.right = mSizeGridSpacingPx / 2;
      }
    } else if ((itemPosition + 2) % spanCount == 0) {
      outRect.left = mSizeGridSpacingPx / 2;
      outRect.right = mSizeGridSpacingPx - padding;
    } else {
      outRect.left = mSizeGridSpacingPx / 2;
      outRect.right = mSizeGridSpacingPx / 2;
    }
    outRect.bottom = 0;
  }
}
