/*
 * Binds one financial installment to a list row, showing its category, value, number, status, due
 * date and discount, and offering buttons for payment details, the payment code line and the
 * payment file. Buttons are hidden on every bind and shown again only when the installment's data
 * allows them, each with a fresh listener for that installment. The code-line listener fetches the
 * installment's detail from the API on first use and caches it on the Financial object, so later
 * clicks and the file button can reuse it. The file button probes the file URL on a background
 * thread, then opens a PDF viewer or WebViewActivity on the main thread.
 */
package br.com.welronor.agendatellme.holders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.WebViewActivity;
import br.com.welronor.agendatellme.entities.Financial;
import br.com.welronor.agendatellme.entities.FinancialDetail;
import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.util.ApiHelper;
import br.com.welronor.agendatellme.util.DateParser;
import br.com.welronor.agendatellme.util.DialogBuilder;
import br.com.welronor.agendatellme.util.StringHelper;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinancialHolder extends RecyclerView.ViewHolder {

    private static final String STATUS_PARCELA_PAGA = "Parcela paga";
    private static final String STATUS_QUITADA = "Quitada";
    private static final String STATUS_CANCELADA = "Cancelada";
    private static final String STATUS_PENDENTE = "Pendente";

    /**
     * mApi and gson are used only by the code-line request: mApi performs the GET and gson parses
     * its body into a FinancialDetail.
     */
    protected ApiHelper apiHelper = new ApiHelper();
    protected TellMeAPI mApi;
    protected Gson gson;

    /**
     * Formats the due date as day/month/four-digit year.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    private final Button loadCodeLine;
    private final Button loadFileURL;
    private final Button loadDetails;
    /**
     * One dialog per holder, reused for every code-line request this row makes; it cannot be
     * dismissed by the user, so it stays up until the request's onFinish.
     */
    private final ProgressDialog dialog;
    private final Activity context;
    private final TextView category;
    private final TextView parcelValue;
    private final TextView parcelNumber;
    private final TextView status;
    private final TextView lastPayDay;
    private final TextView discount;

    /**
     * The Activity hosts the progress dialog and starts the viewer activities, while the API
     * client is given only the application context.
     */
    public FinancialHolder(View itemView, Activity context) {
        super(itemView);
        this.context = context;
        mApi = new TellMeAPI(context.getApplicationContext());
        gson = apiHelper.getGsonInstance();

        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage(context.getString(R.string.loading_code_line));

        loadDetails = itemView.findViewById(R.id.load_details);
        loadFileURL = itemView.findViewById(R.id.load_file_url);
        loadCodeLine = itemView.findViewById(R.id.load_codeline);
        category = itemView.findViewById(R.id.financial_category);
        parcelValue = itemView.findViewById(R.id.financial_parcel_value);
        status = itemView.findViewById(R.id.financial_status);
        lastPayDay = itemView.findViewById(R.id.financial_lastPayDay);
        discount = itemView.findViewById(R.id.financial_discount);
        parcelNumber = itemView.findViewById(R.id.financial_number_parcel);
    }

    public Resources getResources() {
        return context.getResources();
    }

    /**
     * Holders are recycled, so every button is hidden first and shown again only with a listener
     * built for this parcel; otherwise a row could keep a button, or a listener, from the
     * installment it showed before.
     */
    public void bind(final Financial parcel) {
        loadDetails.setVisibility(View.GONE);
        loadCodeLine.setVisibility(View.GONE);
        loadFileURL.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(parcel.payer)) {
            loadDetails.setOnClickListener(new OnClickLoadDetails(parcel));
            loadDetails.setVisibility(View.VISIBLE);
        }

        // A payable status alone is enough to show the code-line button, even when no detail is
        // loaded yet, because its listener fetches the detail on demand.
        if (parcel.getFinancialStatus().isPayable()) {
            loadCodeLine.setOnClickListener(new OnClickLoadCodeLine(parcel));
            loadCodeLine.setVisibility(View.VISIBLE);
        }

        // The file button appears only when the detail, with a url, is already present at bind
        // time; a detail fetched later through the code-line button shows it only after the row is
        // bound again.
        if (parcel.getFinancialStatus().isPayable() && parcel.detail != null) {
            if (parcel.detail.codeLine != null) {
                loadCodeLine.setOnClickListener(new OnClickLoadCodeLine(parcel));
                loadCodeLine.setVisibility(View.VISIBLE);
            }

            if (parcel.detail.url != null) {
                loadFileURL.setOnClickListener(new OnClickLoadFileURL(parcel));
                loadFileURL.setVisibility(View.VISIBLE);
            }
        }

        discount.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(parcel.discount)) {
            discount.setText(parcel.discount);
            discount.setVisibility(View.VISIBLE);
        }

        // Hidden and cleared when there is no number, so text from a recycled row never stays
        // visible.
        parcelNumber.setVisibility(View.GONE);
        if (TextUtils.isEmpty(parcel.parcelNumber)) {
            parcelNumber.setText("");
        } else {
            String parcelNumberText = context.getString(R.string.parcel_field, parcel.parcelNumber);
            parcelNumber.setText(parcelNumberText);
            parcelNumber.setVisibility(View.VISIBLE);
        }

        String statusName = context.getString(parcel.getFinancialStatus().getMessageId());
        status.setText(statusName);

        category.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(parcel.category)) {
            category.setText(parcel.category);
            category.setVisibility(View.VISIBLE);
        }

        // parcelValue must be non-null, because formatParcelValue calls replace on it directly.
        parcelValue.setText(formatParcelValue(parcel.parcelValue));
        parcelValue.setTextColor(ContextCompat.getColor(context, parcel.getFinancialStatus().getColor()));
        // lastPayDay is expected to be a non-null date.
        lastPayDay.setText(sdf.format(parcel.lastPayDay));
    }

    /**
     * Turns every dot into a comma and adds the "R$ " prefix unless the text already starts with
     * "R$"; for example "150.00" becomes "R$ 150,00".
     */
    private String formatParcelValue(String parcelValue) {
        parcelValue = parcelValue.replace(".", ",");

        if (!parcelValue.startsWith("R$")) {
            parcelValue = "R$ " + parcelValue;
        }
        return parcelValue;
    }

    /**
     * Expects parcel.detail to be non-null. When it has no code line, the detail is replaced by a
     * FinancialDetail built from the empty_code_line string and an error snackbar is shown instead
     * of the dialog.
     */
    private void showCodeLine(View view, Financial parcel) {
        if (parcel.detail.codeLine == null) {
            parcel.detail = new FinancialDetail(context.getString(R.string.empty_code_line));
            Snackbar.make(view, getResources().getString(R.string.error_load_codeline), Snackbar.LENGTH_LONG).show();
            return;
        }

        DialogBuilder.showCodeLineDialog(context, parcel.detail.codeLine);
    }

    /**
     * Shows a dialog made of one line each for payer, paid value and paid date, leaving out any
     * field that is empty or null.
     */
    private class OnClickLoadDetails implements View.OnClickListener {

        private final Financial parcel;

        OnClickLoadDetails(Financial parcel) {
            this.parcel = parcel;
        }

        @Override
        public void onClick(View view) {
            String message = "";

            if (!TextUtils.isEmpty(parcel.payer)) {
                message = context.getString(R.string.payer_field, parcel.payer) + StringHelper.EOL;
            }

            if (!TextUtils.isEmpty(parcel.paidValue)) {
                message += context.getString(R.string.paid_value_field, formatParcelValue(parcel.paidValue)) + StringHelper.EOL;
            }

            if (parcel.paidDay != null) {
                message += context.getString(R.string.paid_day_field, DateParser.toDateString(parcel.paidDay)) + StringHelper.EOL;
            }

            DialogBuilder.showInfoDialog(context, context.getString(R.string.financial_payment_details), message);
        }
    }

    /**
     * Shows the code line for one installment and loads its detail from the API only when no
     * detail is cached yet.
     */
    private class OnClickLoadCodeLine implements View.OnClickListener {

        private final Financial parcel;

        OnClickLoadCodeLine(Financial parcel) {
            this.parcel = parcel;
        }

        @Override
        public void onClick(final View view) {
            // A cached detail means no network call: the first successful request stores it on the
            // parcel, so every later click goes straight to showCodeLine.
            if (parcel.detail != null) {
                showCodeLine(view, parcel);
                return;
            }

            // Unpayable installments return quietly, with no request and no message.
            if (parcel.getFinancialStatus().isUnpayable()) {
                return;
            }

            // Requests the installment's detail by id; for example an id of 42 gives
            // "/v2/finances/42". The progress dialog stays up from onStart until onFinish, whether
            // the request succeeds or fails.
            mApi.get("/v2/finances/" + parcel.id, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    dialog.show();
                }

                @Override
                public void onSuccess(int statusCode, String responseString) {
                    // The parsed detail is stored on the shared Financial object, so other
                    // listeners holding the same parcel see it too.
                    parcel.detail = gson.fromJson(responseString, new TypeToken<FinancialDetail>() {
                    }.getType());
                    showCodeLine(view, parcel);
                }

                @Override
                public void onFailure(Throwable throwable, String responseString) {
                    // The detail stays null on failure, so the next click sends the request again.
                    Snackbar.make(view, getResources().getString(R.string.error_internet), Snackbar.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {
                    dialog.dismiss();
                }
            });
        }
    }

    // Checks the file's content type in the background, then opens it as PDF or in the web view
    private void loadFileURL(final Financial parcel) {
        // Each call creates its own single-thread executor, because the probe opens a network
        // connection, and Android does not allow that on the main thread; the Handler brings the
        // result back to the main looper. The executor is shut down once the probe is queued, so its
        // thread ends with it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            // Any response other than 200, or any IOException, counts as "not a PDF", which sends
            // the user to the web view instead.
            private boolean isPDF() {
                try {
                    URL url = new URL(parcel.detail.url);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String contentType = conn.getContentType();
                        conn.disconnect();
                        // contains rather than equals, so a header such as "application/pdf;
                        // charset=binary" still counts as a PDF.
                        return contentType != null && contentType.contains("application/pdf");
                    }
                } catch (IOException e) {
                    return false;
                }

                return false;
            }

            @Override
            public void run() {
                boolean isPDF = isPDF();
                // isPDF is computed on the worker thread, and only the choice of activity runs on
                // the main thread.
                handler.post(() -> {
                    if (isPDF) {
                        openPdfView(parcel);
                    } else {
                        openWebView(parcel);
                    }
                });
            }
        });
        executor.shutdown();
    }

    /**
     * Sends an ACTION_VIEW intent with the PDF MIME type, so an installed PDF viewer can handle
     * the URL.
     */
    private void openPdfView(Financial parcel) {
        Intent loadFile = new Intent(Intent.ACTION_VIEW);
        loadFile.setDataAndType(Uri.parse(parcel.detail.url), "application/pdf");
        context.startActivity(loadFile);
    }

    /**
     * Passes the file URL as the intent data of WebViewActivity.
     */
    private void openWebView(Financial parcel) {
        Intent webView = new Intent(context, WebViewActivity.class);
        webView.setData(Uri.parse(parcel.detail.url));
        context.startActivity(webView);
    }

    public class OnClickLoadFileURL implements View.OnClickListener {

        private final Financial parcel;

        OnClickLoadFileURL(Financial parcel) {
            this.parcel = parcel;
        }

        /**
         * Clicks do nothing until the parcel has a detail; bind shows this button only when a
         * detail with a url is present.
         */
        public void onClick(View view) {
            if (parcel.detail != null) {
                loadFileURL(parcel);
            }
        }
    }
}
