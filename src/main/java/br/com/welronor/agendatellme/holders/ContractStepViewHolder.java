/*
 * Shows one contract step as a done or pending circle and its name inside the contract card's step
 * list, and forwards taps as a bare event with no position or step. The two circle drawables are
 * loaded once per holder in the constructor.
 */
package br.com.welronor.agendatellme.holders;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ContractStep;

public class ContractStepViewHolder extends RecyclerView.ViewHolder {

    private final Drawable circleGreen;
    private final Drawable circleRed;
    private final ImageView status_circle;
    private final TextView status_name;
    private ItemStepContractClickListener onItemStepContractClickListener;

    public ContractStepViewHolder(View itemView, Activity context) {
        super(itemView);

        status_circle = itemView.findViewById(R.id.status_circle);
        status_name = itemView.findViewById(R.id.status_name);

        circleGreen = context.getResources().getDrawable(R.drawable.button_circle_shape_green);
        circleRed = context.getResources().getDrawable(R.drawable.button_circle_shape_red);
    }

    public void bind(ContractStep contractStep) {
        status_circle.setImageDrawable(contractStep.isDone ? circleGreen : circleRed);
        // Prefers the short label and falls back to the long one, the reverse of the order
        // ContractDetailsStepsHolder uses.
        status_name.setText(contractStep.shortLabel == null ? contractStep.label : contractStep.shortLabel);

        // The listener field is read at tap time, so a listener set after bind still receives
        // clicks; with none set, taps are ignored.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemStepContractClickListener != null) {
                    onItemStepContractClickListener.onItemStepContractClick();
                }
            }
        });
    }

    public interface ItemStepContractClickListener {
        void onItemStepContractClick();
    }

    public void setOnItemStepContractClickListener(ItemStepContractClickListener onItemStepContractClickListener) {
        this.onItemStepContractClickListener = onItemStepContractClickListener;
    }
}
