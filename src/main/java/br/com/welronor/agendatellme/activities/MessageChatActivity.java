package br.com.welronor.agendatellme.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.MessageChatAdapter;
import br.com.welronor.agendatellme.components.OnLinearRecyclerViewScrollListener;
import br.com.welronor.agendatellme.entities.ErrorModel;
import br.com.welronor.agendatellme.http.HttpRequestParamsV1;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;
import br.com.welronor.agendatellme.util.DialogBuilder;

/**
 * The thread of a notice: its messages, paged from the notice's replyAction, and an answer box that
 * posts to the same path. A closed topic shows no answer box.
 */
public class MessageChatActivity extends ApiActivity {

    private MessageChatAdapter mAdapter;
    private EditText answerText;
    private String replyAction;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_chat;
    }

    @Override
    protected int getBottomViewId() {
        return R.id.chat_layout;
    }

    @Override
    protected boolean getSupportHomeAsUp() {
        return true;
    }

    @Override
    protected void changeTitle() {
        setTitle(R.string.lb_messages);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replyAction = getStringExtras("replyAction");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(getStringExtras("statusTopic"));
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new MessageChatAdapter(this, mApi, replyAction);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new OnLinearRecyclerViewScrollListener(layoutManager, mAdapter));
        mAdapter.setOnSuccessLoadData(page -> recyclerView.scrollToPosition(mAdapter.getItemCount() - 1));
        mAdapter.loadData();

        answerText = findViewById(R.id.et_answer_thread);
        findViewById(R.id.bt_answer_thread).setOnClickListener(view -> postAnswer());
        if (Boolean.parseBoolean(getStringExtras("closeTopic"))) {
            findViewById(R.id.chat_layout).setVisibility(View.GONE);
        }
        setupSystemBarInsets();
    }

    private void postAnswer() {
        final String message = answerText.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        mApi.post(replyAction, new HttpRequestParamsV1("Message", message), new AsyncHttpResponseHandlerUnauthorized(this) {
            @Override
            public void onStart() {
                progressShow();
            }

            @Override
            public void onSuccess() {
                answerText.setText("");
                mAdapter.loadNewData();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                String message = statusCode == 400 ? gson.fromJson(content, ErrorModel.class).getDefault() : getString(R.string.error_on_sended_try_again);
                DialogBuilder.showErrorDialog(MessageChatActivity.this, getString(R.string.error_on_sended), message);
            }

            @Override
            public void onFinish() {
                progressDismiss();
            }
        });
    }
}
