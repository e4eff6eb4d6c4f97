/*
 * Settings screen for login options, each backed by a PreferencesHelper key. The auto-login box
 * mirrors "autologin". The multi-user box mirrors "morelogin" and also sends an online-count
 * request through PersonManager on every change. A clear-password row empties the saved
 * "lately_password". State is read once in onCreate and written from the listeners; the activity's
 * own onClick handles only the back arrow.
 */
package com.tg.chainstore.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.utils.PreferencesHelper;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.req.SetOnlineNumRequest;

/**
 * 功能设置界面.
 *
 */
public class FunctionSetActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Created before setContentView; every listener below reads and writes settings through this
     * one helper.
     */
    private PreferencesHelper preferences;

    private TextView clearLoginText;
    private LinearLayout clearPasswordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new PreferencesHelper(this);
        setContentView(R.layout.activity_function_set_activity);

        ((ImageView) findViewById(R.id.iv_inner_title_left)).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_inner_title_center))
                .setText(R.string.more_function);

        final CheckBox cbxAutoLogin = (CheckBox) findViewById(R.id.cbx_auto_login);
        // Defaults to false when no value has been saved yet.
        boolean isAutoLogin = this.preferences.getBoolean("autologin", false);

        // The listener is attached before setChecked, so restoring a saved true fires it once and
        // writes the same value back.
        cbxAutoLogin
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean arg1) {
                        preferences.put("autologin", arg1);
                    }
                });
        cbxAutoLogin.setChecked(isAutoLogin);

        CheckBox cbxMultiuserLogin = (CheckBox) findViewById(R.id.cbx_multiuser_login);
        // Here setChecked runs before the listener is attached, so restoring the saved state sends
        // no request; the default is true.
        cbxMultiuserLogin.setChecked(preferences.getBoolean("morelogin", true));
        cbxMultiuserLogin
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean arg1) {
                        preferences.put("morelogin", arg1);
                        SetOnlineNumRequest request = new SetOnlineNumRequest();
                        // Checked allows 5 online sessions and unchecked allows 1; the request is
                        // sent on each toggle and its result is not checked here.
                        if (arg1) {
                            request.setOnlineNum(5);
                        } else {
                            request.setOnlineNum(1);
                        }
                        PersonManager.getPersonManager().doSetOnlineNum(request);
                    }
                });

        // TextUtils.isEmpty treats both null and "" as no saved password, which shows the row as
        // already cleared, in grey; otherwise it is orange and offers clearing.
        if (TextUtils.isEmpty(this.preferences.getString("lately_password"))) {
            clearPasswordLayout = (LinearLayout) findViewById(R.id.ll_clear_password);
            clearLoginText = (TextView) findViewById(R.id.tv_clear_login);
            clearPasswordLayout.setClickable(false);
            clearLoginText.setText(R.string.cleared_pwd);
            clearLoginText
                    .setTextColor(getResources().getColor(R.color.title_Gray));
        } else {
            clearPasswordLayout = (LinearLayout) findViewById(R.id.ll_clear_password);
            clearPasswordLayout.setClickable(true);
            clearLoginText = (TextView) findViewById(R.id.tv_clear_login);
            clearLoginText.setText(R.string.clear_pwd);
            clearLoginText.setTextColor(getResources().getColor(
                    R.color.loggin_orange));
        }

        clearPasswordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // After clearing, the row looks the same as the empty case. The "clear" flag is
                // set and the password is stored as "", so the next onCreate takes the empty
                // branch.
                clearLoginText.setText(R.string.cleared_pwd);
                clearLoginText.setTextColor(getResources().getColor(
                        R.color.title_Gray));
                clearPasswordLayout.setClickable(false);
                FunctionSetActivity.this.preferences.put("clear", true);
                FunctionSetActivity.this.preferences.put("lately_password", "");

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this activity as its listener, so every other id
        // falls through to default.
        switch (view.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
