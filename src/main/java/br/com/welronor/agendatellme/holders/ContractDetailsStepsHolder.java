/*
 * Shows one step on a contract's detail screen: a done or pending circle, the step label and name,
 * and then the signature hash and time, an SLM message, or nothing more. A step counts as SLM when
 * both its URL message and its URL are set. Only such steps that are not yet done become
 * clickable, and they report their adapter position and step to the listener set through
 * setOnSLMDescriptionClickListener. The two circle drawables are loaded once in the constructor
 * and reused by every bind.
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
import br.com.welronor.agendatellme.util.DateParser;

public class ContractDetailsStepsHolder extends RecyclerView.ViewHolder {

    private SLMDescriptionClickListener onSLMDescriptionClickListener;
    private Drawable circleGreen;
    private Drawable circleRed;
    private TextView name_signature;
    private TextView label_signature;
    private TextView signature_code;
    private TextView signature_code_label;
    private ImageView status_circle;
    private TextView signature_dateTime;
    private TextView signature_dateTime_label;
    private TextView lsm_descricao;

    public ContractDetailsStepsHolder(View itemView, Activity context) {
        super(itemView);
        name_signature = itemView.findViewById(R.id.name_signature);
        label_signature = itemView.findViewById(R.id.label_signature);
        signature_code = itemView.findViewById(R.id.contract_hash_code);
        signature_dateTime = itemView.findViewById(R.id.signature_dateTime);
        signature_dateTime_label = itemView.findViewById(R.id.signature_dateTime_label);
        signature_code_label = itemView.findViewById(R.id.contract_hash_code_label);
        lsm_descricao = itemView.findViewById(R.id.lsm_descricao);
        status_circle = itemView.findViewById(R.id.status_circle);

        circleRed = context.getResources().getDrawable(R.drawable.button_circle_shape_red);
        circleGreen = context.getResources().getDrawable(R.drawable.button_circle_shape_green);
    }

    public void bind(ContractStep contractStep) {
        status_circle.setImageDrawable(contractStep.isDone ? circleGreen : circleRed);
        // Prefers the long label and falls back to the short one, e.g. a null label with
        // shortLabel "Signed" gives "Signed: ".
        label_signature.setText(String.format("%s: ", contractStep.label == null ? contractStep.shortLabel : contractStep.label));
        name_signature.setText(contractStep.name);

        // Only an SLM step shows its message and is clickable; a step that is neither done nor SLM
        // shows no hash or time.
        lsm_descricao.setVisibility(View.GONE);
        this.itemView.setOnClickListener(null);
        // Checked before isSLM, so a done step shows its hash and time even when it also has an
        // SLM URL and message.
        if (contractStep.isDone) {
            signature_code.setVisibility(View.VISIBLE);
            signature_dateTime.setVisibility(View.VISIBLE);
            signature_dateTime_label.setVisibility(View.VISIBLE);
            signature_code_label.setVisibility(View.VISIBLE);
            signature_code.setText(contractStep.hash);
            signature_dateTime.setText(DateParser.toDateString(contractStep.hashTime));
        } else if (isSLM(contractStep)) {
            // INVISIBLE keeps the space of the hash and time rows, while the plain pending branch
            // uses GONE and removes it.
            signature_code.setVisibility(View.INVISIBLE);
            signature_dateTime.setVisibility(View.INVISIBLE);
            signature_code_label.setVisibility(View.INVISIBLE);
            signature_dateTime_label.setVisibility(View.INVISIBLE);

            lsm_descricao.setVisibility(View.VISIBLE);
            lsm_descricao.setText(contractStep.urlMessage);

            // This listener is attached only for SLM steps; every bind removes it first.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onSLMDescriptionClickListener != null) {
                        onSLMDescriptionClickListener.onSLMDescriptionClick(getAdapterPosition(), contractStep);
                    }
                }
            });
        } else {
            signature_code.setVisibility(View.GONE);
            signature_dateTime.setVisibility(View.GONE);
            signature_code_label.setVisibility(View.GONE);
            signature_dateTime_label.setVisibility(View.GONE);
        }
    }

    /**
     * Both fields must be non-null; a step with only one of them is treated as a plain pending
     * step.
     */
    private boolean isSLM(ContractStep step) {
        return step.urlMessage != null
                && step.url != null;
    }

    /**
     * Implemented by the owner of the list to react to a tap on an SLM step; the position comes
     * from getAdapterPosition at click time.
     */
    public interface SLMDescriptionClickListener {
        void onSLMDescriptionClick(int position, ContractStep contractStep);
    }

    /**
     * Can be set before or after bind, since the click listener reads this field only when tapped.
     */
    public void setOnSLMDescriptionClickListener(SLMDescriptionClickListener onSLMDescriptionClickListener) {
        this.onSLMDescriptionClickListener = onSLMDescriptionClickListener;
    }
}
