/*
 * Bottom sheet offering two attachment choices, image and document. Each choice forwards the click
 * to a listener the caller supplies and then closes the sheet. setupDialog inflates and attaches
 * the content view, then gives the sheet's behavior a callback that dismisses the fragment once
 * the sheet is hidden. The listeners live only in final fields set by the constructor, so onCreate
 * hands the saved state to the helper the other sheets share.
 */
package br.com.welronor.agendatellme.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.util.MessageHeaderSheetCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class MessageAttachmentSheetDialogFragment extends BottomSheetDialogFragment {

    private final View.OnClickListener onImageClickListener;
    private final View.OnClickListener onDocumentClickListener;
    /**
     * Created per instance, and an inner class, so its dismiss call closes this fragment.
     */
    AttachmentSheetCallback bottomSheetCallback = new AttachmentSheetCallback();

    /**
     * The listeners are only passed through this constructor, so the system rebuilds this fragment
     * (after rotation or process death) through the empty constructor, without them.
     */
    public MessageAttachmentSheetDialogFragment(View.OnClickListener onImageClickListener, View.OnClickListener onDocumentClickListener) {
        this.onImageClickListener = onImageClickListener;
        this.onDocumentClickListener = onDocumentClickListener;
    }

    public MessageAttachmentSheetDialogFragment() {
        // Lets the system instantiate the fragment; both listeners are then null.
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is non-null only when the system re-creates the fragment, which is
        // the case where the listeners are null.
        MessageHeaderSheetCallback.dismissRecreated(this, savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Inflated without a parent because the dialog supplies the container in setContentView
        // below.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.message_chat_attachment, null);

        contentView.findViewById(R.id.layout_image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's listener runs first, then the sheet closes; the document button
                // follows the same order.
                onImageClickListener.onClick(view);
                dismiss();
            }
        });
        contentView.findViewById(R.id.layout_document_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDocumentClickListener.onClick(view);
                dismiss();
            }
        });

        dialog.setContentView(contentView);

        // Must come after setContentView. Only then does the view have a parent, the bottom sheet
        // container, whose CoordinatorLayout params hold the behavior.
        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        final BottomSheetBehavior behavior = (BottomSheetBehavior) layoutParams.getBehavior();
        if (behavior != null) {
            behavior.setBottomSheetCallback(bottomSheetCallback);
        }
    }

    public class AttachmentSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Swiping the sheet fully down hides it but leaves the dialog open; dismissing here
            // removes the fragment as well.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    }
}
