/*
 * Drives the SIM shop against the in-process BackendServer: listing goods, ordering for pick-up or
 * delivery, vouchers, paying with points or WeChat, and paying again from the order history. Tests
 * change server data such as catalogue prices and addresses before the shop opens. They then read
 * the order the app created through order(), which waits for it. all() walks only the visible
 * views of the current fragment, so taps by index hit rows on screen.
 */
package com.r2f.ww;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.r2f.ww.pick.ChangeList1Dialog;
import com.r2f.ww.pick.ChangeListDialog;
import com.r2f.ww.pick.views.WheelView;
import com.r2f.ww.tab.management.AddrListFragment;
import com.r2f.ww.tab.management.SimLstUi;
import com.r2f.ww.tab.management.UserExtractUi;
import com.r2f.ww.tab.management.WebViewFragment;
import com.r2f.ww.tab.management.WhaleSimFragment;
import com.r2f.ww.tab.rateOfFlow.TopUpPayUi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bss.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SimShopTest extends AppTest {
    @Test
    public void shopListsSimGoodsAndOpensGoodsPage() throws Exception {
        // Tapping LLB2 with no goods picked is refused by toast. The first goods' icon opens a
        // WebView whose last loaded URL ends in the brand page path.
        openShop("13800000001");
        assertEquals("鲸鱼SIM卡", ((TextView) view(R.id.lblTitle)).getText().toString());
        assertTrue(here("鲸鱼欧洲卡") && here("¥ 39.00") && here("鲸鱼全球卡"));
        click(R.id.LLB2);
        assertEquals("请选择一个SIM卡！", ShadowToast.getTextOfLatestToast());
        tap(all(R.id.iv_goto).get(0));
        assertTrue(currentFragment() instanceof WebViewFragment);
        WebView web = currentFragment().getView().findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/r2f_bss/pages/brand1.html"));
    }

    @Test
    public void pickUpOrderCarriesTypedPhoneAndShowsInHistory() throws Exception {
        openShop("13800000002");
        // The second goods row is picked for pick-up. The phone field starts with the login phone,
        // and a seven-digit number is refused without leaving the screen.
        tap(all(R.id.whale_sim_RL1).get(1));
        click(R.id.LLB1);
        assertTrue(currentFragment() instanceof UserExtractUi);
        EditText phone = view(R.id.extract_tv_phone);
        assertEquals("13800000002", phone.getText().toString());
        phone.setText("1390000");
        click(R.id.extract_btn);
        assertEquals("请输入11位合法的手机号码！", ShadowToast.getTextOfLatestToast());
        assertTrue(currentFragment() instanceof UserExtractUi);
        phone.setText("13900000009");
        // Wheel index 2 of the pick-up list fills the address. The image dialog must close when
        // its content is tapped.
        click(R.id.extract_RL4);
        Dialog points = ShadowDialog.getLatestDialog();
        assertTrue(points instanceof ChangeList1Dialog);
        ((WheelView) points.findViewById(R.id.wv_list_data)).setCurrentItem(2);
        tap(points.findViewById(R.id.btn_myinfo_sure));
        assertEquals("示例市丙区示例路3号", ((TextView) view(R.id.extract_tv_address)).getText().toString());
        click(R.id.extract_image);
        Dialog photo = ShadowDialog.getLatestDialog();
        assertTrue(photo.isShowing());
        tap(((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0));
        assertFalse(photo.isShowing());
        click(R.id.extract_btn);
        assertTrue(currentFragment() instanceof TopUpPayUi);
        assertEquals("¥ 39.00", ((TextView) view(R.id.pay_price)).getText().toString());
        // One more unit doubles 39.00 to 78.00, which matches quantity 2 and rmbCents 7800.
        // deliveryType 2 marks pick-up, and the order is still UNPAID when it is stored.
        click(R.id.pay_but_jia);
        assertEquals("¥ 78.00", ((TextView) view(R.id.pay_price)).getText().toString());
        click(R.id.pay_confirm);
        BackendServer.Order o = order("13800000002");
        assertEquals(2, o.deliveryType);
        assertEquals("13900000009", o.phone);
        assertEquals("示例市丙区示例路3号", o.address);
        assertEquals("鲸鱼亚洲卡", o.name);
        assertEquals(2, o.quantity);
        assertEquals(7800, o.rmbCents);
        assertEquals(BackendServer.UNPAID, o.status);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付结果:"));

        history();
        assertTrue(here("自提点：" + o.orderId) && here("收件人： 鲸鱼亚洲卡") && here("¥ 78.00"));
        // In the history's pay dialog, item 1 is WeChat; choosing it must set the order's
        // prepayId, and back lands on the shop.
        tap(all(R.id.user_order_but).get(0));
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("微信支付", shadowOf(pay).getItems()[1]);
        shadowOf(pay).clickOnItem(1);
        waitFor(() -> o.prepayId != null);
        back();
        assertTrue(currentFragment() instanceof WhaleSimFragment);
    }

    @Test
    public void deliveryOrderCarriesAddressAndVoucher() throws Exception {
        openShop("13800000003");
        // The address is added straight to the server's account before the address list opens, so
        // the list can show it only by loading it from the server.
        BackendServer.Account a = server.accountsByMobile.get("13800000003");
        BackendServer.Address d = new BackendServer.Address();
        d.recordId = 77;
        d.name = "张三";
        d.area = "示例市甲区";
        d.address = "示例市甲区示例路9号";
        d.phone = "13700000007";
        a.addresses.add(d);
        tap(all(R.id.whale_sim_RL1).get(0));
        click(R.id.LLB2);
        assertTrue(currentFragment() instanceof AddrListFragment);
        waitFor(() -> here("示例市甲区示例路9号"));
        click(R.id.user_but_buy);
        assertEquals("请选择一个地址！", ShadowToast.getTextOfLatestToast());
        tap(all(R.id.radioButton1).get(0));
        click(R.id.user_but_buy);
        assertTrue(currentFragment() instanceof TopUpPayUi);
        // The 59.00 includes 10 yuan delivery. After the voucher is confirmed and pay_img_false is
        // tapped, the price must start with 49.00, stored as 4900 cents with that voucher's code
        // and deliveryType 1.
        assertEquals("¥ 59.00(快递费10元)", ((TextView) view(R.id.pay_price)).getText().toString());
        assertEquals("新用户10元优惠券", ((TextView) view(R.id.pay_tv_name1)).getText().toString());
        click(R.id.pay_RL);
        Dialog vouchers = ShadowDialog.getLatestDialog();
        assertTrue(vouchers instanceof ChangeListDialog);
        tap(vouchers.findViewById(R.id.btn_myinfo_sure));
        click(R.id.pay_img_false);
        assertTrue(((TextView) view(R.id.pay_price)).getText().toString().startsWith("¥ 49.00"));
        click(R.id.pay_weixin);
        click(R.id.pay_confirm);
        BackendServer.Order o = order("13800000003");
        assertEquals(1, o.deliveryType);
        assertEquals("张三", o.name);
        assertEquals("示例市甲区示例路9号", o.address);
        assertEquals("13700000007", o.phone);
        assertEquals(a.vouchers.get(0).voucherCode, o.voucherCode);
        assertEquals(4900, o.rmbCents);
        waitFor(() -> o.prepayId != null);

        history();
        assertTrue(here("订单号：" + o.orderId) && here("收件人： 张三") && here("¥ 49.00") && here("去支付"));
    }

    @Test
    public void pointsPayCompletesOrder() throws Exception {
        // 2.3 yuan is 229.99... cents in binary: its points come from the whole 230 cents.
        pickUpPay("13800000004", 2.3);
        // After pay_img_true, 2.3 yuan shows as 23 points and 0.0 to pay. The order is PAID at
        // once with 23 points and no voucher, and the account holds 477 points afterwards.
        click(R.id.pay_img_true);
        assertEquals("¥ 0.0（花费积点:23）", ((TextView) view(R.id.pay_price)).getText().toString());
        click(R.id.pay_confirm);
        BackendServer.Order o = order("13800000004");
        assertEquals(BackendServer.PAID, o.status);
        assertEquals(23, o.r2fPoint);
        assertEquals("13800000004", o.phone);
        assertNull(o.voucherCode);
        assertEquals(477, server.accountsByMobile.get("13800000004").points);
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()) && currentFragment() instanceof UserExtractUi);

        history();
        assertTrue(here("待发货"));
    }

    @Test
    public void quantityLeavesPointsAndWechatFeeIsOrderAmount() throws Exception {
        pickUpPay("13800000005", 9.9);
        // Raising the quantity after pay_img_true shows 19.80 in money and stores r2fPoint 0. The
        // WeChat fee sent equals the order's 1980 cents.
        click(R.id.pay_img_true);
        click(R.id.pay_but_jia);
        assertEquals("¥ 19.80", ((TextView) view(R.id.pay_price)).getText().toString());
        click(R.id.pay_weixin);
        click(R.id.pay_confirm);
        BackendServer.Order o = order("13800000005");
        assertEquals(0, o.r2fPoint);
        assertEquals(1980, o.rmbCents);
        waitFor(() -> o.prepayId != null);
        assertEquals(1980, o.wxFeeCents);

        // Paid again from the history: the amount is read as a decimal and asked in whole cents.
        o.wxFeeCents = 0;
        // wxFeeCents was cleared, so the wait below sees only the fee from this second request.
        history();
        assertTrue(here("¥ 19.80"));
        tap(all(R.id.user_order_but).get(0));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        waitFor(() -> o.wxFeeCents != 0);
        assertEquals(1980, o.wxFeeCents);
    }

    /** Logs in and opens the SIM shop from the account menu: LL1, then "没有". */
    private void openShop(String phone) throws Exception {
        start();
        login(phone);
        click(R.id.LL1);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "没有");
        // Exactly three visible goods rows are awaited, so the catalogue has loaded before any row
        // is tapped by index.
        waitFor(() -> currentFragment() instanceof WhaleSimFragment && all(R.id.whale_sim_RL1).size() == 3);
    }

    /** Prices the shop's second SIM, then logs in and opens its pay screen for pick-up. */
    private void pickUpPay(String phone, double price) throws Exception {
        ((Map<String, Object>) ((List<Object>) server.catalogue.get("products")).get(1)).put("shop_price", price);
        // The catalogue price above is set before openShop so the shop lists it; products index 1
        // is the row tapped at index 1. extract_btn is then pressed with the prefilled login
        // phone.
        openShop(phone);
        tap(all(R.id.whale_sim_RL1).get(1));
        click(R.id.LLB1);
        click(R.id.extract_btn);
    }

    /** Goes back to the shop and opens its order history. */
    private void history() {
        // Backs out from whatever screen the test is on, then opens the history and waits for at
        // least one order row.
        while (!(currentFragment() instanceof WhaleSimFragment))
            back();
        click(R.id.btnTitleRight);
        assertTrue(currentFragment() instanceof SimLstUi);
        assertEquals("SIM历史订单", ((TextView) view(R.id.lblTitle)).getText().toString());
        waitFor(() -> all(R.id.user_order_but).size() > 0);
    }

    /** The account's only goods order, once the server has it. */
    private BackendServer.Order order(String phone) {
        BackendServer.Account a = server.accountsByMobile.get(phone);
        // Waits for exactly one order, so a second order for the account keeps this wait from
        // passing.
        waitFor(() -> a.orders.size() == 1);
        return a.orders.get(0);
    }

    private boolean here(String text) {
        return shows(currentFragment().getView(), text);
    }

    /** The shown views with this id on the current screen, in order. */
    private List<View> all(int id) {
        List<View> found = new ArrayList<View>();
        collect(currentFragment().getView(), id, found);
        return found;
    }

    private static void collect(View v, int id, List<View> found) {
        // An invisible or gone view is skipped with its whole subtree. The walk is depth-first and
        // adds a parent before its children, so the result follows layout order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
    }
}
