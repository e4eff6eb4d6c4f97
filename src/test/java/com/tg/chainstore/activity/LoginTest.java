/*
 * Exercises the login screen under Robolectric against a local server that AppTestSupport starts
 * before each test and stops after it. Each test builds a fresh LoginActivity, through open or
 * AppTestSupport.typeLogin, and drives it with clicks and typed text. It then checks views,
 * toasts, started intents and the preferences the screen reads and writes. Saved accounts are kept
 * as a count plus numbered account_N and password_N keys, which the tests seed or read back
 * directly through PreferencesHelper. One test follows a successful login into MainActivity by
 * building that activity from the intent the login screen started.
 */
package com.tg.chainstore.activity;

import static com.tg.chainstore.AppTestSupport.nextStarted;
import static com.tg.chainstore.AppTestSupport.nextToast;
import static com.tg.chainstore.AppTestSupport.typeLogin;
import static com.tg.chainstore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tg.chainstore.AppTestSupport;
import com.tg.chainstore.R;
import com.tg.chainstore.utils.PreferencesHelper;
import com.tg.chainstore.utils.TgApplication;
import com.zentalix.yuanjian.family.Utils.PersonManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login screen: its fields, the server panel, logging in, saved accounts and the field buttons. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Address returned by startServer; it is typed into the server panel and then expected back in
     * the saved preferences.
     */
    private String host;
    /**
     * Reads the test application's preferences, the same store the activity uses, so values put
     * here before open() shape what the screen shows.
     */
    private PreferencesHelper prefs;

    @Before
    public void setUp() throws Exception {
        host = AppTestSupport.startServer();
        prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Opens the login screen as the phone does, its window getting the focus. */
    private static LoginActivity open() {
        // setup() runs create, start and resume; the focus change is sent only after that, which
        // is the order a device follows once the window is shown.
        return Robolectric.buildActivity(LoginActivity.class).setup().windowFocusChanged(true).get();
    }

    private static PopupWindow popup() {
        // Robolectric records each popup the application shows. This returns null until the first
        // one appears, which is why callers check for null before isShowing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static EditText field(LoginActivity a, int id) {
        return (EditText) a.findViewById(id);
    }

    @Test
    public void loginScreenOpens() {
        LoginActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.et_login_account).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.et_login_password).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_login_logbutton).getVisibility());
        // The server address panel stays hidden until the logo is tapped enough times.
        assertEquals(View.GONE, a.findViewById(R.id.ll_ip).getVisibility());
        // The version name is compared literally, so this line must change whenever the app's
        // version name does.
        assertEquals("v2.0.1.7", ((TextView) a.findViewById(R.id.tv_version_name)).getText().toString());
    }

    @Test
    public void loginThroughServerPanelOpensMainOnFirstTab() {
        // no addresses kept yet: the user types them into the panel the logo opens
        prefs.remove("login_web_ip_addr");
        prefs.remove("login_ip_addr");
        LoginActivity a = open();
        View logo = a.findViewById(R.id.iv_login_yuanjian_logo);
        logo.performClick();
        logo.performClick();
        // After two taps the panel is still hidden, which shows that fewer than three taps do not
        // open it.
        assertEquals(View.GONE, a.findViewById(R.id.ll_ip).getVisibility());
        logo.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_ip).getVisibility());
        field(a, R.id.et_login_web_ipaddress).setText(host);
        field(a, R.id.et_login_ipaddress).setText("127.0.0.1");
        field(a, R.id.et_login_account).setText("zhangsan");
        field(a, R.id.et_login_password).setText("888888");
        a.findViewById(R.id.btn_login_logbutton).performClick();

        // The intent the login screen started once the login succeeded; a failed login would leave
        // nothing to take.
        Intent main = nextStarted(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("zhangsan", TgApplication.getCurrentUser().getAccName());
        // A nonzero handle means the platform login completed and its handle was stored in the
        // shared PersonManager.
        assertNotEquals(0, PersonManager.getPersonManager().getLoginHandle());
        assertTrue(LoginActivity.isLoginSuccess);
        // The first saved account takes slot 1, and the count goes from 0 to 1.
        assertEquals(1, prefs.getInt("accountcount", 0));
        assertEquals("zhangsan", prefs.getString("account_1"));
        assertEquals("888888", prefs.getString("password_1"));
        assertEquals(host, prefs.getString("login_web_ip_addr"));
        assertEquals("127.0.0.1", prefs.getString("login_ip_addr"));

        // Built from the started intent so that any extras the login screen put there reach
        // MainActivity.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(m.getString(R.string.tab1), ((TextView) m.findViewById(R.id.tv_tab_title)).getText().toString());
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof DynamicFragment);
    }

    @Test
    public void emptyFieldOrWrongPasswordGivesTip() {
        // An empty password and, next, an empty account both give the same tip from a string
        // resource.
        LoginActivity a = typeLogin("admin", "");
        assertEquals(a.getString(R.string.account_or_password_null), nextToast());
        typeLogin("", "123456");
        assertEquals(a.getString(R.string.account_or_password_null), nextToast());

        LoginActivity b = typeLogin("admin", "654321");
        // A wrong password gives a literal message rather than a resource string.
        assertEquals("密码错误", nextToast());
        // A failed login saves no account and, on the next line, starts no screen.
        assertEquals(0, prefs.getInt("accountcount", 0));
        assertEquals(null, shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void savedAccountsDropdownPicksAndDeletes() {
        // Seeds two saved accounts in slots 1 and 2. The latest login is admin, so opening the
        // screen fills admin into the account field.
        prefs.put("accountcount", 2);
        prefs.put("account_1", "zhangsan");
        prefs.put("password_1", "888888");
        prefs.put("account_2", "admin");
        prefs.put("password_2", "123456");
        prefs.put("lately_account", "admin");
        prefs.put("lately_password", "123456");
        LoginActivity a = open();
        assertEquals("admin", field(a, R.id.et_login_account).getText().toString());

        a.findViewById(R.id.iv_login_dropdown_account).performClick();
        // The popup may be shown by a posted step, so the test polls until it exists and is
        // showing.
        waitUntil(() -> popup() != null && popup().isShowing());
        PopupWindow popup = popup();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_dropDown);
        assertEquals(2, list.getAdapter().getCount());
        // getView builds a fresh row for position 0, which holds slot 1's account (zhangsan).
        // Clicking its text acts as picking that row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_text).performClick();
        // Runs the posted work, such as filling the fields and dismissing the popup, before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zhangsan", field(a, R.id.et_login_account).getText().toString());
        assertEquals("888888", field(a, R.id.et_login_password).getText().toString());
        assertFalse(popup.isShowing());

        a.findViewById(R.id.iv_login_dropdown_account).performClick();
        waitUntil(popup::isShowing);
        // Deletes row 0 (zhangsan), which is also the account now in the field.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // The count drops from 2 to 1 and the slots are renumbered: admin moves from account_2 and
        // password_2 into slot 1.
        assertEquals(1, prefs.getInt("accountcount", 0));
        assertEquals("admin", prefs.getString("account_1"));
        assertEquals("123456", prefs.getString("password_1"));
        // the deleted account is the one in the field: the latest login is forgotten
        assertEquals("", prefs.getString("lately_account", ""));
    }

    @Test
    public void showPasswordAndClearButtons() {
        LoginActivity a = open();
        EditText account = field(a, R.id.et_login_account);
        EditText password = field(a, R.id.et_login_password);
        View clearAccount = a.findViewById(R.id.ib_login_clear_account);
        View clearPassword = a.findViewById(R.id.ib_login_clear_password);

        password.setText("123456");
        // Each click flips the checkbox: the first shows the password as plain text, the second
        // masks it again.
        a.findViewById(R.id.cb_login_show_password).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        a.findViewById(R.id.cb_login_show_password).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Each clear button is checked while its own field has focus, so focus is given before any
        // text is typed.
        account.requestFocus();
        account.setText("admin");
        assertEquals(View.VISIBLE, clearAccount.getVisibility());
        clearAccount.performClick();
        assertEquals("", account.getText().toString());
        // Clearing the text also hides the button again.
        assertEquals(View.GONE, clearAccount.getVisibility());

        password.requestFocus();
        password.setText("123456");
        assertEquals(View.VISIBLE, clearPassword.getVisibility());
        clearPassword.performClick();
        assertEquals("", password.getText().toString());
        assertEquals(View.GONE, clearPassword.getVisibility());
    }
}
