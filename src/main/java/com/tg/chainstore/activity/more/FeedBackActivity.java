/*
 * Collects free-text feedback and submits it. The title bar's right button first checks the
 * network, then rejects empty input, then fills a FeedBackRequest with the trimmed text, the
 * current time and the app version. The request goes to the PersonManager singleton with a loading
 * dialog and a callback. The callback's status decides the outcome: 0 shows a success tip and
 * closes the screen, and any other value shows a failure tip and keeps the screen open. A text
 * watcher keeps a remaining-character count beside the input.
 */
package com.tg.chainstore.activity.more;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.FeedBackRequest;

/**
 * 意见反馈界面.
 *
 */
public class FeedBackActivity extends BaseActivity {

    /**
     * Read at submit time, not cached, so whatever text is in the box when the button is tapped is
     * what gets sent.
     */
    private EditText suggestEdit;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback_activity);
        ((ImageView) findViewById(R.id.iv_inner_title_left)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        suggestEdit = (EditText) findViewById(R.id.suggest_edt);
        ((TextView) findViewById(R.id.tv_inner_title_center))
                .setText(R.string.more_advice);

        // The title bar's right-hand text is repurposed as the submit button; it is hidden by
        // default, so it must be made visible here.
        TextView tvRight = (TextView) findViewById(R.id.tv_inner_title_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.successful);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so with no connection the user sees the network
                // tip even when the box is empty.
                if (ToolUtils.isNetworkAvailable(FeedBackActivity.this)) {
                    String content = suggestEdit.getText().toString();
                    // Only zero-length text is blocked here; trimming happens later, when the
                    // content is put into the request.
                    if (TextUtils.isEmpty(content)) {
                        ToolUtils.showTip(FeedBackActivity.this,
                                "hint_feed_back", false);
                    } else {
                        FeedBackRequest feedBackRequest = new FeedBackRequest();
                        // The feedback type is always sent as an empty string; only time, version
                        // and content vary between submissions.
                        feedBackRequest.setBacktype("");
                        feedBackRequest.setTime(ToolUtils.getNowTime());
                        feedBackRequest.setSoftversion(ToolUtils
                                .getVersionName(FeedBackActivity.this));
                        feedBackRequest.setContent(content.trim());
                        feedBackRequest.setLoadingDialog(LoadingDialog
                                .getInstance(FeedBackActivity.this));
                        feedBackRequest.setRequestCallback(new RequestCallback() {
                            @Override
                            public void onPostExecute(int status) {
                                super.onPostExecute(status);
                                // Status 0 is the only success value; on any other value the
                                // activity stays open with the typed text intact, so the user can
                                // tap submit again.
                                if (status == 0) {
                                    ToolUtils.showTip(FeedBackActivity.this,
                                            R.string.submit_success);
                                    FeedBackActivity.this.finish();
                                } else {

                                    ToolUtils.showTip(FeedBackActivity.this,
                                            R.string.submit_false);

                                }
                            }
                        });
                        // Hands the filled request to the shared manager; the result arrives only
                        // through the callback above.
                        PersonManager.getPersonManager().doFeedback(
                                feedBackRequest);
                    }
                } else {
                    ToolUtils.showTip(FeedBackActivity.this,
                            R.string.network_exception);
                }
            }
        });
        countText = (TextView) findViewById(R.id.textView1);
        suggestEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The counter shows 256 minus the current length; after 10 characters it reads
                // 246. It is set as the hint rather than the text and is not clamped here.
                int wordNum = s.length();
                countText.setHint(String.valueOf(256 - wordNum));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
