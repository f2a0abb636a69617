/*
 * Shows one poll as a paged screen: page 1 holds the poll details and each later page holds one
 * question. Answers are written straight into the question objects of the loaded OpinionPoll, and
 * saveRequest posts those objects back as indexed form fields. setCurrentPage drives every screen
 * change: it picks the question through fillQuestionData, which sets currentQuestion before
 * QuestionHolder.bind rebuilds the input views. The input listeners read and write currentQuestion
 * and raise isDirty. isDirty and isDraft together decide whether leaving the screen first posts a
 * draft.
 */
package br.com.welronor.agendatellme.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.MenuItemAdapter;
import br.com.welronor.agendatellme.entities.ErrorModel;
import br.com.welronor.agendatellme.entities.OpinionPoll;
import br.com.welronor.agendatellme.entities.SchoolFunctionalities;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.HttpRequestParamsVN;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;
import br.com.welronor.agendatellme.util.DeviceDimensionsHelper;
import br.com.welronor.agendatellme.util.DialogBuilder;
import br.com.welronor.agendatellme.util.StringHelper;

/**
 * Members used here but not declared, such as mApi, gson, resourceStorage, progressShow and
 * progressDismiss, come from ApiActivity or its ancestors.
 */
public class OpinionPollItemActivity extends ApiActivity {
    /**
     * Passed with the poll id to HttpRequestParamsVN for the GET request.
     */
    public static final String VERSION = "2";
    /**
     * Intent extra key holding the poll id, read in onCreate into codOpinionPoll.
     */
    public static final String OPINION_POLL_ID = "opinion_poll_id";
    /**
     * Route that fetches the poll together with any saved answers.
     */
    public static final String GET_ACTION = "v2/OpinionPoll/getAnswer";
    /**
     * Route for both draft saves and the final submission; the isDraft field in the body tells
     * them apart.
     */
    public static final String POST_ACTION = "v2/OpinionPoll/answer";
    /**
     * Context used for the error dialog shown by the submit validation.
     */
    private ApiActivity mActivity;
    private DetailsHolder detailHolder;
    private QuestionHolder questionHolder;
    private View layoutContent;
    private View layoutOpinionPollDetails;
    private View layoutOpinionPollQuestion;
    private View layoutPagination;
    private AppCompatButton prevButton;
    private TextView paginationLabel;
    private AppCompatButton nextButton;
    private AppCompatButton submitButton;
    /**
     * One-based page index: page 1 is the details page and page n (n >= 2) shows questions.get(n -
     * 2).
     */
    private int currentPage;
    /**
     * One details page plus one page per question. With three questions it is 4, and page 4 shows
     * questions.get(2).
     */
    private int maxPages;
    private OpinionPoll opinionPoll;
    /**
     * True while the poll has no sendedAnswerDate. It is set false just before a confirmed submit
     * and set back to true when any save fails. It picks the success toast and, with isDirty,
     * makes a back press save first.
     */
    private boolean isDraft;
    /**
     * Raised by the text, radio and checkbox listeners only when a stored answer actually changes.
     */
    private boolean isDirty;
    /**
     * The question the listeners write into. Because it is the poll's own object, answers survive
     * paging back and forth until they are posted.
     */
    private OpinionPoll.OpinionPollQuestion currentQuestion;
    /**
     * The poll id from the intent. When it is empty, no fetch is made and the content stays
     * hidden.
     */
    private String codOpinionPoll;
    private MenuItemAdapter mMenuItemAdapter;

    /**
     * Result code set before leaving after a save that finishes the screen, or when the billing
     * prompt is declined.
     */
    public static int RELOAD_DATA = 2;

    /**
     * The Functionality extra defaults to OpinionPoll, so only an explicit DailyPoll value selects
     * the daily title.
     */
    @Override
    protected void changeTitle() {
        // The daily poll has its own title; the opinion poll is the default
        if (this.getIntent().getIntExtra("Functionality", SchoolFunctionalities.OpinionPoll) == SchoolFunctionalities.DailyPoll) {
            String defaultTitle = this.getString(R.string.title_activity_daily_poll);
            // The stored-resource keys differ for the two modes; the packaged string is the
            // fallback when no stored value exists.
            String title = this.resourceStorage.get("title_activity_daily_poll", defaultTitle);
            this.setTitle(title);
        } else {
            String defaultTitle = this.getString(R.string.title_activity_opinion_poll);
            String title = this.resourceStorage.get("opinion_poll_title", defaultTitle);
            this.setTitle(title);
        }
    }

    /**
     * Supplies the content layout to the base activity.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_opinion_poll_item;
    }

    /**
     * View id the base activity uses as its bottom view.
     */
    @Override
    protected int getBottomViewId() {
        return R.id.main_view;
    }

    /**
     * Views are looked up before the holders are built, because the holders search inside
     * layoutOpinionPollDetails and layoutOpinionPollQuestion.
     */
    @SuppressLint("DefaultLocale")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivityContext();

        // May be null or empty; initializeOpinionData checks this with TextUtils.isEmpty before
        // fetching.
        codOpinionPoll = getStringExtras(OPINION_POLL_ID);

        layoutContent = findViewById(R.id.layout_content);
        layoutOpinionPollDetails = findViewById(R.id.layout_opinion_poll_details);
        layoutOpinionPollQuestion = findViewById(R.id.layout_opinion_poll_question);
        layoutPagination = findViewById(R.id.layout_pagination);
        prevButton = findViewById(R.id.prev_button);
        paginationLabel = findViewById(R.id.pagination_label);
        nextButton = findViewById(R.id.next_button);
        submitButton = findViewById(R.id.submit_button);

        // Both buttons stay hidden until setCurrentPage sets the visibility of each button for the
        // current page.
        prevButton.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);

        detailHolder = new DetailsHolder(layoutOpinionPollDetails);
        questionHolder = new QuestionHolder(layoutOpinionPollQuestion);

        this.mMenuItemAdapter = new MenuItemAdapter(this.getActivityContext());

        // No bounds check is made here; setCurrentPage clamps the page, so pressing at the first
        // or last page stays in range.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentPage(currentPage - 1);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentPage(currentPage + 1);

            }
        });

        // The form starts clean, so a back press with no edits leaves without posting.
        isDirty = false;
        final String messageQuestionSave = getString(R.string.question_opinion_poll_save);
        // The warning line is placed above the usual confirmation text, separated by
        // StringHelper.EOL.
        final String messageQuestionSaveDontAnswer = getString(R.string.question_opinion_poll_save_dont_answer) + StringHelper.EOL + messageQuestionSave;
        final String messageRequiredQuestionsNotAnswered = getString(R.string.question_opinion_poll_required_question_not_answered);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plain confirmation is the default. The loop swaps in the warning version
                // when an optional question has no answer.
                String message = messageQuestionSave;
                boolean isAvaliable = true;

                // A required question with no answer of any kind shows an error and blocks
                // submission. It does not stop the loop, so one dialog may appear per unanswered
                // required question; an unanswered optional one only changes the question asked.
                for (OpinionPoll.OpinionPollQuestion question : opinionPoll.questions) {
                    if (question.isRequired &&
                            question.answerValue == null
                            && question.answerOption == null
                            && (question.multipleAnswerOptions == null || question.multipleAnswerOptions.size() == 0)
                            && (question.answerText == null || question.answerText.trim().equals(""))) {
                        isAvaliable = false;
                        DialogBuilder.showErrorDialog(mActivity, messageRequiredQuestionsNotAnswered);
                    } else if (question.answerValue == null
                            && question.answerOption == null
                            && (question.answerText == null || question.answerText.trim().equals(""))
                            && (question.multipleAnswerOptions == null || question.multipleAnswerOptions.size() == 0)) {
                        message = messageQuestionSaveDontAnswer;
                    }
                }

                // Reached only when every required question has an answer value, a single option,
                // a non-empty option list or non-blank text.
                if (isAvaliable) {
                    DialogQuestion(message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both dialog buttons share this listener, so a "no" simply returns
                            // and nothing is posted.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                isDraft = false;

                                // For a chargeable poll the answers are posted without closing the
                                // screen, and the billing prompt then decides where the user goes.
                                // The save toast still appears on success or failure.
                                if (opinionPoll.chargeableId != null &&
                                        opinionPoll.chargeableId > 0) {
                                    saveRequest(false, false);
                                    showBillingModal(opinionPoll.chargeableId);
                                    return;
                                }

                                // Posts with isDraft false and closes the screen once the server
                                // accepts it.
                                saveRequest();
                            }
                        }
                    });
                }


            }
        });

        // A placeholder until fillOpinionData counts the questions of the loaded poll.
        maxPages = 1;
        initializeOpinionData();
        this.setupSystemBarInsets();
    }

    /**
     * Not cancelable, so the user must pick one of the two buttons.
     */
    private void showBillingModal(int chargeableId) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_login_new_device_alert))
                .setMessage(getString(R.string.alert_billing_message))
                .setPositiveButton(getString(R.string.message_yes), (dialog, which) -> {
                    // For example, id 15 gives "/list_of_charges?chargeableId=15". A non-positive
                    // id falls back to the plain list route.
                    String route =  (chargeableId > 0 ?  "/list_of_charges?chargeableId=" + chargeableId :  "/list_of_charges") ;
                    mMenuItemAdapter.openFlutter(route);
                    finish();

                })
                .setNegativeButton(getString(R.string.message_no), (dialog, which) -> {
                    // Calls the base back handling directly, so the draft-saving override in this
                    // class is skipped.
                    setResult(RELOAD_DATA);
                    super.onBackPressed();

                })
                .setCancelable(false)
                .show();
    }

    /**
     * One listener is attached to both buttons, so callers must test which to tell yes from no.
     */
    public void DialogQuestion(String message, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(OpinionPollItemActivity.this);
        alert.setMessage(message)
                .setPositiveButton(getString(R.string.message_yes), listener)
                .setNegativeButton(getString(R.string.message_no), listener).show();
    }

    /**
     * Used for a final submit: not triggered by the back key, and the screen closes on success.
     */
    private void saveRequest() {
        saveRequest(false, true);
    }

    /**
     * isBack changes how a failure is reported: a dialog offering to discard instead of a toast.
     * finishOnSuccess closes the screen with RELOAD_DATA once the post succeeds.
     */
    private void saveRequest(final boolean isBack, final boolean finishOnSuccess) {
        HttpRequestParams params = new HttpRequestParams();
        String questionKey;
        int index = 0;

        // opinionPoll must already be loaded; its id and question list are read with no null
        // check.
        params.put("Id", Integer.toString(this.opinionPoll.id));

        // Each question gets a zero-based slot in the request, so its position in the list is its
        // index.
        for (OpinionPoll.OpinionPollQuestion question : opinionPoll.questions) {
            // For example, the second question gives "Questions[1]", and its fields become
            // "Questions[1][Id]", "Questions[1][Type]" and so on.
            questionKey = String.format("%s[%d]", "Questions", index);

            params.put(String.format("%s[%s]", questionKey, "Id"), Integer.toString(question.id));

            params.put(String.format("%s[%s]", questionKey, "Type"), Integer.toString(question.typeQuestion));

            // An answer field is only added when it is set, so unanswered parts of a question send
            // just Id and Type.
            if (question.answerOption != null) {
                params.put(String.format("%s[%s]", questionKey, "AnswerOption"),
                        Integer.toString(question.answerOption));
            }

            // Nested indexes keep every selection. Options [3, 5] on question 1 give
            // "Questions[1][MultipleAnswerOptions[0]]"=3 and
            // "Questions[1][MultipleAnswerOptions[1]]"=5.
            if (question.multipleAnswerOptions != null &&
                    question.multipleAnswerOptions.size() > 0) {
                int indexMultipleOptions = 0;
                for (Integer itemOpt : question.multipleAnswerOptions) {
                    params.put(String.format("%s[%s]", questionKey, String.format("MultipleAnswerOptions[%d]", indexMultipleOptions)),
                            Integer.toString(itemOpt));
                    indexMultipleOptions++;
                }
            }

            // Holds the chosen number for value-range questions.
            if (question.answerValue != null) {
                params.put(String.format("%s[%s]", questionKey, "AnswerValue"),
                        Integer.toString(question.answerValue));
            }
            // Text that is blank after trimming is left out. Other text is sent trimmed, matching
            // what the text watcher stores.
            if (question.answerText != null && !question.answerText.trim().equals("")) {
                params.put(String.format("%s[%s]", questionKey, "AnswerText"), question.answerText.trim());
            }

            index++;
        }

        // Sent as "true" or "false". isDraft is false only for a confirmed submit.
        params.put("isDraft", Boolean.toString(isDraft));
        params.put("forceRequest", Boolean.toString(true));

        // The progress indicator shown in onStart is dismissed in onFinish.
        mApi.post(POST_ACTION, params, new AsyncHttpResponseHandlerUnauthorized(this) {
            @Override
            public void onStart() {
                progressShow();
            }

            @Override
            public void onSuccess() {
                // The same handler serves draft and final saves; isDraft picks the wording.
                String message = getString(R.string.label_success_sent);

                if (isDraft) message = getString(R.string.draft_saved);

                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                // Calls the base back handling, not this class's override, so a successful save
                // does not trigger another draft save.
                if (finishOnSuccess) {
                    setResult(RELOAD_DATA);
                    OpinionPollItemActivity.super.onBackPressed();
                }
            }

            @Override
            public void onFailure(int statusCode, String result, Throwable throwable) {
                String message = "";

                // Any failure turns the answers back into a draft, so a later back press with
                // changes tries to save them again.
                isDraft = true;

                // Only a 400 response body is parsed as an ErrorModel for a server message. Any
                // other status, or an empty message, falls back to the generic retry text.
                if (statusCode == 400) {
                    ErrorModel errorObj = gson.fromJson(result, ErrorModel.class);
                    message = errorObj.getDefault();
                }

                if (message.equals("")) {
                    message = getString(R.string.error_on_sended_try_again);
                }

                // On a back-press save the server message is replaced by a draft-failure notice.
                // The user is asked whether to leave and lose the answers.
                if (isBack) {
                    message = getString(R.string.error_save_draft) + StringHelper.EOL +
                            getString(R.string.question_wish_lost_data);
                    DialogQuestion(message, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming with the positive button leaves the screen and discards
                            // the unsaved answers.
                            if (which == DialogInterface.BUTTON_POSITIVE)
                                OpinionPollItemActivity.super.onBackPressed();
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinish() {
                progressDismiss();
            }
        });
    }

    /**
     * Example: the user changes one answer on an unsent poll and presses back. saveRequest(true,
     * true) posts a draft, and on success the screen closes with RELOAD_DATA.
     */
    @Override
    public void onBackPressed() {

        // A sent poll has isDraft false after loading, so viewing and leaving it never posts
        // anything.
        if (isDirty && isDraft) {
            saveRequest(true, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The first fillOpinionData call runs while opinionPoll is still null and hides the content
     * and pagination until the fetch succeeds.
     */
    private void initializeOpinionData() {
        this.fillOpinionData();

        // With no id, no request is made and the screen stays empty.
        if (!TextUtils.isEmpty(codOpinionPoll)) {
            this.mApi.get(GET_ACTION,
                    new HttpRequestParamsVN(VERSION, "id", codOpinionPoll),
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            progressShow();
                        }

                        @Override
                        public void onSuccess(String response) {
                            // Replaces the whole poll, answers included. fillOpinionData then
                            // recounts pages and returns to page 1.
                            opinionPoll = gson.fromJson(response, OpinionPoll.class);
                            fillOpinionData();
                        }

                        @Override
                        public void onFailure(int statusCode, String result, Throwable throwable) {
                            // On failure only a toast is shown; the content layouts stay hidden.
                            Toast.makeText(getApplicationContext(), getString(R.string.label_error_get_data), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFinish() {
                            progressDismiss();
                        }
                    });
        }
    }

    /**
     * Clamps the request into 1..maxPages. With maxPages 4, page 5 becomes 4 and page 0 becomes 1.
     */
    @SuppressLint("DefaultLocale")
    private void setCurrentPage(int page) {
        if (page <= 0) {
            currentPage = 1;
        } else if (page > maxPages) {
            currentPage = maxPages;
        } else {
            currentPage = page;
        }

        // The label counts questions, not pages: page 3 of 4 shows question 2 of 3, and the
        // details page shows no label.
        String textPaginationLabel = "";
        if (currentPage != 1) {
            textPaginationLabel = getString(R.string.page_to_pages, currentPage - 1, maxPages - 1);
        }

        paginationLabel.setText(textPaginationLabel);
        // Every control is reset to a default first, and the branches below adjust it for the
        // page, so no state carries over from the previous page.
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);

        layoutOpinionPollDetails.setVisibility(View.GONE);
        layoutOpinionPollQuestion.setVisibility(View.GONE);

        // The details page hides the previous button with INVISIBLE rather than GONE, so the row
        // keeps its space.
        if (currentPage == 1) {
            nextButton.setText(getLabelEnjoy());
            prevButton.setVisibility(View.INVISIBLE);
            layoutOpinionPollDetails.setVisibility(View.VISIBLE);
        } else {
            nextButton.setText(getLabelNext());
            fillQuestionData();
            layoutOpinionPollQuestion.setVisibility(View.VISIBLE);
        }

        // Also true on page 1 when the poll has no questions. In that case the details page itself
        // shows the submit button.
        if (currentPage == maxPages) {
            nextButton.setVisibility(View.INVISIBLE);

            // A sent poll never shows submit, so it can only be viewed.
            submitButton.setVisibility(opinionPoll.sendedAnswerDate != null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Every piece of visible state is rebuilt from opinionPoll, and null leaves both layouts
     * hidden.
     */
    private void fillOpinionData() {
        layoutContent.setVisibility(View.GONE);
        layoutPagination.setVisibility(View.GONE);
        if (opinionPoll != null) {
            layoutContent.setVisibility(View.VISIBLE);

            // An unsent poll, even one with saved answers, starts as a draft.
            isDraft = opinionPoll.sendedAnswerDate == null;

            layoutPagination.setVisibility(View.VISIBLE);

            // Reset before adding, so reloading the poll does not count its questions twice.
            maxPages = 1;

            // A null question list counts as zero questions, giving one page.
            maxPages += opinionPoll.questions != null ? opinionPoll.questions.size() : 0;

            detailHolder.bind(opinionPoll);

            // Always returns to the details page after loading, whatever page was shown before.
            setCurrentPage(1);
        }
    }

    /**
     * Selects and binds the question for the current page; setCurrentPage calls it only on
     * question pages.
     */
    private void fillQuestionData() {
        // Page 1 has no question; without this guard the index below would be -1.
        if (currentPage <= 1) return;

        // Page 2 maps to index 0, which makes the page number and the question title number differ
        // by one.
        currentQuestion = opinionPoll.questions.get(currentPage - 2);

        questionHolder.bind(currentQuestion);
    }


    protected String getLabelNext() {
        return getString(R.string.lb_next);
    }

    /**
     * The first button reads "enjoy" for an unsent poll and "view" for one already sent.
     */
    protected String getLabelEnjoy() {
        if (opinionPoll.sendedAnswerDate == null) {
            return getString(R.string.lb_enjoy);
        } else {
            return getString(R.string.lb_view);
        }
    }

    /**
     * Holds the root view of a page section so subclasses can look up child views and tagged views
     * inside it.
     */
    abstract class ItemHolder {

        protected final View itemView;

        ItemHolder(View view) {
            itemView = view;
        }

    }

    /**
     * Fills the details page from the poll header.
     */
    class DetailsHolder extends ItemHolder {

        private final TextView titlePollLabel;

        private final TextView labelClass;

        private final TextView labelAnsweredByName;

        private final TextView className;

        private final TextView labelStudent;

        private final TextView studentName;

        private final TextView answeredByName;

        private final TextView descriptionPollLabel;

        DetailsHolder(View view) {
            super(view);

            titlePollLabel = view.findViewById(R.id.label_title);
            labelClass = view.findViewById(R.id.label_class);
            labelAnsweredByName = view.findViewById(R.id.label_answeredBy_name);
            className = view.findViewById(R.id.class_name);
            labelStudent = view.findViewById(R.id.label_student);
            studentName = view.findViewById(R.id.student_name);
            answeredByName = view.findViewById(R.id.answeredBy_name);
            descriptionPollLabel = view.findViewById(R.id.description_poll_label);
        }

        /**
         * Optional rows are hidden first and shown again only when they have data, so values from
         * an earlier bind never stay visible.
         */
        public void bind(OpinionPoll opinionPoll) {
            labelClass.setVisibility(View.GONE);
            className.setVisibility(View.GONE);
            labelStudent.setVisibility(View.GONE);
            studentName.setVisibility(View.GONE);
            labelAnsweredByName.setVisibility(View.GONE);
            answeredByName.setVisibility(View.GONE);

            titlePollLabel.setText(opinionPoll.name);

            // The class and student rows need non-blank text, but the answered-by row needs only a
            // non-null name.
            if (opinionPoll.className != null && !opinionPoll.className.trim().equals("")) {
                className.setText(opinionPoll.className);
                labelClass.setVisibility(View.VISIBLE);
                className.setVisibility(View.VISIBLE);
            }

            if (opinionPoll.studentName != null && !opinionPoll.studentName.trim().equals("")) {
                studentName.setText(opinionPoll.studentName);
                labelStudent.setVisibility(View.VISIBLE);
                studentName.setVisibility(View.VISIBLE);
            }

            if (opinionPoll.UserNameWhoAnswered != null) {
                labelAnsweredByName.setVisibility(View.VISIBLE);
                answeredByName.setText(opinionPoll.UserNameWhoAnswered);
                answeredByName.setVisibility(View.VISIBLE);
            }

            descriptionPollLabel.setText(opinionPoll.description);

        }

    }

    /**
     * One instance is reused for every question. bind clears and rebuilds the dynamic views, and
     * the listeners act on the activity's currentQuestion, not on a captured question.
     */
    class QuestionHolder extends ItemHolder {

        private final TextView labelTitle;

        private final LinearLayout layoutNumbers;

        private final RadioGroup answerOptions;

        private final LinearLayout multipleAnswersOptions;

        private final AppCompatEditText answerText;
        private final TextView requiredQuestion;
        private final TextView minOptionsText;
        private final TextView maxOptionsText;
        /**
         * Shared by every checkbox that bind creates. The box's tag, the option id, identifies
         * which option was clicked.
         */
        private final View.OnClickListener onCheckBoxClicked;
        private final LinearLayout.LayoutParams numberTextViewParams;
        private final LinearLayout.LayoutParams radioButtonOptionsParams;
        private final LinearLayout.LayoutParams checkBoxOptionsParams;

        /**
         * The listeners are attached once here. The radio group and the text field keep them
         * across rebinds.
         */
        QuestionHolder(final View view) {
            super(view);

            labelTitle = view.findViewById(R.id.label_title);
            layoutNumbers = view.findViewById(R.id.layout_numbers);
            answerOptions = view.findViewById(R.id.answer_options);
            multipleAnswersOptions = view.findViewById(R.id.multiple_answers_options);
            answerText = view.findViewById(R.id.answer_text);
            requiredQuestion = view.findViewById(R.id.required_question);
            minOptionsText = view.findViewById(R.id.min_options_text);
            maxOptionsText = view.findViewById(R.id.max_options_text);

            // bind's setText also fires this watcher. Comparing trimmed text means a restored
            // answer, or null shown as empty, does not mark the form dirty.
            answerText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    String currentText = s.toString().trim();
                    // A null answer compares as "", so showing an empty field for an unanswered
                    // question changes nothing.
                    String originalText = currentQuestion.answerText != null ? currentQuestion.answerText.trim() : "";

                    if (!currentText.equals(originalText)) {
                        currentQuestion.answerText = currentText;

                        isDirty = true;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            // bind's check calls also fire this listener. Because the tag then equals the stored
            // answer, restoring a selection does not raise isDirty.
            answerOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The radio tag holds the option id for single-choice questions and the
                    // numeric value for value-range questions.
                    RadioButton radioButton = findViewById(checkedId);
                    Integer tag = (Integer) radioButton.getTag();

                    // Open-answer questions (type 2) create no radio buttons, so only types 0 and
                    // 1 are handled.
                    switch (currentQuestion.typeQuestion) {
                        case 0: // specific options
                            if (!tag.equals(currentQuestion.answerOption)) {
                                currentQuestion.answerOption = tag;
                                isDirty = true;
                            }

                            break;
                        case 1: // value range
                            if (!tag.equals(currentQuestion.answerValue)) {
                                currentQuestion.answerValue = tag;
                                isDirty = true;
                            }

                            break;
                    }
                }
            });

            // setChecked in bind does not fire click listeners, so restoring saved selections
            // leaves the list and isDirty untouched.
            onCheckBoxClicked = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = ((CheckBox) v).isChecked();

                    // The contains checks keep the list free of duplicates and avoid removing an
                    // id that is not there.
                    for (OpinionPoll.OpinionPollQuestionOption item : currentQuestion.options) {
                        if (v.getTag().equals(item.id)) {
                            if (checked && !currentQuestion.multipleAnswerOptions.contains(item.id)) {
                                currentQuestion.multipleAnswerOptions.add(item.id);
                                v.setEnabled(true);
                            } else if (!checked && currentQuestion.multipleAnswerOptions.contains(item.id)) {
                                // The Integer cast makes remove delete by value. Passing the plain
                                // int would remove by index instead.
                                currentQuestion.multipleAnswerOptions.remove((Integer) item.id);
                            }
                        }
                    }

                    // The limit is only enforced when it is below the option count; a maximum
                    // equal to or above the count allows every option.
                    if (currentQuestion.maxOptions < currentQuestion.options.size()) {
                        // Example: with five options and a maximum of 2, checking the second box
                        // disables the other three, and unchecking one enables them again.
                        if (currentQuestion.multipleAnswerOptions.size() >= currentQuestion.maxOptions) {
                            for (OpinionPoll.OpinionPollQuestionOption item : currentQuestion.options) {
                                if (!currentQuestion.multipleAnswerOptions.contains(item.id)) {
                                    View viewOption = itemView.findViewWithTag(item.id);
                                    viewOption.setEnabled(false);
                                }
                            }
                        } else {
                            for (OpinionPoll.OpinionPollQuestionOption item : currentQuestion.options) {
                                if (!currentQuestion.multipleAnswerOptions.contains(item.id)) {
                                    View viewOption = itemView.findViewWithTag(item.id);
                                    viewOption.setEnabled(true);
                                }
                            }
                        }
                    }
                }
            };

            // Fixed row height of 30 scaled by screen density, for example 60 pixels at density
            // 2.0.
            int densityHeight = Math.round(DeviceDimensionsHelper.getDisplayDensity(getActivityContext()) * 30);

            numberTextViewParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, densityHeight);

            radioButtonOptionsParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            checkBoxOptionsParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Rebuilds the input views for one question, choosing the widget by typeQuestion. Answers
         * already stored on the question are pre-selected.
         */
        public void bind(OpinionPoll.OpinionPollQuestion question) {
            // The number shown is the page number minus one, so page 3 titles the question "2 -
            // ...".
            String labelTitleText = String.format("%s - %s", (currentPage - 1), question.question);
            labelTitle.setText(labelTitleText);

            // The number column is hidden with INVISIBLE rather than GONE, so it keeps its space
            // on the other question types.
            layoutNumbers.setVisibility(View.INVISIBLE);
            multipleAnswersOptions.setVisibility(View.GONE);
            answerOptions.setVisibility(View.GONE);
            answerText.setVisibility(View.GONE);
            maxOptionsText.setVisibility(View.GONE);
            minOptionsText.setVisibility(View.GONE);

            if (question.isRequired) {
                requiredQuestion.setVisibility(View.VISIBLE);
            } else {
                requiredQuestion.setVisibility(View.GONE);
            }

            // Unknown types show only the title and the required marker.
            switch (question.typeQuestion) {
                case 0: // specific options
                    // Having both limits marks a multiple-choice question. Otherwise the question
                    // is shown as single choice with radio buttons.
                    if (question.maxOptions != null &&
                            question.minOptions != null) {
                        multipleAnswersOptions.setVisibility(View.VISIBLE);
                        multipleAnswersOptions.removeAllViewsInLayout();

                        // The minimum hint appears only when at least one selection is required.
                        if (question.minOptions > 0) {
                            minOptionsText.setText(getString(R.string.min_number_options, question.minOptions));
                            minOptionsText.setVisibility(View.VISIBLE);
                        }

                        // Same rule as the click listener: the maximum is mentioned only when it
                        // actually limits the choice.
                        if (question.maxOptions < question.options.size()) {
                            maxOptionsText.setText(getString(R.string.max_number_options, question.maxOptions));
                            maxOptionsText.setVisibility(View.VISIBLE);
                        }

                        // Each checkbox is tagged with its option id. The click listener and
                        // findViewWithTag use that tag to link a box to its option.
                        for (OpinionPoll.OpinionPollQuestionOption option : question.options) {
                            CheckBox checkBoxOptions = new CheckBox(OpinionPollItemActivity.this);
                            checkBoxOptions.setLayoutParams(checkBoxOptionsParams);
                            checkBoxOptions.setTag(option.id);
                            checkBoxOptions.setText(option.name);

                            checkBoxOptions.setOnClickListener(onCheckBoxClicked);
                            multipleAnswersOptions.addView(checkBoxOptions);

                            // The list may be null here, so this branch checks it before use.
                            if (question.multipleAnswerOptions != null &&
                                    question.multipleAnswerOptions.contains(option.id)) {
                                checkBoxOptions.setChecked(true);
                            }

                            // After the poll is sent the answers stay visible but cannot be
                            // changed.
                            if (opinionPoll.sendedAnswerDate != null) {
                                checkBoxOptions.setEnabled(false);
                            }
                        }
                    } else {
                        // Removing the old buttons first keeps options from an earlier question
                        // out of the group.
                        answerOptions.setVisibility(View.VISIBLE);
                        answerOptions.removeAllViewsInLayout();

                        // The button is added to the group before it is checked, so the group can
                        // select it.
                        for (OpinionPoll.OpinionPollQuestionOption option : question.options) {
                            RadioButton radioButtonOptions = new RadioButton(OpinionPollItemActivity.this);
                            radioButtonOptions.setLayoutParams(radioButtonOptionsParams);
                            radioButtonOptions.setTag(option.id);
                            radioButtonOptions.setText(option.name);
                            answerOptions.addView(radioButtonOptions);

                            // answerOption is unboxed for the comparison only after the null
                            // check.
                            if (question.answerOption != null && question.answerOption == option.id) {
                                answerOptions.check(radioButtonOptions.getId());
                            }

                            if (opinionPoll.sendedAnswerDate != null) {
                                radioButtonOptions.setEnabled(false);
                            }
                        }
                    }

                    break;
                // A scale: one number label and one radio button per integer in the range.
                case 1: // value range
                    layoutNumbers.setVisibility(View.VISIBLE);
                    layoutNumbers.removeAllViewsInLayout();
                    answerOptions.setVisibility(View.VISIBLE);
                    answerOptions.removeAllViewsInLayout();

                    // Both ends are included, so minValue 1 and maxValue 5 give five buttons
                    // tagged 1 to 5.
                    for (int i = question.minValue; i <= question.maxValue; i++) {
                        TextView textView = new TextView(OpinionPollItemActivity.this);
                        textView.setLayoutParams(numberTextViewParams);
                        textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        textView.setText(Integer.toString(i));

                        layoutNumbers.addView(textView);

                        RadioButton radioButton = new RadioButton(OpinionPollItemActivity.this);
                        radioButton.setLayoutParams(radioButtonOptionsParams);
                        radioButton.setTag(i);

                        // Only the two end buttons get text, using the descriptions in bold. The
                        // inner buttons rely on the number column.
                        if (i == question.minValue || i == question.maxValue) {
                            radioButton.setTypeface(null, Typeface.BOLD);
                            if (i == question.minValue) {
                                radioButton.setText(question.minValueDescription);
                            } else {
                                radioButton.setText(question.maxValueDescription);
                            }
                        }

                        answerOptions.addView(radioButton);

                        // The tag doubles as the stored value, so the saved answerValue selects
                        // the matching button.
                        if (question.answerValue != null && question.answerValue == i) {
                            answerOptions.check(radioButton.getId());
                        }

                        // A sent poll shows the chosen value but disables every button.
                        if (opinionPoll.sendedAnswerDate != null) {
                            radioButton.setKeyListener(null);
                            radioButton.setEnabled(false);
                        }
                    }

                    break;
                // An answer typed here is stored through the text watcher, not read back at submit
                // time.
                case 2: // open answer
                    answerText.setVisibility(View.VISIBLE);
                    // This setText fires the watcher, which ignores it because the text matches
                    // the stored answer.
                    answerText.setText(question.answerText);

                    // The sent answer stays readable, but the field can no longer be focused for
                    // typing or edited.
                    if (opinionPoll.sendedAnswerDate != null) {
                        answerText.setEnabled(false);
                        answerText.setCursorVisible(false);
                        answerText.setKeyListener(null);
                        answerText.setBackgroundColor(Color.TRANSPARENT);
                    }

                    break;
            }
        }

    }
}
