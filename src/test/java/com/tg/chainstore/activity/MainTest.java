/*
 * Logs in through a real LoginActivity in setUp against the local server, then builds MainActivity
 * from the intent the login screen started. The login controller is kept so that one test can
 * bring the login screen back after a logout. The tests drive the bottom tabs and the title popup.
 * They check the tab title, which tab page is visible in the content area, which activities were
 * started, and the preferences left after logging out.
 */
package com.tg.chainstore.activity;

import static com.tg.chainstore.AppTestSupport.nextStarted;
import static com.tg.chainstore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tg.chainstore.AppTestSupport;
import com.tg.chainstore.R;
import com.tg.chainstore.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen after a login: its four tabs, the device list reply and the account popup. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Kept so that setUp can pause and stop the login screen and a test can later restart and
     * resume it.
     */
    private ActivityController<LoginActivity> loginScreen;
    private LoginActivity login;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        login = loginScreen.get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(AppTestSupport.ACCOUNT);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(AppTestSupport.PASSWORD);
        login.findViewById(R.id.btn_login_logbutton).performClick();
        Intent intent = nextStarted(login);
        // Pauses and stops the login screen as if the main screen now covered it; the later
        // restart().resume() relies on this lifecycle state.
        loginScreen.pause().stop();
        // the phone gives the new screen's window the focus, which asks for the device list
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = c.get();
        c.windowFocusChanged(true);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.tv_tab_title)).getText().toString();
    }

    /** The one tab page shown in the content area has the given view. */
    private void assertShown(int viewId) {
        // The content area holds one child for each tab page created so far. Exactly one of them
        // must be visible.
        ViewGroup content = (ViewGroup) main.findViewById(R.id.id_content);
        View shown = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                // Fails as soon as a second visible page is found.
                assertEquals(null, shown);
                shown = content.getChildAt(i);
            }
        }
        // If no page was visible, shown is still null and this throws, which fails the test.
        assertTrue(shown.findViewById(viewId) != null);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Runs posted fragment transactions and title updates so that the checks after a tap see
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceListSelectsFirstTabAndTabsSwitchWithTitles() {
        // the user goes to the cameras before the platform's device list reply comes
        main.findViewById(R.id.tab_2).performClick();
        // The title changes at once on the click, before any looper idling.
        assertEquals(main.getString(R.string.tab2), title());
        // getData becomes non-null once the device list reply has been handled. Handling it sets
        // the type to 1 and returns to the first tab, overriding the user's earlier tap.
        waitUntil(() -> main.getData() != null);
        assertEquals(1, main.getType());
        assertEquals(main.getString(R.string.tab1), title());
        assertShown(R.id.dynamic_list);

        tap(R.id.tab_2);
        assertEquals(main.getString(R.string.tab2), title());
        assertShown(R.id.tv_store_count);
        tap(R.id.tab_3);
        assertEquals(main.getString(R.string.tab3), title());
        assertShown(R.id.gv_more);
        tap(R.id.tab_4);
        assertEquals(main.getString(R.string.tab4), title());
        assertShown(R.id.btn_more_logout);
        tap(R.id.tab_1);
        assertEquals(main.getString(R.string.tab1), title());
        assertShown(R.id.dynamic_list);
    }

    @Test
    public void accountPopupOpensPersonalMessageAndLogsOut() {
        // The title checkbox shows the logged-in account name.
        assertEquals(AppTestSupport.ACCOUNT,
                ((TextView) main.findViewById(R.id.cb_title_pop_window)).getText().toString());
        tap(R.id.cb_title_pop_window);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_pop_personal_message).performClick();
        // Tapping a popup entry also dismisses the popup.
        assertFalse(popup.isShowing());
        Intent account = nextStarted(main);
        assertEquals(AccountManagementActivity.class.getName(), account.getComponent().getClassName());
        // This screen is kept so the test can check that logging out finishes it as well.
        AccountManagementActivity info = Robolectric.buildActivity(AccountManagementActivity.class, account).setup().get();

        tap(R.id.cb_title_pop_window);
        // The same popup object is shown again, so the earlier reference is reused.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_exit_app).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirms the exit prompt through its ensure button.
        confirm.findViewById(R.id.dialog_btn_prompt_ensure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out finishes the main screen and the account screen opened from it, but leaves
        // the login screen open.
        assertTrue(main.isFinishing());
        assertTrue(info.isFinishing());
        assertFalse(login.isFinishing());
        assertFalse(LoginActivity.isLoginSuccess);
        PreferencesHelper prefs = new PreferencesHelper(main);
        // Both the latest password and the saved password in slot 1 are emptied, while the account
        // name in slot 1 stays.
        assertEquals("", prefs.getString("lately_password"));
        assertEquals("", prefs.getString("password_1"));
        assertEquals(AppTestSupport.ACCOUNT, prefs.getString("account_1"));
        // back on the login screen: the account stays, the password is gone
        loginScreen.restart().resume();
        assertEquals(AppTestSupport.ACCOUNT, ((EditText) login.findViewById(R.id.et_login_account)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
    }
}
