/*
 * Robolectric tests of the purchase path: reaching a country's packages from a home flag, the
 * region picker or search, then paying by points, voucher, Alipay or WeChat and finding the order.
 * toPay drives the shared route from login to the pay screen and returns the stub account, whose
 * points, vouchers and topups each test checks after paying. The assertions fix the price rule:
 * ten points take one yuan off the ¥30 package, so 300 points make it free and 43 points leave
 * ¥25.70. PayTask.answerPaid chooses whether Alipay answers with a cancel or a success.
 */
package com.r2f.ww;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.r2f.ww.pick.ChangeListDialog;
import com.r2f.ww.tab.management.LoginUi;
import com.r2f.ww.tab.management.OrderListFragment;
import com.r2f.ww.tab.rateOfFlow.InternationalTrafficUi;
import com.r2f.ww.tab.rateOfFlow.PayFragment;
import com.r2f.ww.tab.rateOfFlow.PaySuccessFragment;
import com.r2f.ww.tab.rateOfFlow.ProductFragment;
import com.r2f.ww.tab.rateOfFlow.SearchUi;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bss.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying data packages: country, region or search, then packages, pay, orders. */
public class PackagesTest extends AppTest {

    @After
    public void unpaid() {
        // answerPaid is static, so a test that sets it true would make later tests' Alipay
        // payments succeed unless it is set back.
        PayTask.answerPaid = false;
    }

    @Test
    public void homeFlagOpensCountryPackagesOnceLoggedIn() throws Exception {
        start();
        // Before login a flag tap shows a toast and switches to the login screen.
        click(R.id.img_germany);
        assertEquals("必须先登录，才能操作！", ShadowToast.getTextOfLatestToast());
        assertTrue(currentFragment() instanceof LoginUi);
        login("13800000071");
        click(R.id.tab1_home);
        click(R.id.img_germany);
        // Both the fragment and a package row are awaited, since the list fills in after the
        // fragment appears.
        waitFor(() -> currentFragment() instanceof ProductFragment && shows("欧洲多国 1GB 7天"));
        assertEquals("德国", ((TextView) main.findViewById(R.id.lblTitle)).getText().toString());
        assertTrue(shows("德国  Germany") && shows("￥30"));
        assertEquals(4, ((ListView) view(R.id.datalst)).getAdapter().getCount());
    }

    @Test
    public void regionPickerEuropeSixthFlagIsItaly() throws Exception {
        start();
        login("13800000072");
        click(R.id.tab1_home);
        click(R.id.middle_all);
        waitFor(() -> currentFragment() instanceof InternationalTrafficUi);
        assertEquals("国际流量", ((TextView) main.findViewById(R.id.lblTitle)).getText().toString());
        // In the region picker international_LL2 shows a set of flags whose sixth image leads to
        // Italy, with the same Europe package.
        click(R.id.international_LL2);
        click(R.id.imageView6);
        waitFor(() -> currentFragment() instanceof ProductFragment && shows("欧洲多国 1GB 7天"));
        assertEquals("意大利", ((TextView) main.findViewById(R.id.lblTitle)).getText().toString());
    }

    @Test
    public void searchFindsCountryByName() throws Exception {
        start();
        login("13800000073");
        click(R.id.tab1_home);
        click(R.id.middle_all);
        click(R.id.search);
        waitFor(() -> currentFragment() instanceof SearchUi && shows("Japan"));
        ((EditText) view(R.id.search_et_input)).setText("日");
        // settle lets the one-character filter apply before checking that Japan remains and Korea
        // is gone.
        settle();
        assertTrue(shows("日本") && !shows("韩国"));
        tapRow(((PullToRefreshListView) view(R.id.datalst)).getRefreshableView(), "日本");
        waitFor(() -> currentFragment() instanceof ProductFragment && shows("亚洲多地 1GB 7天"));
        assertEquals("日本", ((TextView) main.findViewById(R.id.lblTitle)).getText().toString());
    }

    @Test
    public void pointsPurchaseCompletesAndShowsInOrders() throws Exception {
        BackendServer.Account a = toPay("13800000074", "欧洲多国 1GB 7天");
        // 300 points pay the whole ¥30, so the topup is PAID at once and the account falls from
        // 500 to 200 points.
        click(R.id.pay_img_true);
        assertTrue(shows("花费积点:300"));
        click(R.id.pay_confirm);
        waitFor(() -> currentFragment() instanceof PaySuccessFragment);
        assertEquals(1, a.topups.size());
        assertEquals(BackendServer.PAID, a.topups.get(0).status);
        assertEquals(200, a.points);
        click(R.id.btn_activate);
        // The topup id is awaited because only the server-made order can show it.
        waitFor(() -> currentFragment() instanceof OrderListFragment && shows(a.topups.get(0).topupId));
        assertEquals("我的订单", ((TextView) main.findViewById(R.id.lblTitle)).getText().toString());
        // The order shows ¥0.00 cash and offers activation.
        assertTrue(shows("欧洲多国 1GB 7天") && shows("点击激活") && shows("¥ 0.00"));
    }

    @Test
    public void pointsPurchaseRefusedForTooFewPoints() throws Exception {
        BackendServer.Account a = toPay("13800000075", "欧洲多国 1GB 7天");
        // Points are lowered after the pay screen loaded; the purchase must fail with a
        // too-few-points toast, stay on PayFragment, make no topup and keep the 10 points.
        a.points = 10;
        click(R.id.pay_img_true);
        click(R.id.pay_confirm);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("积点不足"));
        assertTrue(currentFragment() instanceof PayFragment);
        assertEquals(0, a.topups.size());
        assertEquals(10, a.points);
    }

    @Test
    public void alipayWithVoucherLeavesOrderUnpaid() throws Exception {
        BackendServer.Account a = toPay("13800000076", "欧洲多国 1GB 7天");
        click(R.id.pay_img_true);
        // The quantity plus button is refused for this package, being meant for per-day ones.
        click(R.id.pay_but_jia);
        assertEquals("只有包天套餐才可以选择数量", ShadowToast.getTextOfLatestToast());
        // pay_RL opens ChangeListDialog, and confirming it selects the new-user ¥10 voucher.
        click(R.id.pay_RL);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof ChangeListDialog);
        tap(dlg.findViewById(R.id.btn_myinfo_sure));
        assertTrue(shows("新用户10元优惠券") && shows("-￥10"));
        // With points off the price is ¥30 − ¥10 = ¥20.00, kept as 2000 cents with payment type 2,
        // while points stay at 500.
        click(R.id.pay_img_false);
        assertTrue(shows("¥ 20.00"));
        click(R.id.pay_confirm);
        // With answerPaid false Alipay answers a cancel; the topup stays UNPAID but holds the
        // chosen voucher's code.
        waitFor(() -> "支付结果:用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        BackendServer.Topup t = a.topups.get(0);
        assertEquals(BackendServer.UNPAID, t.status);
        assertEquals(2, t.paymentType);
        assertEquals(2000, t.rmbCents);
        assertEquals(500, a.points);
        assertEquals(t.voucherCode, a.vouchers.get(0).voucherCode);
        assertTrue(currentFragment() instanceof PayFragment);

        // The same screen confirmed again with answerPaid true succeeds and returns to
        // ProductFragment.
        PayTask.answerPaid = true;
        click(R.id.pay_img_false);
        click(R.id.pay_confirm);
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(currentFragment() instanceof ProductFragment);
    }

    @Test
    public void wechatAnswerReachesPayScreenUnpaid() throws Exception {
        ((Map<String, Object>) server.catalogue.get("newAccount")).put("points", 43L);
        BackendServer.Account a = toPay("13800000077", "欧洲多国 1GB 7天");
        click(R.id.pay_img_true);
        assertTrue(shows("¥ 25.70（花费积点:43）"));
        click(R.id.pay_weixin);
        click(R.id.pay_confirm);
        // WeChat's answer is an intent the app starts; newIntent hands it back to main as a new
        // intent.
        Intent answer = shadowOf(main).getNextStartedActivity();
        assertTrue(answer != null);
        controller.newIntent(answer);
        settle();
        assertEquals("支付结果:用户取消", ShadowToast.getTextOfLatestToast());
        assertEquals(BackendServer.UNPAID, a.topups.get(0).status);
        assertTrue(a.topups.get(0).prepayId != null);
        // WeChat is asked for the rest in whole cents.
        assertEquals(2570, a.topups.get(0).rmbCents);
        assertEquals(2570, a.topups.get(0).wxFeeCents);
    }

    @Test
    public void partPaidByPointsOrderOffersPaymentInOrders() throws Exception {
        ((Map<String, Object>) server.catalogue.get("newAccount")).put("points", 45L);
        BackendServer.Account a = toPay("13800000078", "欧洲多国 1GB 7天");
        click(R.id.pay_img_true);
        assertTrue(shows("¥ 25.50（花费积点:45）"));
        click(R.id.pay_confirm);
        waitFor(() -> "支付结果:用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, a.points);
        // The current tab's back stack is popped to its root before switching tab.
        while (main.backstacks.get(main.getCurrTab()).size() > 1)
            back();
        click(R.id.tab4_user);
        click(R.id.LL2);
        waitFor(() -> currentFragment() instanceof OrderListFragment && shows("点击支付"));
        assertTrue(shows(a.topups.get(0).topupId) && shows("¥ 25.50"));
        // Toasts are cleared so the wait below sees the order screen's payment result, not the
        // earlier toast with the same text.
        ShadowToast.reset();
        clickText(currentFragment().getView(), "点击支付");
        // 点击支付 opens an AlertDialog list; picking Alipay again gets a cancel, and the order stays
        // unpaid.
        tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "支付宝");
        waitFor(() -> "支付结果:用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(BackendServer.UNPAID, a.topups.get(0).status);
    }

    @Test
    public void sameNamedOfferPaysTheTappedOne() throws Exception {
        List<Map<String, Object>> offers = (List<Map<String, Object>>) server.catalogue.get("offers");
        // The twin copies the first offer with only id and price changed and goes last, so two
        // rows show the same name.
        Map<String, Object> twin = new HashMap<String, Object>(offers.get(0));
        twin.put("packageId", 199L);
        twin.put("price", 45L);
        offers.add(twin);
        toPay("13800000079", "欧洲多国 1GB 7天");
        // toPay taps the first view with the name in depth-first order; the pay screen must show
        // ¥30.00, not the twin's price.
        assertEquals("¥ 30.00", ((TextView) view(R.id.pay_price)).getText().toString());
    }

    /** Logs in, opens Germany's packages from the home flag, picks the package and opens the pay screen. */
    private BackendServer.Account toPay(String phone, String packageName) throws Exception {
        start();
        login(phone);
        click(R.id.tab1_home);
        click(R.id.img_germany);
        waitFor(() -> currentFragment() instanceof ProductFragment && shows(packageName));
        // The row tapped is the parent of the first TextView showing the name.
        tap((View) textView(currentFragment().getView(), packageName).getParent());
        click(R.id.product_buy);
        waitFor(() -> currentFragment() instanceof PayFragment);
        // settle lets pending work finish before the caller reads the pay screen.
        settle();
        return server.accountsByMobile.get(phone);
    }

    private static void tapRow(ListView lv, String text) {
        // Only rows now laid out as children are searched, so a row scrolled off screen is not
        // found and the AssertionError is thrown.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (textView(row, text) != null) {
                // getPositionForView turns the child into its adapter position, which counts
                // header views.
                tapRow(lv, lv.getPositionForView(row), false);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static TextView textView(View v, String text) {
        // Depth-first, pre-order search with exact text equality; the first match wins and null
        // means none.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = textView(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }
}
