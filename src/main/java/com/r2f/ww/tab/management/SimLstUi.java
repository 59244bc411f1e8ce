/*
 * Loads every order for AppEnu.roam2freeId on a background thread and shows them in a
 * pull-to-refresh list whose rows carry their order on the row button's tags. A tap on a pending
 * order (status 1001) asks for Alipay or WeChat Pay and copies that order's details into shared
 * payment fields, which the chosen pay path then reads. Alipay runs its blocking PayTask on a new
 * thread and posts the result back through a Handler. WeChat first asks the server for a prepay id
 * in the background, then sends a signed PayReq; its result returns through onDone, because
 * uiShowed registers this fragment with the main UI and onDestroy unregisters it. A successful
 * payment refreshes the home point and reloads the list.
 */
package com.r2f.ww.tab.management;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.r2f.ww.R;
import com.r2f.ww.alipay.PayResult;
import com.r2f.ww.alipay.PayUtils;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.OrderInfo;
import com.r2f.ww.obj.OrderResult;
import com.r2f.ww.obj.WxOrderResult;
import com.r2f.ww.util.CyptoUtils;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.NumUtil;
import com.r2f.ww.util.TimeUtil;
import com.r2f.ww.wxapi.WxUtils;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.user_order_lst)
public class SimLstUi extends Fragment implements BaseUi, View.OnClickListener,
                ActionResult {
        /**
         * Set in viewInited from the main UI; the adapter uses it to inflate each row.
         */
        private LayoutInflater inflater;
        @ViewById
        protected PullToRefreshListView datalst;
        @ViewById(R.id.lblEmpty_order)
        protected TextView lblEmpty;
        /**
         * The adapter reads this list directly. It is replaced only after a successful fetch, so a
         * failed fetch keeps the rows already shown.
         */
        private List<OrderInfo> datas = new ArrayList<>();
        private LstAdapter adapter;
        /**
         * Set before the background fetch starts and cleared on the UI thread in showData_ui, so
         * refreshes cannot overlap.
         */
        private boolean loading;
        /**
         * Does the same job for WeChat order creation; doPay_wx sets it and doPay_wx_res clears
         * it.
         */
        private boolean wxodring;
        private static final int SDK_PAY_FLAG = 1;
        /**
         * The doZhiFu dialog fills these fields before a pay path reads them: rmb holds the Alipay
         * amount as formatted yuan, rmb2 holds the WeChat amount in fen.
         */
        private String subject;
        private String descr;
        private String rmb;
        private String tradeNo;
        private String rmb2;

        private String titleName;

        public void setTitleName(String titleName) {
                this.titleName = titleName;

        }

        @Override
        public void uiShowed() {

                GuiUtil.mainUi.resetBtnSizes();
                GuiUtil.mainUi.setLeftBtn(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                GuiUtil.mainUi.popUi();
                        }
                });
                GuiUtil.mainUi.setRightBtn(null, 0, null);
                GuiUtil.setMainTitle("SIM历史订单");
                GuiUtil.mainUi.setWxActRes(this);

        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                // Clears the registration so later WeChat results no longer reach this fragment.
                GuiUtil.mainUi.setWxActRes(null);
        }

        @AfterViews
        protected void viewInited() {

                inflater = LayoutInflater.from(GuiUtil.mainUi);

                datalst.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                        @Override
                        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                                getData();
                        }
                });

                adapter = new LstAdapter();
                datalst.setAdapter(adapter);
                getData();

        }

        /**
         * Does nothing while a fetch is running; the HUD shown here is closed in showData_ui.
         */
        private void getData() {
                if (!loading) {
                        loading = true;
                        GuiUtil.showHud("加载中...");
                        getallData_bg();
                }

        }

        @Background
        protected void getallData_bg() {

                // This runs on a background thread, and the result is handed to the UI thread for
                // display.
                OrderResult cr = ApiCall.get_all_orders(AppEnu.roam2freeId);

                showData_ui(cr);
        }

        @UiThread
        protected void showData_ui(OrderResult cr) {
                // A resultCode of 0 means success. On any other code the current list stays, but
                // loading still ends, the HUD closes, the refresh spinner stops and the empty
                // label follows the current size.
                if (cr.resultCode == 0) {
                        datas.clear();
                        datas.addAll(cr.orders);
                }
                loading = false;
                GuiUtil.closeHud();
                if (datas.size() > 0)
                        lblEmpty.setVisibility(View.GONE);
                else
                        lblEmpty.setVisibility(View.VISIBLE);
                datalst.onRefreshComplete();
                datalst.getLoadingLayoutProxy().setLastUpdatedLabel(
                                "最后更新：" + TimeUtil.formatTime3());
                adapter.notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
                // Only row buttons use this listener. Their tags are set in getView, and only
                // status 1001 starts a payment.
                if (GuiUtil.mainUi.isFastDoubleClick())
                        return;
                if (v.getTag(R.id.tag_one) != null
                                && v.getTag(R.id.tag_one) instanceof OrderInfo) {
                        OrderInfo o = (OrderInfo) v.getTag(R.id.tag_one);
                        int tag = (Integer) v.getTag(R.id.tag_two);
                        // 1001: 待支付
                        if (tag == 1001) {
                                doZhiFu(o);
                        }
                }
        }

        public void doZhiFu(final OrderInfo o) {

                // A zero or negative amount never opens the payment dialog.
                if (o.rmb <= 0) {
                        GuiUtil.showToast("金额为0，无须支付！");
                        return;
                }

                String[] items = {"支付宝", "微信支付"};
                GuiUtil.showList("支付方式", items, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                System.out.println("选择了：" + which);
                                subject = "产品编号：" + o.goods_id;
                                descr = "订单信息中无";
                                tradeNo = o.orderId;

                                // The shared fields are set before either branch, so each pay path
                                // reads the tapped order. Index 0 is Alipay and 1 is WeChat. For
                                // WeChat, 12.5 yuan becomes Math.round(1250.0), which gives
                                // "1250".
                                if (which == 0) {
                                        rmb = NumUtil.numfmt2.format(o.rmb);
                                        doPay_zfb();

                                } else if (which == 1) {

                                        // 微信金额单位为分
                                        rmb2 = "" + Math.round(o.rmb * 100);

                                        doPay_wx();

                                }
                        }
                });

        }

        // 支付宝付款
        protected void doPay_zfb() {

                // payInfo is built on the calling thread from the shared fields and captured as
                // final by the runnable.
                final String payInfo = PayUtils.getPayInfo(subject, descr, rmb, tradeNo);

                Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                                PayTask alipay = new PayTask(GuiUtil.mainUi);
                                // PayTask.pay blocks until the payment flow ends, which is why it
                                // runs on its own thread.
                                String result = alipay.pay(payInfo);
                                System.out.println("zfb_reult:" + result);

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                // The handler was created with the fragment, so the result is
                                // processed on that handler's looper thread rather than the pay
                                // thread.
                                mHandler_zfb.sendMessage(msg);
                        }
                };

                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();

        }

        private Handler mHandler_zfb = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                        // Only SDK_PAY_FLAG messages are handled; any other message is ignored.
                        switch (msg.what) {
                                case SDK_PAY_FLAG:

                                        PayResult payResult = new PayResult((String) msg.obj);
                                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                                        payResult.getResult();

                                        String resultStatus = payResult.getResultStatus();

                                        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                                        if (TextUtils.equals(resultStatus, "9000")) {
                                                GuiUtil.showToast("支付成功");

                                                GuiUtil.mainUi.getHome().refreshPoint();
                                                // The list reloads so the paid order shows its new
                                                // status and its button becomes unclickable.
                                                getData();

                                        } else {
                                                // 判断resultStatus 为非“9000”则代表可能支付失败
                                                // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                                                if (TextUtils.equals(resultStatus, "8000")) {
                                                        GuiUtil.showToast("支付结果确认中");

                                                } else {
                                                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                                                        GuiUtil.showToast("支付结果:" + payResult.getMemo());

                                                }
                                        }
                                        break;
                                default:
                                        break;
                        }
                }
        };

        // 去支付-微信
        protected void doPay_wx() {
                // Stops a second server order from being created while one is still pending.
                if (!wxodring) {
                        wxodring = true;
                        GuiUtil.showHud("请等待...");
                        doPay_wx_bg();
                }
        }

        @Background
        protected void doPay_wx_bg() {

                String body = subject;
                String out_trade_no = tradeNo;
                String total_fee = rmb2; // 1分 ＝0.01元

                // 调用服务器Api 创建订单
                WxOrderResult cr = ApiCall.create_weixin_order(body, out_trade_no,
                                total_fee);
                doPay_wx_res(cr);

        }

        @UiThread
        protected void doPay_wx_res(WxOrderResult cr) {
                wxodring = false;
                GuiUtil.closeHud();
                // On failure the server's resultStr is shown and no request goes to WeChat.
                if (cr.resultCode != 0) {
                        GuiUtil.showToast(cr.resultStr);
                } else {

                        // 随机数字符串@return 32-bit for MD5
                        String timeStamp = System.currentTimeMillis() + "";
                        // The nonce is the MD5 of the millisecond timestamp string.
                        String nonceStr = CyptoUtils.getMD5Str(timeStamp);
                        String packageValue = "Sign=WXPay";

                        // 生成签名
                        Map<String, String> signParams = new HashMap<String, String>();
                        signParams.put("appid", "YOUR_WX_APP_ID");
                        signParams.put("noncestr", nonceStr);
                        signParams.put("package", packageValue);
                        signParams.put("partnerid", "YOUR_WX_PARTNER_ID");
                        signParams.put("timestamp", timeStamp);

                        signParams.put("prepayid", cr.prepay_id);
                        // The signature covers exactly the appid, noncestr, package, partnerid,
                        // timestamp and prepayid values that are copied into req below, so a
                        // change to any one of them must be made in both places.
                        String sign = WxUtils.createMd5Sign(signParams);

                        // 向微信app 发送支付请求
                        PayReq req = new PayReq();
                        req.appId = "YOUR_WX_APP_ID";
                        req.partnerId = "YOUR_WX_PARTNER_ID";
                        req.prepayId = cr.prepay_id;
                        req.nonceStr = nonceStr;
                        req.timeStamp = timeStamp;
                        req.packageValue = packageValue;
                        req.sign = sign;

                        // This call only sends the request; the payment outcome arrives later
                        // through onDone.
                        GuiUtil.mainUi.getWx_api().sendReq(req);
                }

        }

        // 微信支付回调
        @Override
        public void onDone(int idx, boolean ok, String str) {
                // 微信支付结果
                if (ok) {
                        GuiUtil.showToast("支付成功");
                        GuiUtil.mainUi.getHome().refreshPoint();
                        getData();

                } else {
                        GuiUtil.showToast("支付结果:" + str);
                }

        }

        class LstAdapter extends BaseAdapter {

                @Override
                public int getCount() {
                        return datas.size();
                }

                @Override
                public Object getItem(int position) {
                        return datas.get(position);
                }

                @Override
                public long getItemId(int position) {
                        // The item id is the order's goods_id, not its position.
                        return datas.get(position).goods_id;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                        ViewHolder vh;

                        // Uses the view-holder pattern: lookups and the click listener are set up
                        // only once, when a row is first created.
                        if (convertView == null) {
                                convertView = inflater.inflate(R.layout.user_order_lst_cell,
                                                parent, false);
                                vh = new ViewHolder();
                                convertView.setTag(vh);

                                vh.user_order_tv = (TextView) convertView
                                                .findViewById(R.id.user_order_tv);
                                vh.TextView01 = (TextView) convertView
                                                .findViewById(R.id.TextView01);
                                vh.lblPrice = (TextView) convertView.findViewById(R.id.lblPrice);
                                vh.lblTime1 = (TextView) convertView.findViewById(R.id.lblTime1);
                                vh.user_order_cell_RL = (RelativeLayout) convertView
                                                .findViewById(R.id.user_order_cell_RL);
                                vh.user_order_but = (Button) convertView
                                                .findViewById(R.id.user_order_but);
                                vh.user_order_but.setOnClickListener(SimLstUi.this);

                        } else {
                                vh = (ViewHolder) convertView.getTag();
                        }

                        OrderInfo o = datas.get(position);

                        String oStatus = "";
                        // Every branch sets background, text colour and clickability, because a
                        // recycled row may still carry another status's look. Any status other
                        // than 1001–1003 is shown as a payment timeout.
                        switch (o.orderStatus) {
                                case 1001:
                                        oStatus = "去支付";
                                        vh.user_order_but
                                                        .setBackgroundResource(R.drawable.round_rect_shape_blue2);
                                        vh.user_order_but.setClickable(true);

                                        vh.user_order_but.setTextColor(Color.WHITE);
                                        break;
                                case 1002:
                                        oStatus = "待发货";
                                        vh.user_order_but
                                                        .setBackgroundResource(R.drawable.round_rect_shape_gray4);
                                        vh.user_order_but.setTextColor(Color.GRAY);
                                        vh.user_order_but.setClickable(false);
                                        break;
                                case 1003:
                                        oStatus = "已发货";
                                        vh.user_order_but
                                                        .setBackgroundResource(R.drawable.round_rect_shape_gray4);
                                        vh.user_order_but.setTextColor(Color.GRAY);
                                        vh.user_order_but.setClickable(false);
                                        break;
                                default:
                                        oStatus = "支付超时";
                                        vh.user_order_but
                                                        .setBackgroundResource(R.drawable.round_rect_shape_gray4);
                                        vh.user_order_but.setTextColor(Color.GRAY);
                                        vh.user_order_but.setClickable(false);
                                        break;

                        }

                        vh.user_order_but.setText(oStatus);
                        // Both labels show orderId; only the prefix depends on deliveryType being
                        // 1.
                        if (o.deliveryType == 1)
                                vh.user_order_tv.setText("订单号：" + o.orderId);
                        else
                                vh.user_order_tv.setText("自提点：" + o.orderId);

                        vh.TextView01.setText("订购日期：" + o.createTime);
                        vh.lblPrice.setText("¥ " + NumUtil.numfmt.format(o.rmb));
                        vh.lblTime1.setText("收件人： " + o.name);

                        // These tags are overwritten on every bind, so a recycled button always
                        // points at its current order; onClick reads them back.
                        vh.user_order_but.setTag(R.id.tag_one, o);
                        vh.user_order_but.setTag(R.id.tag_two, o.orderStatus);

                        return convertView;
                }

                class ViewHolder {
                        TextView user_order_tv;
                        TextView TextView01;
                        TextView lblPrice;
                        TextView lblTime1;
                        RelativeLayout user_order_cell_RL;
                        Button user_order_but;

                }

        }

}
