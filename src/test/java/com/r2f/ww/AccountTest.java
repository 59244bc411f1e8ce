/*
 * Robolectric tests that drive the account tab against the back-end replacement that AppTest
 * starts fresh for each test. Each test begins with account(), which launches the app, logs in a
 * new phone, dismisses the new-user prompt and returns the server's record for that phone. Tests
 * then change that record directly, for example by adding or clearing vouchers and addresses, and
 * pull or reopen a screen to check that the app reads it again. Touches go through the window with
 * the AppTest helpers, and waitFor runs the main looper until background loads come back and the
 * condition holds.
 */
package com.r2f.ww;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.flyco.dialog.widget.NormalDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.r2f.ww.alipay.PayUtils;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.http.JsonUtil;
import com.r2f.ww.obj.VouchersResult;
import com.r2f.ww.pick.ChangeAddressDialog;
import com.r2f.ww.tab.management.AddrListFragment;
import com.r2f.ww.tab.management.EditAddrFragment;
import com.r2f.ww.tab.management.VouchersFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import bss.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {
    /**
     * Used both to log in and as the key of the server's account map, so the returned record and
     * the phone shown on screen are the same one.
     */
    static final String PHONE = "13900001111";

    /** Logs in a new phone and answers the new-user voucher prompt with its second button. */
    private BackendServer.Account account() throws Exception {
        start();
        login(PHONE);
        // The prompt appears only after the login's background calls return, so the looper is run
        // until it is the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog);
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shows(prompt, "恭喜您获得了10元优惠券!"));
        clickText(prompt, "稍后查看");
        // Returns the server-side object itself, so changes a test makes to it are what the app
        // reads on its next request.
        return server.accountsByMobile.get(PHONE);
    }

    @Test
    public void accountShowsPointsAndVouchersAndOpensItsScreens() throws Exception {
        BackendServer.Account a = account();
        assertEquals(PHONE, ((TextView) view(R.id.user_phone)).getText().toString());
        assertEquals(a.points + "分", ((TextView) view(R.id.tv4)).getText().toString());
        assertEquals("1张", ((TextView) view(R.id.tv_vouchers)).getText().toString());
        // Rows and titles are paired by index: each row must open a screen with the matching
        // title, and that screen is popped before the next row is clicked.
        int[] rows = {R.id.LL2, R.id.LL7, R.id.LL5, R.id.LL6};
        String[] titles = {"我的订单", "余量查询", "优惠券", "个人管理"};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            assertEquals(titles[i], ((TextView) view(R.id.lblTitle)).getText().toString());
            // Without popping and settling, the next click would look for the row on the pushed
            // screen instead of the account screen.
            main.popUi();
            settle();
        }
        // This row opens a dialog rather than a screen, so its text is checked on the latest
        // dialog.
        click(R.id.LL1);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否拥有鲸鱼sim卡"));
    }

    @Test
    public void servicePhoneDialsOnceCallPermissionIsGranted() throws Exception {
        account();
        click(R.id.user_layout_phone);
        // The click must have asked for CALL_PHONE; the request code is reused below to answer it.
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, req.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is recorded on the application and then delivered to the activity by hand, as
        // the system would deliver it.
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        List<String> started = new ArrayList<>();
        // Drains every started intent, so the checks see all of them and not only the last one.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            started.add(i.getAction() + " " + i.getDataString() + " " + i.getComponent());
        // An implicit call intent has no component, so the string ends in null.
        assertTrue(started.toString(), started.contains(Intent.ACTION_CALL + " tel:4005550100 null"));
        assertFalse(started.toString(), started.toString().contains("CaptureActivity"));
    }

    @Test
    public void voucherListShowsValuesRefreshesAndEmpties() throws Exception {
        BackendServer.Account a = account();
        click(R.id.layout_vouchers);
        assertTrue(currentFragment() instanceof VouchersFragment);
        // The pull-to-refresh wrapper holds the real ListView, whose children are the rows counted
        // below.
        ListView lst = ((PullToRefreshListView) view(R.id.datalst)).getRefreshableView();
        // The list has one more child than vouchers: 2 for one voucher, 3 after one is added and 1
        // when the list is empty.
        waitFor(() -> lst.getChildCount() == 2);
        assertTrue(shows(lst, "新用户10元优惠券"));
        assertTrue(shows(lst, "10元"));
        assertTrue(shows(lst, a.vouchers.get(0).createTime));

        BackendServer.Voucher v = new BackendServer.Voucher();
        v.voucherCode = "V9";
        v.voucherName = "八折券";
        v.valueType = 2;
        // A discount of 0.8 is expected on screen as 8.0, the value times ten.
        v.discount = 0.8;
        v.createTime = v.validFrom = a.vouchers.get(0).createTime;
        v.validTo = a.vouchers.get(0).validTo;
        a.vouchers.add(v);
        // The voucher was only added on the server, so a pull is needed before the list shows it.
        pull(view(R.id.datalst));
        waitFor(() -> lst.getChildCount() == 3);
        assertTrue(shows(lst, "八折券"));
        assertTrue(shows(lst, "8.0折"));

        a.vouchers.clear();
        pull(view(R.id.datalst));
        waitFor(() -> lst.getChildCount() == 1);
        assertEquals(View.VISIBLE, view(R.id.lblEmpty_vouchers).getVisibility());

        // A voucher whose issue record is missing is still read, with the rest of the list.
        VouchersResult r = JsonUtil.parse_all_vouchers("[{\"resultCode\":0,\"vouchers\":"
                + "[{\"voucherCode\":\"V1\",\"issueRecord\":null},{\"voucherCode\":\"V2\"}]}]");
        assertEquals(2, r.vouchers.size());
    }

    @Test
    public void personalManagementShowsDefaultAddress() throws Exception {
        BackendServer.Account a = account();
        // Records 100 and 101 get street numbers 0 and 1, so marking index 1 as default should put
        // street number 1 on the personal screen.
        addAddresses(a, "浙江 杭州", "文三路");
        a.addresses.get(1).isDefaultAddress = 1;
        click(R.id.LL6);
        waitFor(() -> "浙江 杭州 文三路1号".equals(((TextView) view(R.id.personal_adds)).getText().toString()));
        assertEquals(PHONE, ((TextView) view(R.id.personal_tv_name1)).getText().toString());
        click(R.id.personal_management_cfmui11);
        assertTrue(currentFragment() instanceof AddrListFragment);
        // The default is moved on the server while the list screen is open; going back must make
        // the personal screen reload and show street number 0.
        a.addresses.get(0).isDefaultAddress = 1;
        a.addresses.get(1).isDefaultAddress = 0;
        back();
        waitFor(() -> "浙江 杭州 文三路0号".equals(((TextView) view(R.id.personal_adds)).getText().toString()));
    }

    @Test
    public void deletingTheTickedAddressLeavesNoneChosen() throws Exception {
        BackendServer.Account a = account();
        addAddresses(a, "上海", "南京路");
        click(R.id.LL1);
        // Answering the dialog leads to the goods list, where the row at child index 1 is picked
        // before going on to the address list.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "没有");
        ListView goods = ((PullToRefreshListView) view(R.id.datalst)).getRefreshableView();
        waitFor(() -> goods.getChildCount() > 1);
        tap(goods.getChildAt(1).findViewById(R.id.whale_sim_RL1));
        click(R.id.LLB2);
        ListView lst = ((PullToRefreshListView) view(R.id.datalst)).getRefreshableView();
        // Two addresses give four children, two more than addresses, as in the other address
        // tests.
        waitFor(() -> lst.getChildCount() == 4);
        tap(lst.getChildAt(1).findViewById(R.id.radioButton1));
        // The row is ticked first and then long-pressed, which opens the delete confirmation for
        // that same address.
        tapRow(lst, 1, true);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        waitFor(() -> a.addresses.size() == 1 && lst.getChildCount() == 3);
        // After the ticked address is deleted, the remaining row must not be ticked, and buying is
        // refused with a toast while the address list stays open.
        assertFalse(((RadioButton) lst.getChildAt(1).findViewById(R.id.radioButton1)).isChecked());
        click(R.id.user_but_buy);
        assertEquals("请选择一个地址！", ShadowToast.getTextOfLatestToast());
        assertTrue(currentFragment() instanceof AddrListFragment);
    }

    @Test
    public void addEditAndDeleteAnAddress() throws Exception {
        BackendServer.Account a = account();
        click(R.id.LL6);
        click(R.id.personal_management_cfmui11);
        ListView lst = ((PullToRefreshListView) view(R.id.datalst)).getRefreshableView();
        // An account with no addresses still shows two children, one of them the add-new row.
        waitFor(() -> lst.getChildCount() == 2);
        assertTrue(shows(lst, "+添加新地址"));
        tapRow(lst, 1, false);
        assertTrue(currentFragment() instanceof EditAddrFragment);
        back();
        assertTrue(currentFragment() instanceof AddrListFragment);
        tapRow(lst, 1, false);
        assertEquals("新建地址", ((TextView) view(R.id.lblTitle)).getText().toString());
        EditorInfo keyboard = new EditorInfo();
        view(R.id.txtAddr).onCreateInputConnection(keyboard);
        // onCreateInputConnection fills the EditorInfo; only the class bits are compared, so flags
        // added to the input type do not matter.
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);

        ((EditText) view(R.id.txtName)).setText("李四");
        click(R.id.btnSaveAddr);
        // An empty area is the first thing rejected, even though a name is already filled in.
        assertEquals("请选择区域！", ShadowToast.getTextOfLatestToast());
        click(R.id.rowArea);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ChangeAddressDialog);
        NumberPicker provinces = picker.findViewById(R.id.wv_address_province);
        // Moving the province wheel must refresh the city wheel, which then starts at that
        // province's first city.
        scrollTo(provinces, java.util.Arrays.asList(provinces.getDisplayedValues()).indexOf("广东"));
        assertEquals("广州", ((NumberPicker) picker.findViewById(R.id.wv_address_city)).getDisplayedValues()[0]);
        tap(picker.findViewById(R.id.btn_myinfo_sure));
        assertEquals("广东 广州", ((TextView) view(R.id.txtArea)).getText().toString());
        ((EditText) view(R.id.txtAddr)).setText("天河路1号");
        ((EditText) view(R.id.txtPhone)).setText("1380000");
        click(R.id.btnSaveAddr);
        assertEquals("电话输入错误！", ShadowToast.getTextOfLatestToast());
        // A seven-digit phone is refused on the device, so no record reaches the server.
        assertEquals(0, a.addresses.size());
        ((EditText) view(R.id.txtPhone)).setText("13800000000");
        click(R.id.imageView1);
        click(R.id.btnSaveAddr);
        // One saved address makes three children, and the screen is back on the list.
        waitFor(() -> currentFragment() instanceof AddrListFragment && lst.getChildCount() == 3);
        BackendServer.Address d = a.addresses.get(0);
        assertEquals("广东 广州", d.area);
        // The record saved after the click above is expected to be the default one.
        assertEquals(1, d.isDefaultAddress);
        assertTrue(shows(lst, "天河路1号"));

        tapRow(lst, 1, false);
        // Row 1 is now the saved address, so the editor opens in edit mode instead of create mode.
        assertEquals("修改地址", ((TextView) view(R.id.lblTitle)).getText().toString());
        ((EditText) view(R.id.txtAddr)).setText("天河路2号");
        click(R.id.btnSaveAddr);
        waitFor(() -> currentFragment() instanceof AddrListFragment && shows(lst, "天河路2号"));
        assertEquals("天河路2号", d.address);
        // Editing changes the same server record in place; no second record is added.
        assertEquals(1, a.addresses.size());

        tapRow(lst, 1, true);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shows(confirm, "确认要删除地址么?"));
        clickText(confirm, "删除");
        waitFor(() -> a.addresses.isEmpty() && lst.getChildCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAnAddressGoneFromTheServerShowsItsError() throws Exception {
        BackendServer.Account a = account();
        BackendServer.Address d = new BackendServer.Address();
        d.recordId = 100;
        d.name = "张三";
        d.phone = PHONE;
        d.area = "上海";
        d.address = "南京路1号";
        a.addresses.add(d);
        click(R.id.LL6);
        click(R.id.personal_management_cfmui11);
        ListView lst = ((PullToRefreshListView) view(R.id.datalst)).getRefreshableView();
        // The list is loaded while record 100 still exists; it is removed on the server only
        // afterwards, so the delete request names a missing record.
        waitFor(() -> lst.getChildCount() == 3);
        a.addresses.clear();
        tapRow(lst, 1, true);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "地址不存在"));
        // After the error, the list keeps its three children.
        assertEquals(3, lst.getChildCount());
    }

    /** Orders: WeChat pay of a top-up part paid by points asks for its amount in whole cents (19.80 is 1979.99.. as a float). */
    @Test
    public void orderPaidByWechatAsksItsAmountInCents() throws Exception {
        BackendServer.Account a = account();
        String id = PayUtils.getOutTradeNo(1);
        // Creates the order straight through the API, so the orders screen has exactly one unpaid
        // order of 19.80 to show.
        assertEquals(0, ApiCall.topup(AppEnu.roam2freeId, 1, null, null, 101, 3, 102, "19.80", id, 0, "", 1, null).resultCode);
        click(R.id.LL2);
        waitFor(() -> shows("¥ 19.80"));
        clickText(view(R.id.datalst), "点击支付");
        // Row 1 of the chooser list is the one this test expects to start a WeChat payment, which
        // is checked by the prepay id being set.
        tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1, false);
        waitFor(() -> a.topups.get(0).prepayId != null);
        // Truncating 19.80 × 100 as a float would give 1979; the request must carry 1980.
        assertEquals(1980, a.topups.get(0).wxFeeCents);
    }

    /** Gives the account two addresses of 张三 in the area: street 0号 (record 100) and street 1号 (record 101). */
    private static void addAddresses(BackendServer.Account a, String area, String street) {
        for (int i = 0; i < 2; i++) {
            BackendServer.Address d = new BackendServer.Address();
            d.recordId = 100 + i;
            d.name = "张三";
            d.phone = PHONE;
            d.area = area;
            d.address = street + i + "号";
            a.addresses.add(d);
        }
    }

    /** A finger pulling the list down from its top. */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // The y values are relative to the view; touch adds the view's window position. The finger
        // goes down 5 px below the top.
        touch(v, t, t, MotionEvent.ACTION_DOWN, x, 5);
        touch(v, t, t + 50, MotionEvent.ACTION_MOVE, x, 100);
        // All events share one down time, so they form a single gesture that drags 595 px downward
        // before lifting.
        touch(v, t, t + 100, MotionEvent.ACTION_MOVE, x, 600);
        touch(v, t, t + 150, MotionEvent.ACTION_UP, x, 600);
        settle();
    }

    /** Where a finger's scroll of the wheel ends: the value changes and the wheel's listener hears it. */
    private static void scrollTo(NumberPicker wheel, int value) throws Exception {
        // setValueInternal with notify set to true calls the wheel's change listener, which the
        // public setValue does not, so the dependent wheel updates as it would after a real
        // scroll.
        Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(wheel, value, true);
        settle();
    }
}
