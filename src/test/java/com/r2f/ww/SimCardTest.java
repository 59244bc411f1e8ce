/*
 * Drives the app's SIM-card screens against the in-process BackendServer held in server: listing
 * SIMs, pull-to-refresh, swipe-to-delete, binding by typed or scanned ICCID, the balance query and
 * activating a package on a picked date. Backend state is seeded through ApiCall before the
 * screens are opened. Results are checked both on screen and in the server's account record. Each
 * test calls start() and then login() before anything else, and the helpers open screens, drive
 * gestures and hand scanner results back to main.
 */
package com.r2f.ww;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.r2f.ww.alipay.PayUtils;
import com.r2f.ww.cell.PackageCell;
import com.r2f.ww.enu.AppCache;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.pick.ChangeBirthDialog;
import com.r2f.ww.pick.views.WheelView;
import com.r2f.ww.tab.management.BindSimFragment;
import com.r2f.ww.tab.management.BindingSetUi;
import com.r2f.ww.tab.management.CardTopupUi;
import com.r2f.ww.tab.management.MySimCardFragment;
import com.r2f.ww.tab.management.QueryEntityCardUi;
import com.r2f.ww.tab.management.UserFragment;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import bss.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: my SIMs, binding by typed or scanned ICCID, removal, balance query, activation of a paid package. */
public class SimCardTest extends AppTest {
    /**
     * The login phone and two ICCIDs that the bind tests show the server accepts.
     */
    static final String PHONE = "13800000006", EU1 = "8949001000000000011", EU2 = "8949001000000000029";

    /**
     * The server's record for the app user, keyed by AppEnu.roam2freeId; tests read its sims and
     * topups to see what the UI sent.
     */
    private BackendServer.Account account() {
        return server.accounts.get(AppEnu.roam2freeId);
    }

    /**
     * LL1 raises a choice dialog, and "有" leads to the SIM list; settle() runs after the fragment
     * is current so pending UI work finishes before callers inspect it.
     */
    private void openMySims() {
        click(R.id.LL1);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "有");
        waitFor(() -> currentFragment() instanceof MySimCardFragment);
        settle();
    }

    private ListView simList() {
        return view(R.id.lv_sim);
    }

    /**
     * String.valueOf turns a missing toast into "null", so the result is never null and can be
     * compared inside waitFor.
     */
    private String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * A showing ChangeBirthDialog is excluded, so the date picker is not counted; null means no
     * dialog has been shown yet.
     */
    private static boolean hudShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && !(d instanceof ChangeBirthDialog);
    }

    /** A finger's drag on the view from (x0, y0) to (x1, y1) in steps. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // All events share down time t, with ten moves 20 ms apart and the up at t + 250. For a
        // drag from (100, 5) to (100, 400), move 5 lands at y = 5 + 395 * 5 / 10 = 202.5, and move
        // 10 reaches the end point exactly.
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++)
            touch(v, t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        touch(v, t, t + 250, MotionEvent.ACTION_UP, x1, y1);
        settle();
    }

    /** Taps the scan icon, types the code into the scanner stand-in and hands its result back. */
    private void scan(int icon, String code) {
        // The camera permission is already held when the icon is tapped, and the assertion
        // requires that the tap started CaptureActivity for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(icon);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scanner is built from the very intent the app started, and the second child of its
        // content root is the code field. Its result code and intent are then handed to main as
        // the reply to that intent.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(code);
        clickText(root, "确定");
        shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        settle();
    }

    /** Buys a package with points, so it is paid (1002) at once; returns the top-up id. */
    private String paidPackage(long packageId, int count) {
        // The trade number becomes the top-up id that callers pass to active_topup or look for in
        // the order list. resultCode 0 is required, so a refused top-up fails here.
        String id = PayUtils.getOutTradeNo(1);
        assertEquals(0, ApiCall.topup(AppEnu.roam2freeId, 1, null, null, packageId, 1, 0, "0", id, 0, "", count, null).resultCode);
        return id;
    }

    @Test
    public void listRefreshAndDeleteSims() throws Exception {
        start();
        login(PHONE);
        ApiCall.add_sim(AppEnu.roam2freeId, 1, EU1, PHONE);
        openMySims();
        waitFor(() -> simList().getAdapter().getCount() == 1);
        assertTrue(shows("名称:鲸鱼欧洲卡"));
        assertTrue(shows("ICCID:" + EU1));
        assertEquals(View.GONE, view(R.id.tv_empty).getVisibility());
        waitFor(() -> ((ImageView) simList().findViewById(R.id.iv_sim)).getDrawable() != null);

        // This SIM is added on the server only, so it can reach the list only through the
        // pull-down from near the list's top edge.
        ApiCall.add_sim(AppEnu.roam2freeId, 1, "8985201000000000014", PHONE);
        drag(simList(), 100, 5, 100, 400);
        waitFor(() -> "刷新成功".equals(toast()));
        assertEquals(2, simList().getAdapter().getCount());
        assertTrue(shows("名称:鲸鱼亚洲卡"));

        // left is a separate local because the lambda can capture only an effectively final
        // variable, and n changes each pass. Each pass waits until both the server and the adapter
        // hold n - 1 SIMs, so the next swipe hits a row that still exists.
        for (int n = 2; n > 0; n--) {
            deleteRow(0);
            int left = n - 1;
            waitFor(() -> account().sims.size() == left && simList().getAdapter().getCount() == left);
        }
        assertEquals(View.VISIBLE, view(R.id.tv_empty).getVisibility());
    }

    /** Swipes the row open and taps its delete button. */
    private void deleteRow(int position) {
        View row = simList().getChildAt(position);
        // y is the row's vertical middle: top 0 and height 120 give 60. The swipe runs left from
        // 10 px inside the right edge to x 10, then the tap lands 20 px inside the right edge.
        float y = row.getTop() + row.getHeight() / 2f;
        drag(simList(), simList().getWidth() - 10, y, 10, y);
        tap(simList(), simList().getWidth() - 20, y);
    }

    @Test
    public void twoDeletesBeforeTheRepliesDropTheirOwnRows() throws Exception {
        start();
        login(PHONE);
        String[] iccids = {EU1, EU2, "8949001000000000037"};
        for (String iccid : iccids) ApiCall.add_sim(AppEnu.roam2freeId, 1, iccid, PHONE);
        openMySims();
        waitFor(() -> simList().getAdapter().getCount() == 3);
        // Rows 0 and 1 are tapped before either reply, so EU1 and EU2 are the targets. Only
        // iccids[2] may remain, which holds only if each reply removes the row it was sent for and
        // not whatever sits at its old index.
        synchronized (server) { // the server answers once both rows are tapped
            deleteRow(0);
            deleteRow(1);
        }
        waitFor(() -> account().sims.size() == 1 && simList().getAdapter().getCount() == 1);
        assertEquals(iccids[2], account().sims.get(0).iccid);
        assertTrue(shows("ICCID:" + iccids[2]));
    }

    @Test
    public void repliesAfterLeavingAScreenLeaveTheScreensAlone() throws Exception {
        start();
        login(PHONE);
        openMySims();
        // The back press comes before the refresh reply, and the user screen must stay current
        // after that reply arrives.
        synchronized (server) { // the refresh is answered after the user has gone back
            drag(simList(), 100, 5, 100, 400);
            back();
        }
        waitFor(() -> currentFragment() instanceof UserFragment);
        settle();

        // The same check for binding: the SIM must still be stored, and the late reply must leave
        // the SIM list current.
        openMySims();
        click(R.id.btnTitleRight);
        ((EditText) view(R.id.et_bind)).setText(EU1);
        synchronized (server) { // the bind is answered after the user has gone back
            click(R.id.btn_bind);
            back();
        }
        waitFor(() -> account().sims.size() == 1);
        settle();
        assertTrue(currentFragment() instanceof MySimCardFragment);
    }

    @Test
    public void bindTypedAndScannedIccid() throws Exception {
        start();
        login(PHONE);
        openMySims();
        assertEquals(View.VISIBLE, view(R.id.tv_empty).getVisibility());
        click(R.id.btnTitleRight);
        assertTrue(currentFragment() instanceof BindSimFragment);
        click(R.id.btn_bind);
        assertEquals("请输入或扫描sim卡序列号！", toast());

        ((EditText) view(R.id.et_bind)).setText(EU1);
        click(R.id.btn_bind);
        waitFor(() -> currentFragment() instanceof MySimCardFragment && simList().getAdapter().getCount() == 1);
        assertTrue(shows("ICCID:" + EU1));
        assertEquals(EU1, account().sims.get(0).iccid);

        // The second bind goes through the scanner, and AppCache.sims must also reach 2, not only
        // the list.
        click(R.id.btnTitleRight);
        scan(R.id.iv_bind, EU2);
        assertEquals(EU2, ((EditText) view(R.id.et_bind)).getText().toString());
        click(R.id.btn_bind);
        waitFor(() -> currentFragment() instanceof MySimCardFragment && simList().getAdapter().getCount() == 2);
        assertTrue(shows("ICCID:" + EU2));
        waitFor(() -> AppCache.sims.size() == 2);
    }

    @Test
    public void unknownIccidIsRefused() throws Exception {
        start();
        login(PHONE);
        openMySims();
        click(R.id.btnTitleRight);
        ((EditText) view(R.id.et_bind)).setText("8949001000000000999");
        click(R.id.btn_bind);
        waitFor(() -> "未知的SIM卡，请核对序列号".equals(toast()));
        assertTrue(currentFragment() instanceof BindSimFragment);
        assertTrue(account().sims.isEmpty());
    }

    @Test
    public void balanceOfActivatedSim() throws Exception {
        start();
        login(PHONE);
        ApiCall.add_sim(AppEnu.roam2freeId, 1, EU1, PHONE);
        // The package is bought with count 3 and activated on EU1 before the query screen opens.
        String id = paidPackage(103, 3);
        assertEquals(0, ApiCall.active_topup(AppEnu.roam2freeId, id, "", 1, EU1, PHONE).resultCode);

        click(R.id.LL7);
        assertEquals("余量查询", ((TextView) main.findViewById(R.id.lblTitle)).getText().toString());
        click(R.id.btnTitleRight);
        assertTrue(currentFragment() instanceof QueryEntityCardUi);
        ((EditText) view(R.id.query_et_scan)).setText(EU2);
        click(R.id.query_but);
        waitFor(() -> "未找到该SIM卡，请先绑定".equals(toast()));
        settle();
        assertFalse(hudShown());

        main.onBackPressed();
        settle();
        ((EditText) view(R.id.query_et_scan)).setText(EU1);
        click(R.id.query_but);
        // The remaining value may start with 2 or 3 against the 3.00 total, and a positive
        // viewUsed width shows the usage bar was sized.
        waitFor(() -> currentFragment() instanceof CardTopupUi && ((FrameLayout) view(R.id.datalist)).getChildCount() == 4);
        settle();
        assertFalse(hudShown());
        assertEquals("ICCID:" + EU1, ((TextView) view(R.id.lblIccid)).getText().toString());
        assertEquals("SIM卡总量：3.00天", ((TextView) view(R.id.home_card_tv)).getText().toString());
        assertTrue(((TextView) view(R.id.lblRest)).getText().toString().matches("剩余[23]\\.\\d\\d天"));
        assertTrue(view(R.id.viewUsed).getLayoutParams().width > 0);
        assertTrue(((FrameLayout) view(R.id.datalist)).getChildAt(0) instanceof PackageCell);
        assertTrue(shows("1GB"));
    }

    @Test
    public void activatePaidPackageOnPickedDate() throws Exception {
        start();
        login(PHONE);
        String id = paidPackage(101, 1);
        click(R.id.LL2);
        waitFor(() -> shows("点击激活"));
        clickText(view(R.id.datalst), "点击激活");
        assertTrue(currentFragment() instanceof BindingSetUi);
        scan(R.id.binding_img_scan, EU1);

        // The year wheel index is the year difference (1 only when today is in December), the
        // month wheel takes the zero-based month as the check on today shows, and day index 0 is
        // the 1st.
        Calendar today = Calendar.getInstance(), next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        click(R.id.binding_tv_date);
        ChangeBirthDialog picker = (ChangeBirthDialog) ShadowDialog.getLatestDialog();
        WheelView month = picker.findViewById(R.id.wv_birth_month);
        assertEquals(today.get(Calendar.MONTH), month.getCurrentItem());
        ((WheelView) picker.findViewById(R.id.wv_birth_year)).setCurrentItem(next.get(Calendar.YEAR) - today.get(Calendar.YEAR));
        month.setCurrentItem(next.get(Calendar.MONTH));
        ((WheelView) picker.findViewById(R.id.wv_birth_day)).setCurrentItem(0);
        tap(picker.findViewById(R.id.btn_myinfo_sure));
        // The label leaves the month unpadded, while vaildFrom pads it: January gives "<year>-1-1"
        // and "<year>-01-01 00:00:00".
        String date = next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1) + "-1";
        assertEquals(date, ((TextView) view(R.id.binding_tv_date)).getText().toString());

        click(R.id.binding_but);
        waitFor(() -> "sim卡激活成功！".equals(toast()));
        BackendServer.Topup t = account().topups.get(0);
        assertEquals(BackendServer.DONE, t.status);
        assertEquals(EU1, t.iccid);
        assertEquals(String.format("%d-%02d-01 00:00:00", next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1), t.vaildFrom);
        assertEquals(EU1, account().sims.get(0).iccid);

        // Two back presses return to the screen with LL7, where the order id must be listed; its
        // 流量查询 row shows a 1.00G total with all 1.00G remaining.
        main.onBackPressed();
        main.onBackPressed();
        settle();
        click(R.id.LL7);
        waitFor(() -> shows("流量查询"));
        assertTrue(shows("订单号：" + id));
        clickText(view(R.id.datalst), "流量查询");
        waitFor(() -> currentFragment() instanceof CardTopupUi && shows("SIM卡总量：1.00G"));
        assertEquals("欧洲多国 1GB 7天", ((TextView) view(R.id.lblCard)).getText().toString());
        assertEquals("剩余流量1.00G", ((TextView) view(R.id.lblRest)).getText().toString());
    }
}
