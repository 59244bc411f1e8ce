/*
 * Lists the user's top-up orders in a pull-to-refresh list, where each row's button continues that
 * order by its status. getData starts getallData_bg in the background, then showData_ui on the UI
 * thread replaces tDatas and notifies LstAdapter. The adapter turns each record's status into a
 * button label and a needpay code, both stored as view tags. onClick reads those tags and sends
 * the user to payment, the recharge screen or the binding screen. Payment choices go either to
 * Alipay, run on its own thread with the result posted to mHandler_zfb, or to WeChat, whose result
 * arrives later through onDone. Both success paths reload the list.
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
import com.r2f.ww.obj.Package_;
import com.r2f.ww.obj.ToprcdResult;
import com.r2f.ww.obj.TopupRcd;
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
public class OrderLstUi extends Fragment implements BaseUi, View.OnClickListener,
        ActionResult {

    // ---------------------- 防止双击 ----------------------

    private static long lastClickTime;

    /**
     * The same 800 ms guard as the activity list, but with a separate static timestamp shared by
     * all order lists.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    // ---------------------- 定义变量 ----------------------

    private LayoutInflater inflater;
    @ViewById(R.id.lblEmpty_order)
    protected TextView lblEmpty;
    @ViewById
    protected PullToRefreshListView datalst;
    private boolean loading;
    /**
     * Backing list for LstAdapter. The refresh listener and showData_ui both change it on the UI
     * thread.
     */
    private List<TopupRcd> tDatas = new ArrayList<TopupRcd>();
    private LstAdapter adapter;
    /**
     * Copied from the chosen order for the WeChat order body.
     */
    public int packageCount;
    public static List<Package_> datas = new ArrayList<Package_>();

    // ---------------------- 生命周期函数 ----------------------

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

        GuiUtil.setMainTitle("我的订单");
        // Registers this fragment to receive WeChat payment results in onDone. onDestroy removes
        // it again.
        GuiUtil.mainUi.setWxActRes(this);
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        GuiUtil.mainUi.setWxActRes(null);
    }

    @AfterViews
    protected void viewInited() {
        inflater = LayoutInflater.from(GuiUtil.mainUi);

        // The refresh empties the list and notifies the adapter before fetching, so old rows
        // vanish while loading. The adapter is set just below, before any pull can happen.
        datalst.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                tDatas.clear();
                adapter.notifyDataSetChanged();
                getData();
            }
        });
        adapter = new LstAdapter();
        datalst.setAdapter(adapter);
        getData();
    }

    // ---------------------- 数据处理 ----------------------
    private void getData() {
        // Pulls and payment successes both come through here, and a call made while a fetch is
        // running is dropped.
        if (loading) {
            return;
        }
        loading = true;
        GuiUtil.showHud("加载中...");
        getallData_bg();
    }

    @Background
    protected void getallData_bg() {
        // Fetches every record for AppEnu.roam2freeId off the UI thread and hands the result to
        // the UI thread.
        ToprcdResult cr = ApiCall.get_all_topup_records(AppEnu.roam2freeId);
        showData_ui(cr);
    }

    @UiThread
    protected void showData_ui(ToprcdResult cr) {
        // On failure the old records stay, but the empty label, indicator and adapter are still
        // updated below.
        if (cr.resultCode == 0) {
            tDatas.clear();
            tDatas.addAll(cr.topupRecords);
        }
        loading = false;
        GuiUtil.closeHud();
        // The empty label is visible exactly when there are no records.
        if (tDatas.size() > 0) {
            lblEmpty.setVisibility(View.GONE);
        } else {
            lblEmpty.setVisibility(View.VISIBLE);
        }
        datalst.onRefreshComplete();
        datalst.getLoadingLayoutProxy().setLastUpdatedLabel(
                "最后更新：" + TimeUtil.formatTime3());
        adapter.notifyDataSetChanged();
    }

    // ---------------------- 事件处理 ----------------------

    @Override
    public void onClick(View v) {
        // The double-tap check comes first, so even clicks ignored below use up the 800 ms window.
        if (isFastDoubleClick()) {
            return;
        }
        // Only buttons tagged by getView with a TopupRcd are handled.
        if (v.getTag(R.id.tag_one) == null) {
            return;
        }
        if (!(v.getTag(R.id.tag_one) instanceof TopupRcd)) {
            return;
        }
        TopupRcd o = (TopupRcd) v.getTag(R.id.tag_one);
        // tag_two holds the needpay code set with tag_one in getView. The unboxing needs it to be
        // present.
        int needpay = ((Integer) v.getTag(R.id.tag_two)).intValue();

        // needpay 1 opens the recharge screen, 2 opens the payment choice and 0 opens the binding
        // screen. Expired rows also carry 0, but their button is set not clickable.
        if (needpay == 1) {
            doNeedpay(o.iccid, o.packageName);
        }
        if (needpay == 2) {
            doZhiFu(o);
        }
        if(needpay==0){
            doAction(o.topupId);
        }

    }

    /**
     * Opens the top-up screen for this card, passing the package name as the brand name.
     */
    private void doNeedpay(String iccid, String packageName) {
        CardTopupUi ui = new CardTopupUi_();
        ui.setIccid(iccid);
        ui.setBrandName(packageName);
        GuiUtil.mainUi.pushUi(ui);
    }

    private void doAction(String topupId) {
        BindingSetUi ui = new BindingSetUi_();
        ui.setData(topupId);
        GuiUtil.mainUi.pushUi(ui);
    }

    // -------------------支付处理--------------------

    public void doZhiFu(final TopupRcd o) {
        // A zero or negative amount stops with a toast before the payment dialog opens.
        if (o.rmb <= 0) {
            GuiUtil.showToast("金额为0，无须支付！");
            return;
        }
        String[] items = new String[] { "支付宝", "微信支付" };
        // which follows items: 0 is Alipay and 1 is WeChat. Subject, descr and tradeNo are filled
        // for either choice and read later by the payment methods.
        GuiUtil.showList("支付方式", items, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println("选择了：" + which);
                subject = "" + o.packageName;
                descr = "订单信息中无";
                tradeNo = o.topupId;

                if (which == 0) {
                    // Alipay gets a formatted decimal string. WeChat gets whole hundredths: rmb
                    // 12.5 gives Math.round(1250.0), which is "1250".
                    rmb = NumUtil.numfmt2.format(o.rmb);
                    doPay_zfb();
                } else if (which == 1) {
                    rmb2 = "" + Math.round(o.rmb * 100);
                    packageCount = o.packageCount;
                    doPay_wx();
                }
            }
        });
    }

    // ---------------------- 支付宝处理 ----------------------

    private String tradeNo;
    /**
     * Order fields written by the payment dialog and read by both payment paths. They always
     * describe the order chosen most recently.
     */
    private String subject;
    private String descr;
    private String rmb;
    private String rmb2;

    /**
     * The what code used to mark Alipay result messages for mHandler_zfb.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment. That is where it shows toasts and calls getData.
     */
    private Handler mHandler_zfb = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Parses the raw result string that the pay thread posted. The status is then
                    // compared as a string.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // “9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        GuiUtil.showToast("支付成功");
                        // On success the home screen indicator is refreshed and the list is
                        // reloaded, so the paid order shows its new status.
                        GuiUtil.mainUi.getHome().refreshPoint();
                        getData();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            GuiUtil.showToast("支付结果确认中");
                        } else {
                            // 其他值视为支付失败
                            GuiUtil.showToast("支付结果:"
                                    + payResult.getMemo());
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    protected void doPay_zfb() {
        // payInfo is built on the calling thread before the pay thread starts, so a later dialog
        // choice cannot change this payment.
        final String payInfo = PayUtils.getPayInfo(subject, descr, rmb,
                tradeNo);

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(GuiUtil.mainUi);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);
                System.out.println("zfb_reult:" + result);
                // PayTask.pay blocks on this worker thread, so its result is posted to the handler
                // and not used here.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler_zfb.sendMessage(msg);
            }
        };

        // 在后台线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    // ---------------------- 微信支付处理 ----------------------

    protected void doPay_wx() {
        // Set here and cleared in doPay_wx_res, so only one WeChat order request runs at a time.
        if (wxodring) {
            return;
        }
        wxodring = true;
        GuiUtil.showHud("请等待...");
        doPay_wx_bg();
    }

    @SuppressWarnings("unused")
    @Background
    protected void doPay_wx_bg() {
        // With subject "Pack" and packageCount 3, the body is "Pack(3个)".
        String body = subject + "(" + packageCount + "个)";
        String out_trade_no = tradeNo;
        String total_fee = rmb2;

        // Asks the server for a prepay order. The trade number is the topupId and total_fee is in
        // hundredths.
        WxOrderResult cr = ApiCall.create_weixin_order(body, out_trade_no,
                total_fee);
        doPay_wx_res(cr);
    }

    @SuppressWarnings("unused")
    @UiThread
    protected void doPay_wx_res(WxOrderResult cr) {
        // Cleared before the result is checked, so a failed request can be tried again.
        wxodring = false;
        GuiUtil.closeHud();
        if (cr.resultCode != 0) {
            GuiUtil.showMsg("操作失败", "失败原因：" + cr.resultStr);
            return;
        }

        // The millisecond timestamp string also gives the nonce through its MD5 hash.
        String timeStamp = "" + System.currentTimeMillis();
        String nonceStr = CyptoUtils.getMD5Str(timeStamp);
        String packageValue = "Sign=WXPay";
        // These keys and values must match the PayReq fields set below, because the signature is
        // computed over this map.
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

        // Hands the request to the WeChat app. The outcome reaches onDone later, through the
        // registration made in uiShowed.
        GuiUtil.mainUi.getWx_api().sendReq(req);
    }

    @Override
    public void onDone(int idx, boolean ok, String str) {
        // Handles success the same way as Alipay. idx is not read.
        if (ok) {
            GuiUtil.showToast("支付成功");
            GuiUtil.mainUi.getHome().refreshPoint();
            getData();
        } else {
            GuiUtil.showToast("支付结果:" + str);
        }
    }

    // ---------------------- 列表适配器及单元 ----------------------
    private boolean wxodring;

    /**
     * Reads tDatas directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    class LstAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return tDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the record's packageId, not its position.
            return tDatas.get(position).packageId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // A view is inflated only when none is recycled. The click listener is attached once
            // per inflated view, and the tags are refreshed on every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.user_order_lst_cell,
                        parent, false);
                vh = new ViewHolder();
                convertView.setTag(vh);

                vh.user_order_tv = (TextView) convertView.findViewById(R.id.user_order_tv);
                vh.TextView01 = (TextView) convertView.findViewById(R.id.TextView01);
                vh.lblPrice = (TextView) convertView.findViewById(R.id.lblPrice);
                vh.lblTime1 = (TextView) convertView.findViewById(R.id.lblTime1);
                vh.user_order_but = (Button) convertView.findViewById(R.id.user_order_but);
                vh.user_order_but.setOnClickListener(OrderLstUi.this);

            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            TopupRcd o = tDatas.get(position);

            int status = 4;
            int needpay = 0;
            // 1001 becomes pay (needpay 2). 1002 becomes activate (0). 1003 shows a traffic-query
            // label but sends needpay 1, the recharge screen. Any other code is expired.
            switch (o.status) {
                case 1001:
                    status = 1;// 点击支付
                    needpay = 2;
                    break;
                case 1002:
                    status = 2;// 点击激活
                    needpay = 0;
                    break;
                case 1003:
                    status = 3;// 点击充值
                    needpay = 1;
                    break;
                default:
                    status = 4;// 已过期
                    needpay = 0;
                    break;
            }

            // Every branch sets the background, colour, clickable state and text, because a
            // recycled row keeps whatever the previous record left.
            if (status == 2) {
                vh.user_order_but.setBackgroundResource(R.drawable.round_rect_shape_blue2);
                vh.user_order_but.setTextColor(Color.WHITE);
                vh.user_order_but.setClickable(true);
                vh.user_order_but.setText("点击激活");
            } else if (status == 1) {
                vh.user_order_but.setBackgroundResource(R.drawable.round_rect_shape_blue2);
                vh.user_order_but.setClickable(true);
                vh.user_order_but.setTextColor(Color.WHITE);
                vh.user_order_but.setText("点击支付");
            } else if (status == 3) {
                vh.user_order_but.setBackgroundResource(R.drawable.round_rect_shape_blue2);
                vh.user_order_but.setClickable(true);
                vh.user_order_but.setTextColor(Color.WHITE);
                vh.user_order_but.setText("流量查询");
            } else {
                vh.user_order_but.setBackgroundResource(R.drawable.round_rect_shape_gray4);
                vh.user_order_but.setTextColor(Color.GRAY);
                vh.user_order_but.setClickable(false);
                vh.user_order_but.setText("已过期");
                
            }

            vh.user_order_tv.setText("订单号：" + o.topupId);
            vh.TextView01.setText("订购日期：" + o.createTime);
            vh.lblPrice.setText("¥ " + NumUtil.numfmt.format(o.rmb));
            vh.lblTime1.setText(o.packageName + "");
            // Reset on every bind, so a recycled button always points at its current record.
            vh.user_order_but.setTag(R.id.tag_one, o);
            vh.user_order_but.setTag(R.id.tag_two, needpay);

            return convertView;
        }

        /**
         * Caches the row's views so recycled rows skip findViewById.
         */
        class ViewHolder {

            TextView user_order_tv;
            TextView TextView01;
            TextView lblPrice;
            TextView lblTime1;
            Button user_order_but;
        }
    }

}
