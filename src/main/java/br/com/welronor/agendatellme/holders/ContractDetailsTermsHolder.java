/*
 * Shows one contract document with its name, URL and an icon, and reports taps to a
 * TermsClickListener. A content type exactly equal to "application/pdf" gets the PDF icon, and any
 * other type gets the generic document icon.
 */
package br.com.welronor.agendatellme.holders;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.ContractTerm;

public class ContractDetailsTermsHolder extends RecyclerView.ViewHolder {

    private TermsClickListener onTermsClickListener;

    private TextView name_term;
    private TextView term_url;
    private ImageView term_icon;
    private Drawable default_doc_icon;
    private Drawable default_pdf_icon;

    public ContractDetailsTermsHolder(View itemView, Activity context) {
        super(itemView);

        name_term = itemView.findViewById(R.id.name_doc);
        term_url = itemView.findViewById(R.id.doc_url);
        term_icon = itemView.findViewById(R.id.doc_icon);

        default_doc_icon = context.getResources().getDrawable(R.drawable.ic_tab_doc);
        default_pdf_icon = context.getResources().getDrawable(R.drawable.ic_pdf);
    }

    public void bind(final ContractTerm contractTerm) {
        name_term.setText(String.format("%s: ", contractTerm.name));
        term_url.setText(contractTerm.url);

        // Requires a non-null contentType, as equals is called on it.
        term_icon.setImageDrawable(contractTerm.contentType.equals("application/pdf")
                ? default_pdf_icon
                : default_doc_icon);
        // A new listener is set on each bind and captures this term, so a recycled row reports the
        // term it now shows; the position is read at click time.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTermsClickListener != null) {
                    onTermsClickListener.onTermsClick(getAdapterPosition(), contractTerm);
                }
            }
        });
    }

    public interface TermsClickListener {
        void onTermsClick(int position, ContractTerm contractTerm);
    }

    /**
     * With no listener set, taps are ignored.
     */
    public void setOnTermsClickListener(TermsClickListener onTermsClickListener) {
        this.onTermsClickListener = onTermsClickListener;
    }

}
