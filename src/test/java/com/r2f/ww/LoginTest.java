/*
 * Robolectric tests of signing in and out: SMS code login with input checks, automatic
 * registration of a new phone with a voucher, Weibo and QQ sign-in, and logout. The tests read the
 * stub server's smsCodes, accounts and tokens to learn codes and check results, and read the app's
 * static login state in AppEnu and CallParam. restart() clears that static state before starting
 * again, so whatever survives a restart must have been stored by the app.
 */
package com.r2f.ww;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.http.CallParam;
import com.r2f.ww.obj.DataHolder2;
import com.r2f.ww.tab.management.LoginUi;
import com.r2f.ww.tab.management.PersonalManageFragment;
import com.r2f.ww.tab.management.UserFragment;
import com.r2f.ww.util.CacheUtil;
import com.tencent.tauth.AuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import bss.BackendServer.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {
    /**
     * An 11-digit number starting with 1; its first seven digits serve as the too-short input.
     */
    private static final String PHONE = "13812345678";

    private String toast() {
        // String.valueOf turns a missing toast into "null", so equals checks on it never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private boolean dialogShows(String text) {
        // Every dialog shown so far is scanned but only those still showing count, so a dismissed
        // dialog with the text fails and a showing one that is not the latest passes.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) return true;
        return false;
    }

    /** Closes the app and starts it again: only what the app stored survives. */
    private void restart() throws Exception {
        stopCountdown();
        controller.pause().stop().destroy();
        // These statics outlive the activity in the same JVM; setting them to logged-out values
        // (id 0, no user, empty DataHolder2, no token) means any login state after start() was
        // loaded from storage.
        AppEnu.roam2freeId = 0;
        AppEnu.g_user = null;
        AppEnu.g_dh2 = new DataHolder2();
        CallParam.g_userToken = null;
        start();
    }

    private Account thirdParty(int type) {
        // Returns the first stub account of the given third-party type, or null; the tests pair
        // type 1 with Weibo and 3 with QQ.
        for (Account a : server.accounts.values())
            if (a.thirdpartyType == type) return a;
        return null;
    }

    private void assertLoggedIn(Account a) {
        // Waits for both the static id and UserFragment, then checks the app's token is one the
        // server maps to this account's id.
        waitFor(() -> AppEnu.roam2freeId == a.roam2freeId && currentFragment() instanceof UserFragment);
        assertEquals("登录成功！", toast());
        assertEquals(Long.valueOf(a.roam2freeId), server.tokens.get(CallParam.g_userToken));
    }

    @Test
    public void smsLoginOfExistingAccountSurvivesRestart() throws Exception {
        // The account is made through ApiCall with the server's SMS code before the app starts, so
        // the UI login is for an existing account.
        ApiCall.send_auth_code(PHONE);
        ApiCall.add_user(PHONE, null, PHONE, server.smsCodes.get(PHONE), null, null, null, null, null, "android", null);
        Account a = server.accountsByMobile.get(PHONE);
        start();
        click(R.id.tab4_user);
        assertTrue(currentFragment() instanceof LoginUi);
        assertEquals("登录", ((TextView) view(R.id.lblTitle)).getText().toString());

        // Seven digits are refused before any code is requested.
        type(R.id.txtUser, "1381234");
        click(R.id.login_but_obtain);
        assertEquals("请输入11位合法的手机号码！", toast());
        type(R.id.txtUser, PHONE);
        click(R.id.login_but_obtain);
        // The resend countdown text shows the code request went through.
        waitFor(() -> shows("秒重发"));
        // Login with no code typed is refused by a toast.
        click(R.id.btnLogin);
        assertEquals("请输入手机号和验证码！", toast());
        type(R.id.txt_verification, server.smsCodes.get(PHONE));
        click(R.id.btnLogin);
        assertLoggedIn(a);
        assertTrue(shows(PHONE));

        // The token is kept so the restart can be shown to reuse it.
        String token = CallParam.g_userToken;
        restart();
        assertEquals(a.roam2freeId, AppEnu.roam2freeId);
        assertEquals(token, CallParam.g_userToken);
        // After restart the user tab opens straight to UserFragment.
        click(R.id.tab4_user);
        assertTrue(currentFragment() instanceof UserFragment);
    }

    @Test
    public void newPhoneIsRegisteredWithVoucher() throws Exception {
        start();
        login(PHONE);
        Account a = server.accountsByMobile.get(PHONE);
        // A freshly registered phone gets one voucher; dialogShows is used because the voucher
        // dialog need not be the latest one.
        assertEquals(1, a.vouchers.size());
        assertLoggedIn(a);
        waitFor(() -> dialogShows("恭喜您获得了10元优惠券!"));
        // the login listeners ran: the account is kept for the next start
        assertEquals(a.roam2freeId, CacheUtil.loadDataHolder2().user.roam2freeId);
    }

    @Test
    public void wrongCodeOrInputIsRefused() throws Exception {
        start();
        click(R.id.tab4_user);
        // A number starting with 2 is refused as a wrong phone even with a code typed.
        type(R.id.txtUser, "23812345678");
        type(R.id.txt_verification, "123456");
        click(R.id.btnLogin);
        assertEquals("手机号错误！", toast());

        type(R.id.txtUser, PHONE);
        click(R.id.login_but_obtain);
        waitFor(() -> server.smsCodes.containsKey(PHONE));
        // The typed code is picked to differ from whatever the server sent.
        type(R.id.txt_verification, server.smsCodes.get(PHONE).equals("123456") ? "654321" : "123456");
        click(R.id.btnLogin);
        waitFor(() -> "验证码错误".equals(toast()));
        assertTrue(currentFragment() instanceof LoginUi);
        assertEquals(0, AppEnu.roam2freeId);
        // A failed login creates no account.
        assertTrue(server.accountsByMobile.isEmpty());
    }

    @Test
    public void codeRequestFailsWithoutServer() throws Exception {
        server.stop();
        start();
        click(R.id.tab4_user);
        type(R.id.txtUser, PHONE);
        click(R.id.login_but_obtain);
        waitFor(() -> "获取验证码失败，请检查网络！".equals(toast()));
        // After the failed request the button shows its idle label again.
        assertTrue(shows("获取验证码"));
    }

    @Test
    public void weiboLoginMakesAccountForItsId() throws Exception {
        start();
        click(R.id.tab4_user);
        // A press that a parent cancels lifts the press overlay and signs in no one.
        long t = SystemClock.uptimeMillis();
        touch(view(R.id.btnWeibo), t, t, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view(R.id.btnWeibo), t, t + 50, MotionEvent.ACTION_CANCEL, 5, 5);
        // After the cancel the overlay must be back to overlay_up, and no type-1 account may exist
        // yet.
        assertEquals(main.getResources().getColor(R.color.overlay_up),
                ((ColorDrawable) view(R.id.btnWeibo).findViewById(R.id.overlay).getBackground()).getColor());
        assertNull(thirdParty(1));
        // A real click creates a Weibo account whose user id starts with SinaWeibo, and the user
        // screen shows its id.
        click(R.id.btnWeibo);
        waitFor(() -> thirdParty(1) != null);
        Account a = thirdParty(1);
        assertTrue(a.thirdpartyUserId.startsWith("SinaWeibo"));
        assertLoggedIn(a);
        assertTrue(shows("" + a.roam2freeId));
    }

    @Test
    public void qqLoginComesBackThroughActivityResult() throws Exception {
        start();
        click(R.id.tab4_user);
        click(R.id.btnQq);
        // QQ starts an activity for result; AuthActivity is built from that intent, sets its
        // result, and the code and intent are handed back to main as the system would.
        IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        Activity auth = Robolectric.buildActivity(AuthActivity.class, req.intent).setup().get();
        shadowOf(main).receiveResult(req.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        waitFor(() -> thirdParty(3) != null);
        assertLoggedIn(thirdParty(3));
    }

    @Test
    public void logoutShowsLoginAgainAfterRestart() throws Exception {
        start();
        login(PHONE);
        click(R.id.LL6);
        assertTrue(currentFragment() instanceof PersonalManageFragment);
        click(R.id.user_replace);
        assertTrue(dialogShows("确认要注销么?"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销");
        // Logout must clear the static id, user and token and the stored DataHolder2's user, so
        // nothing can bring the session back.
        assertTrue(currentFragment() instanceof LoginUi);
        assertEquals(0, AppEnu.roam2freeId);
        assertNull(AppEnu.g_user);
        assertNull(CallParam.g_userToken);
        assertNull(CacheUtil.loadDataHolder2().user);

        // After restart there is no stored login, so the user tab shows LoginUi.
        restart();
        assertEquals(0, AppEnu.roam2freeId);
        click(R.id.tab4_user);
        assertTrue(currentFragment() instanceof LoginUi);
    }
}
