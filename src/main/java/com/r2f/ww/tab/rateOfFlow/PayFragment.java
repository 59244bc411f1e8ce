/*
 * Shows the checkout for one top-up package and pays for it. The user can change the count, apply
 * a voucher or spend points, and choose Alipay or WeChat. freeWayChanged turns these choices into
 * the shared fields paymentType, r2fPoint, rmb, rmb2 and rmb_price, and the confirm click
 * recomputes them before doPay_bg sends them with a fresh tradeNo to ApiCall.topup. doPay_res then
 * finishes at once when no cash is due, or hands rmb to Alipay or rmb2 to WeChat, with results
 * returning through @UiThread methods or the two Handlers. setData1 and setData must be called
 * before the views are built and shown, because viewInited reads data1 and uiShowed reads data.
 */
package com.r2f.ww.tab.rateOfFlow;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.r2f.ww.R;
import com.r2f.ww.alipay.PayResult;
import com.r2f.ww.alipay.PayUtils;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.cell.PayWayCell;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.obj.RegionRcd;
import com.r2f.ww.obj.TopupRcd;
import com.r2f.ww.obj.Vouchers;
import com.r2f.ww.obj.VouchersResult;
import com.r2f.ww.obj.WxOrderResult;
import com.r2f.ww.pick.ChangeListDialog;
import com.r2f.ww.tab.management.OrderListFragment;
import com.r2f.ww.tab.management.OrderListFragment_;
import com.r2f.ww.util.CyptoUtils;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.NumUtil;
import com.r2f.ww.wxapi.WxUtils;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Implements ActionResult so that onDone can be called back once uiShowed registers this fragment
 * through setWxActRes.
 */
@EFragment(R.layout.pay)
public class PayFragment extends Fragment implements BaseUi, ActionResult {
    @ViewById
    protected TextView pay_tv_name;
    @ViewById
    protected TextView pay_price;
    @ViewById
    protected ImageView pay_img_true;
    @ViewById
    protected ImageView pay_img_false;
    @ViewById
    protected TextView pay_tv_name1;
    @ViewById
    protected TextView pay_tv_price1;
    @ViewById
    protected Button pay_confirm, pay_but_jia, pay_but_jian;
    @ViewById
    protected TextView pay_count;
    @ViewById
    protected PayWayCell pay_zhufubao;
    @ViewById
    protected PayWayCell pay_weixin;
    /**
     * Package being bought; its price, packageId, packageName and dataPackageType drive the
     * pricing and every API call here.
     */
    private TopupRcd data1;
    /**
     * Region of the package; only its countryChineseName is read, for the title.
     */
    private RegionRcd data;
    /**
     * Names of vouchers whose minimumPayRMB the current payPrice meets, filled by mUpdateResults
     * and handed to the voucher dialog.
     */
    private List<String> vouchersList = new ArrayList<>();
    /**
     * Receives the code of each voucher whose name goes into vouchersList.
     */
    private List<String> vouchersList1 = new ArrayList<>();
    /**
     * Vouchers last returned by get_valid_vouchers; replaced only from a Runnable posted to
     * cwjHandler.
     */
    private List<Vouchers> datas = new ArrayList<>();
    public static final String TAG = "PayFragment";
    /**
     * Set by doPay and cleared in doPay_res, so repeated taps start only one topup call at a time.
     */
    private boolean paying;
    /**
     * Same guard for the WeChat order call, cleared in doPay_wx_res.
     */
    private boolean wxodring;
    /**
     * Set by getData before the voucher fetch starts.
     */
    private boolean loading;
    /**
     * Made in doPay_bg and reused by doPay_zfb and doPay_wx_bg, so the topup record and the
     * third-party payment carry the same number.
     */
    private String tradeNo;
    /**
     * 1 selects Alipay and 2 selects WeChat, set by the payment-way clicks.
     */
    private int payType = 1;
    /**
     * Sent to topup: 1 when points cover the whole price, 3 when they cover part, 2 when no points
     * are used; set only by freeWayChanged.
     */
    private int paymentType = 2;
    /**
     * Cash still due, once as a yuan string (rmb, sent to topup and Alipay) and once as whole
     * cents (rmb2, sent to WeChat).
     */
    private String rmb, rmb2;
    /**
     * Cash due as a number; doPay_res treats zero or less as fully paid.
     */
    private double rmb_price;
    /**
     * Points to spend, sent to topup; freeWayChanged sets it to zero when points are off.
     */
    private int r2fPoint;
    private String voucherCode;
    /**
     * payPrice is data1.price times the count; vouchers_rmb and vouchers_discount keep the chosen
     * voucher's raw values.
     */
    private float payPrice, vouchers_rmb, vouchers_discount;
    /**
     * Amount the chosen voucher takes off, in yuan; discount vouchers are rounded to cents.
     */
    float vouchers_price = 0;
    private int valueType;
    /**
     * True while the points checkbox is on; turning points on clears the voucher choice and the
     * reverse.
     */
    private boolean isUsePoint;
    /**
     * Price after any voucher, floored at zero.
     */
    private float price_vo;

    @Override
    public void uiShowed() {
        GuiUtil.mainUi.resetBtnSizes();
        GuiUtil.mainUi.setLeftBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuiUtil.mainUi.popUi();
            }
        });
        GuiUtil.mainUi.setRightBtn(null,0,null);
        GuiUtil.setMainTitle(data.countryChineseName);
        GuiUtil.mainUi.setWxActRes(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the registration made in uiShowed once this fragment is destroyed.
        GuiUtil.mainUi.setWxActRes(null);
    }

    @AfterViews
    protected void viewInited() {
        LayoutInflater inflater = LayoutInflater.from(GuiUtil.mainUi);
        // Shows the user's point balance.
        pay_tv_name.setText(""+AppEnu.g_user.roam2freePoint);
        double d = AppEnu.r2fPointRMBValue * AppEnu.g_user.roam2freePoint;
        // Starts from the unit price; the freeWayChanged call below replaces the label with count
        // times price.
        payPrice = data1.price;
        pay_price.setText("¥ " + payPrice);
        pay_zhufubao.setImgId(R.drawable.zhifubao);
        pay_weixin.setImgId(R.drawable.weixin);
        // Alipay starts checked to match the default payType of 1.
        pay_zhufubao.showChk(true);
        getData();
        freeWayChanged();

    }

    private void freeWayChanged(){
        int count = Integer.parseInt(pay_count.getText().toString().trim());

        // Points path: money is the balance in yuan. For example, payPrice 30 with a balance worth
        // 12.5 takes the else branch: every point is spent, rmb is numfmt of 17.5, rmb2 is "1750"
        // and rmb_price is 17.5.
        if ( isUsePoint)
        {
            double money = AppEnu.r2fPointRMBValue * AppEnu.g_user.roam2freePoint;
            if(money >=payPrice){
                // Points cover everything, so j_vj becomes 2, only the points
                // NumUtil.getPricePoint gives for payPrice are spent, and no cash is due.
                j_vj = 2;
                paymentType = 1;
                r2fPoint =  NumUtil.getPricePoint(payPrice);
                rmb = "0";
                rmb2 = "0";
                rmb_price = 0;
                pay_price.setText("¥ " + 0.0+"（花费积点:"+r2fPoint+"）");
            }else {
                j_vj=3;

                pay_price.setText("¥ " + NumUtil.numfmt.format(payPrice - money)+"（花费积点:"+AppEnu.g_user.roam2freePoint+"）");
                paymentType = 3;
                r2fPoint = AppEnu.g_user.roam2freePoint;
                rmb = NumUtil.numfmt.format(payPrice - money);
                // Rounds to whole cents so that a float such as 17.4999 still gives "1750".
                rmb2 = ""+Math.round((payPrice - money)*100);
                rmb_price = payPrice - money;
            }
        }
        else {
            // With j_vj 0 the price is rebuilt from count; otherwise the voucher amount comes off
            // payPrice. For example, payPrice 20 with a 25 voucher gives 0, not -5.
            if(j_vj == 0) {
                price_vo = count * data1.price;
            }else {
                price_vo = payPrice - vouchers_price;
                if(price_vo<0){
                    price_vo = 0;
                }
            }
            pay_price.setText("¥ " + NumUtil.numfmt.format(price_vo));
            paymentType = 2;
            r2fPoint = 0;
            rmb = NumUtil.numfmt.format(price_vo);
            rmb2 = ""+Math.round(price_vo*100);
            rmb_price = price_vo;
        }
    }


    /**
     * Starts the voucher fetch unless loading is already set; the hud stays up until getData_bg
     * closes it.
     */
    private void getData() {
        if (!loading) {
            loading = true;
            GuiUtil.showHud("加载中...");
            getData_bg();
        }
    }
    @Background
    protected void getData_bg() {
        // Asks the server for the vouchers valid for a topup of this packageId.
        final VouchersResult vCR = ApiCall.get_valid_vouchers( AppEnu.roam2freeId, "topup",0, data1.packageId);

        // The list changes on the UI thread, before mUpdateResults reads it there.
        if (vCR.resultCode == 0) {
            cwjHandler.post(new Runnable() {
                public void run() {
                    datas.clear();
                    datas.addAll(vCR.vouchers);
                }
            });
        }
        // Posted even when the call fails, so the list is then rebuilt from whatever datas already
        // held.
        cwjHandler.post(mUpdateResults);
        GuiUtil.closeHud();
    }

    /**
     * Runnables posted here run one after another in posting order, which keeps the datas swap
     * ahead of mUpdateResults.
     */
    final Handler cwjHandler = new Handler();

    /**
     * Rebuilds the dialog list from vouchers whose minimumPayRMB payPrice meets; all three
     * branches apply that same test. It then pre-fills the first voucher in datas.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run(){
            vouchersList.clear();
            for(Vouchers v : datas){
                if(v.valueType == 1 && payPrice >= v.minimumPayRMB){
                    vouchersList.add(v.voucherName);
                    vouchersList1.add(v.voucherCode);
                }else if(v.valueType == 2 && payPrice >= v.minimumPayRMB){
                    vouchersList.add(v.voucherName);
                    vouchersList1.add(v.voucherCode);
                }else if(payPrice >= v.minimumPayRMB){
                    vouchersList.add(v.voucherName);
                    vouchersList1.add(v.voucherCode);
                }
            }
            // Shows the first voucher and stores its reduction without touching j_vj, so the price
            // only drops once the voucher checkbox sets j_vj to 1.
            if (!datas.isEmpty()) {
                Vouchers vou = datas.get(0);
                voucherCode = vou.voucherCode;
                pay_tv_name1.setText(vou.voucherName);
                if(vou.valueType == 1){
                    vouchers_price = vou.rmb;
                    pay_tv_price1.setText("-￥"+vou.rmb);
                }else if(vou.valueType ==2){
                    // Discount vouchers take off payPrice times (1 - discount). For example,
                    // payPrice 50 with discount 0.85 gives 7.5, shown as -￥7.5.
                    float p = payPrice-vou.discount*payPrice;
                    vouchers_price = Math.round(p*100)/100f;
                    pay_tv_price1.setText("-￥"+vouchers_price);
                }

            }
        }
    };

    /**
     * Opens the search screen on top of this one.
     */
    public void dosearch() {
        SearchUi ui = new SearchUi_();
        GuiUtil.mainUi.pushUi(ui);
    }

    /**
     * Starts a new voucher fetch, then works with datas as it stands at that moment: a toast when
     * it is empty, otherwise a dialog with the names and the full vouchers.
     */
    private void selectVouchers() {
        getData_bg();
        if(datas.size()==0 ){
            GuiUtil.showToast("您已经没有优惠券了");
        }else{
            ChangeListDialog dlg = new ChangeListDialog(GuiUtil.mainUi);
            dlg.setDatas(vouchersList);
            dlg.setVouchers(datas);
            dlg.setTitle("可用优惠券");
            dlg.show();
            dlg.setDataListener(new ChangeListDialog.OnDataListener() {
                @Override
                public void onClick(int idx, String str, String code) {
                    pay_tv_name1.setText(str);
                    for(Vouchers v :datas) {
                        if(v.voucherCode.equals(code)) {
                            if(v.valueType == 1) {
                                vouchers_price = v.rmb;
                                pay_tv_price1.setText("-￥"+v.rmb);
                            }else if(v.valueType ==2) {
                                float p = payPrice-v.discount*payPrice;
                                vouchers_price = Math.round(p*100)/100f;
                                pay_tv_price1.setText("-￥"+vouchers_price);
                            }
                            voucherCode = v.voucherCode;
                            valueType = v.valueType;
                            vouchers_rmb = v.rmb;
                            vouchers_discount = v.discount;
                        }
                        freeWayChanged();
                    }

                }
            });
        }

    }

    @Click({R.id.pay_but_jian, R.id.pay_but_jia, R.id.pay_RL, R.id.pay_img_true, R.id.pay_img_false, R.id.pay_zhufubao, R.id.pay_weixin, R.id.pay_confirm})
    public void onDoClick(View v) {
        int count = Integer.parseInt(pay_count.getText().toString());
        switch (v.getId()) {
            case R.id.pay_but_jian:
                count = Integer.parseInt(pay_count.getText().toString());
                // Only dataPackageType 2 lets the count change, and minus stops at 1.
                if(data1.dataPackageType == 2){
                    if (count > 1){
                        pay_count.setText("" + (count - 1));
                    }
                }else{
                    GuiUtil.showToast("只有包天套餐才可以选择数量");
                }
                count = Integer.parseInt(pay_count.getText().toString());
                // Changing the count resets the points and voucher choices, since they were based
                // on the old payPrice. The label shows the plain total (price 10, count 3 gives
                // 30), and the shared fields wait for freeWayChanged on confirm.
                payPrice = data1.price * count;
                pay_img_true.setImageResource(R.drawable.right02);
                pay_img_false.setImageResource(R.drawable.right02);
                boolean_img = false;
                boolean_img1 = false;
                isUsePoint = false;
                j_vj = 0;
                pay_price.setText("¥ " + payPrice);
                break;
            case R.id.pay_but_jia:
                count = Integer.parseInt(pay_count.getText().toString());
                if(data1.dataPackageType == 2){
                    pay_count.setText("" + (count + 1));
                }else{
                    GuiUtil.showToast("只有包天套餐才可以选择数量");
                }
                count = Integer.parseInt(pay_count.getText().toString());
                payPrice = data1.price * count;
                pay_img_true.setImageResource(R.drawable.right02);
                pay_img_false.setImageResource(R.drawable.right02);
                boolean_img = false;
                boolean_img1 = false;
                isUsePoint = false;
                j_vj = 0;
                pay_price.setText("¥ " + payPrice);
                break;
            case R.id.pay_RL:
                selectVouchers();
                break;
            // Points toggle; turning it on clears the voucher checkbox and lets freeWayChanged
            // pick j_vj 2 or 3.
            case R.id.pay_img_true:
                if (boolean_img == false) {
                    pay_img_true.setImageResource(R.drawable.right);
                    pay_img_false.setImageResource(R.drawable.right02);
                    boolean_img = true;
                    boolean_img1 = false;
                    isUsePoint = true;
                    j_vj = 2;
                    freeWayChanged();
               }else {
                    isUsePoint = false;
                    pay_img_true.setImageResource(R.drawable.right02);
                    boolean_img = false;
                    j_vj = 0;
                    freeWayChanged();
                    pay_price.setText("¥ " + payPrice);
                }
                break;
            // Voucher toggle; j_vj 1 makes freeWayChanged subtract vouchers_price and makes
            // doPay_bg send voucherCode.
            case R.id.pay_img_false:
                if (boolean_img1 == false) {
                    pay_img_false.setImageResource(R.drawable.right);
                    pay_img_true.setImageResource(R.drawable.right02);
                    boolean_img1 = true;
                    boolean_img = false;
                    isUsePoint = false;
                    j_vj = 1;
                    freeWayChanged();
                }else {
                    j_vj = 0;
                    pay_img_false.setImageResource(R.drawable.right02);
                    boolean_img1 = false;
                    pay_price.setText("¥ " + payPrice);
                }
                break;
            case R.id.pay_zhufubao:
                pay_zhufubao.showChk(true);
                pay_weixin.showChk(false);
                payType = 1;
                break;
            case R.id.pay_weixin:
                pay_zhufubao.showChk(false);
                pay_weixin.showChk(true);
                payType = 2;
                break;
            case R.id.pay_confirm:
                // Confirm recomputes the fields first so the payment matches the latest choices;
                // nothing happens when isFastDoubleClick returns true.
                if(!GuiUtil.mainUi.isFastDoubleClick()){
                    freeWayChanged();
                    doPay();
                }
                break;
        }
    }

    protected void doPay() {
        // For WeChat, returns with a toast when the installed app reports a support level below
        // the threshold; the paying flag then admits one call.
        if (payType == 2) {
            // minimum WeChat API level that supports payment
            boolean bl = (GuiUtil.mainUi.getWx_api().getWXAppSupportAPI() >= 570425345);
            if (!bl) {
                GuiUtil.showToast("请安装较新版本的微信才能继续支付！");
                return;
            }
        }
        if (!paying) {
            paying = true;
            GuiUtil.showHud("请等待...");
            doPay_bg();
        }
    }

    @Background
    protected void doPay_bg() {
        // Each attempt gets a fresh trade number; voucherCode is sent only when j_vj is 1, and
        // points and rmb come from the last freeWayChanged.
        tradeNo = PayUtils.getOutTradeNo(1);
        int count = Integer.parseInt(pay_count.getText().toString());
        CallResult cr = ApiCall.topup(AppEnu.roam2freeId,0,null,null,data1.packageId,paymentType,r2fPoint,rmb,tradeNo,3,null,count,j_vj == 1 ? voucherCode : null);
        doPay_res(cr);
    }

    @UiThread
    protected void doPay_res(CallResult cr) {
        paying = false;
        GuiUtil.closeHud();
        if (cr.resultCode != 0) {
            GuiUtil.showToast(cr.resultStr);
        } else {
            // Zero or less means points or a voucher covered everything, so no third-party step is
            // needed and the success screen opens.
            if(rmb_price<=0){
                GuiUtil.showToast("支付成功");
                GuiUtil.mainUi.getHome().refreshPoint();
                GuiUtil.mainUi.pushUi(new PaySuccessFragment());
            }else if (payType == 1) {
                doPay_zfb();
            } else if (payType == 2) {
                doPay_wx();
            }
        }
    }

    public void doOrderList(String titleName) {
        OrderListFragment ui = new OrderListFragment_();
        ui.setTitleName(titleName);
        GuiUtil.mainUi.pushUi(ui);
    }

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Receives the Alipay result string from the pay thread and handles it on the thread that
     * built this Handler; on success it refreshes points and pops this screen.
     */
    private Handler mHandler_zfb = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        GuiUtil.showToast("支付成功");
                        GuiUtil.mainUi.getHome().refreshPoint();
                        GuiUtil.mainUi.popUi();

                    } else {
                        // "8000"代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            GuiUtil.showToast("支付结果确认中");
                        } else {
                            // Any other status shows the memo from PayResult.
                            GuiUtil.showToast("支付结果:"+payResult.getMemo());
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * PayTask.pay waits for the user to finish in Alipay, so it runs on its own thread and returns
     * the result as an SDK_PAY_FLAG message.
     */
    protected void doPay_zfb() {
        String subject = data1.packageName;
        String body = data1.packageName+"(" + Integer.parseInt(pay_count.getText().toString()) + "个)";
        // Alipay takes the amount in yuan, so the rmb string is passed.
        String price = rmb;
        Log.d("payInfo", subject+"\n" + body+"\n"+ price+"\n" + tradeNo);
        final String payInfo = PayUtils.getPayInfo(subject, body, price, tradeNo);
        Log.d(TAG, payInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(GuiUtil.mainUi);
                String result = alipay.pay(payInfo);
                System.out.println("zfb_reult:" + result);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler_zfb.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Guards the WeChat order call the same way paying guards topup.
     */
    protected void doPay_wx() {
        if (!wxodring) {
            wxodring = true;
            GuiUtil.showHud("请等待...");
            doPay_wx_bg();
        }
    }

    @Background
    protected void doPay_wx_bg() {
        String body = data1.packageName+"(" + Integer.parseInt(pay_count.getText().toString()) + "个)";
        String out_trade_no = tradeNo;
        // The WeChat order takes the fee in cents, hence rmb2.
        String total_fee = rmb2;
        WxOrderResult cr = ApiCall.create_weixin_order(body, out_trade_no, total_fee);
        Log.d(TAG, cr.prepay_id);
        doPay_wx_res(cr);
    }

    @UiThread
    protected void doPay_wx_res(WxOrderResult cr) {
        wxodring = false;
        GuiUtil.closeHud();
        if (cr.resultCode != 0) {
            GuiUtil.showToast(cr.resultStr);
        } else {
            {
                String timeStamp = "" + System.currentTimeMillis();
                String nonceStr = CyptoUtils.getMD5Str(timeStamp);
                String packageValue = "Sign=WXPay";

                Map<String, String> signParams = new HashMap<String, String>();
                signParams.put("appid", "YOUR_WX_APP_ID");
                signParams.put("noncestr", nonceStr);
                signParams.put("package", packageValue);
                signParams.put("partnerid", "YOUR_WX_PARTNER_ID");
                signParams.put("timestamp", timeStamp);
                signParams.put("prepayid", cr.prepay_id);
                String sign = WxUtils.createMd5Sign(signParams);
                PayReq req = new PayReq();
                req.appId = "YOUR_WX_APP_ID";
                req.partnerId = "YOUR_WX_PARTNER_ID";
                req.prepayId = cr.prepay_id;
                req.nonceStr = nonceStr;
                req.timeStamp = timeStamp;
                req.packageValue = packageValue;
                req.sign = sign;

                GuiUtil.mainUi.getWx_api().sendReq(req);

            }

        }
    }

    /**
     * Must be called before the views are built, since viewInited reads data1.price.
     */
    public void setData1(TopupRcd data1) {
        this.data1 = data1;
    }

    /**
     * Checkbox state for points (boolean_img) and for the voucher (boolean_img1); onDoClick keeps
     * at most one of them true.
     */
    boolean boolean_img = false;
    boolean boolean_img1 = false;
    /**
     * 0 for no reduction, 1 for a voucher, 2 when points cover all of it, 3 when points cover
     * part.
     */
    int j_vj = 0;

    public void setData(RegionRcd data) {
        this.data = data;
    }

    @Override
    public void onDone(int idx, boolean ok, String str) {
        if (ok) {
            GuiUtil.showToast("支付成功");
            GuiUtil.mainUi.getHome().refreshPoint();
            doOrderList("我的订单");
        } else {
            GuiUtil.showToast("支付结果:" + str);
        }
    }
}
