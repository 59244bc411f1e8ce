/*
 * Lists the top-up offers for one region and lets the user pick one and buy it. setData must be
 * called before the views are built, because viewInited, uiShowed and the background load all read
 * the region. viewInited sets up the header and the list, and getData then loads the offers on a
 * background thread and passes them to the UI thread. Tapping a row highlights it, records the
 * offer and asks in the background for its brand's activities, which shows or hides the coupon
 * button. Buy opens the payment screen with the region and the chosen offer.
 */
package com.r2f.ww.tab.rateOfFlow;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.Activity;
import com.r2f.ww.obj.ActivityResult;
import com.r2f.ww.obj.Package_;
import com.r2f.ww.obj.RegionRcd;
import com.r2f.ww.obj.Sim;
import com.r2f.ww.obj.ToprcdResult;
import com.r2f.ww.obj.TopupRcd;
import com.r2f.ww.pick.Instructions2Dialog;
import com.r2f.ww.pick.InstructionsDialog;
import com.r2f.ww.tab.management.WebViewFragment;
import com.r2f.ww.tab.management.WebViewFragment_;
import com.r2f.ww.util.GuiUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.product_lst)
public class ProductFragment
        extends Fragment
        implements BaseUi, ActionResult, AdapterView.OnItemClickListener {
    private static final String TAG = "ProductFragment";
    @ViewById
    protected ListView datalst;

    @ViewById
    protected TextView lblPrice_cfmui;
    @ViewById
    protected ImageView product_img_national;
    @ViewById
    protected RelativeLayout product_RL1;

    @ViewById
    protected RelativeLayout product_RL2;
    @ViewById
    protected Button product_receive;
    @ViewById
    protected Button product_buy;



    private LayoutInflater inflater;

    int selectedPosition;
    /**
     * Read by the adapter on every call and replaced in doPackages_ui on the UI thread.
     */
    private List<TopupRcd> datas = new ArrayList<>();

    String description = "";

    private Package_ pckg;
    private RegionRcd data;

    /**
     * Stays null until a row is tapped, then holds that row's offer, which is passed on to the
     * payment screen.
     */
    TopupRcd data1 = null;

    /**
     * Keeps getData from starting a second load; it is set before the request and cleared only in
     * showData_ui.
     */
    private boolean loading;

    /**
     * Positions shown as selected. The row click clears it before adding the tapped position, so
     * after any tap it holds at most one entry.
     */
    private ArrayList<Integer> attentionArr;

    private LstAdapter adapter;
    private Sim sim;

    private List<Activity> local_datas = new ArrayList<>();

    /**
     * Starts empty and is set to the site URL of the first activity found for a chosen offer's
     * brand; doGetCoupons builds its link from it.
     */
    String sUrl = "";

    /**
     * Set together with data1 on a row tap; the buy button checks only this field for null.
     */
    TopupRcd tRcd;

    private static long lastClickTime;

    @Override
    public void uiShowed() {
        GuiUtil.mainUi.setLeftBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuiUtil.mainUi.popUi();
            }
        });
        GuiUtil.mainUi.setRightBtn(null, 0, null);
        // The title is the region's Chinese name, so data must already be set when the screen is
        // shown.
        GuiUtil.setMainTitle(data.countryChineseName);
        GuiUtil.mainUi.setWxActRes(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this fragment so the main UI stops pointing at a destroyed fragment.
        GuiUtil.mainUi.setWxActRes(null);
    }

    @Override
    public void onDone(int r_res, boolean success, String err_msg) {

    }

    @AfterViews
    protected void viewInited() {
        inflater = LayoutInflater.from(GuiUtil.mainUi);

        attentionArr = new ArrayList<>();

        // The flag drawable is looked up by name in package com.r2f.ww. For an iso of xx the name
        // is square_xx, and getIdentifier returns 0 when no such drawable exists.
        int resID = getResources().getIdentifier("square_" + data.iso, "drawable", "com.r2f.ww");
        product_img_national.setImageResource(resID);
        lblPrice_cfmui.setText(data.countryChineseName + "  " + data.country);
        datalst.setOnItemClickListener(this);
        // The coupon button stays hidden until getActivities_ui finds an activity for a chosen
        // offer's brand.
        product_receive.setVisibility(View.GONE);
        adapter = new LstAdapter();
        datalst.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        getData();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0 && position <= datas.size()) {
            TopupRcd rcd = datas.get(position - 1);
        }
    }

    private void getData() {
        // A call made while a load is running returns without showing another hud or starting a
        // second request.
        if (loading) {
            return;
        } else {
            loading = true;
            GuiUtil.showHud("加载中...");
            getPackages_bg();
        }
    }

    @Background
    protected void getPackages_bg() {
        try {
            // A fixed 300 ms pause. An interrupt only cuts it short, and the request still runs.
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Runs on the background thread and is keyed on the region's mcc; no view is touched here.
        ToprcdResult cr=ApiCall.get_topup_offers(AppEnu.roam2freeId, 2, 0L, data.mcc);
        // Both calls post to the UI thread in this order. datas is replaced in the first, on the
        // UI thread, where the adapter hears of it at once.
        doPackages_ui(cr);
        showData_ui();
    }

    @UiThread
    protected void doPackages_ui(ToprcdResult cr) {
        // On success the rows are replaced outright, not merged. On failure the old rows stay and
        // the server's result string is shown as a toast.
        if (cr.resultCode == 0) {
            datas.clear();
            datas.addAll(cr.topupRecords);
            adapter.notifyDataSetChanged();
        }
        GuiUtil.closeHud();
        if (cr.resultCode != 0) {
            GuiUtil.showToast(cr.resultStr);
        }
    }

    @UiThread
    protected void showData_ui() {
        // Clearing the flag here is what lets getData start another load after this result has
        // been shown.
        loading = false;
        GuiUtil.closeHud();
        adapter.notifyDataSetChanged();

    }

    /**
     * Every method reads datas directly, so the list follows its contents as soon as
     * notifyDataSetChanged is called. v1 holds the holder of the row tapped last, and v2 holds the
     * holder last bound while its position was selected; the click handler turns both grey before
     * highlighting the new row.
     */
    private class LstAdapter extends BaseAdapter {
        ViewHolder v1;
        ViewHolder v2;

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
            // The offer's packageId serves as the row id.
            return datas.get(position).packageId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder vh;
            // New rows inflate product_lst_cell and keep their child views in a ViewHolder stored
            // as the tag; recycled rows reuse that holder. Because views are recycled, all per-row
            // state below has to be set again on every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.product_lst_cell, parent, false);
                vh = new ViewHolder();
                convertView.setTag(vh);
                vh.product_cell_RL = (RelativeLayout) convertView.findViewById(R.id.product_cell_RL);
                vh.product_tv_name = (TextView) convertView.findViewById(R.id.product_tv_name);
                vh.iv_goto = (ImageView) convertView.findViewById(R.id.iv_goto);
                vh.product_tv_price = (TextView) convertView.findViewById(R.id.product_tv_price);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final RelativeLayout product_cell_RL = vh.product_cell_RL;
            final TopupRcd o = datas.get(position);

            Log.i("ProductFragment", o.toString());

            vh.product_tv_name.setText(o.packageName);
            vh.product_tv_name.setTextColor(Color.BLACK);
            vh.product_tv_price.setText("￥" + o.price);

            // The record and the holder are stored on the row layout under two tag keys, so the
            // click handler reads what the row shows now.
            vh.product_cell_RL.setTag(R.id.tag_one, o);
            vh.product_cell_RL.setTag(R.id.tag_two, vh);
            // Because views are recycled, the highlight is restored by position: a rebound view is
            // blue only if its position is the selected one, and grey otherwise.
            if (attentionArr.contains(position)) {
                v2 = vh;
                product_cell_RL.setBackgroundResource(R.drawable.round_rect_shape_blue5);
            } else {
                product_cell_RL.setBackgroundResource(R.drawable.round_rect_shape_gray);
            }
            vh.product_cell_RL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The steps run in this order: clear the old selection, grey the previously
                    // highlighted views, highlight the tapped row, then record its position and
                    // offer.
                    attentionArr.clear();
                    if (v1 != null) {
                        v1.product_cell_RL.setBackgroundResource(R.drawable.round_rect_shape_gray);

                        if (v2 != null) {
                            v2.product_cell_RL.setBackgroundResource(R.drawable.round_rect_shape_gray);
                        }
                    }
                    TopupRcd o = (TopupRcd) v.getTag(R.id.tag_one);
                    ViewHolder vh = (ViewHolder) v.getTag(R.id.tag_two);

                    // product_cell_RL was captured at this bind, and the listener is set again on
                    // every bind, so it is the layout of the tapped row.
                    product_cell_RL.setBackgroundResource(R.drawable.round_rect_shape_blue6);
                    attentionArr.add(Integer.valueOf(position));


                    v1 = vh;
                    selectedPosition = position;


                    // data1 is the tapped row's own record, also when another offer has the
                    // same name.
                    data1 = o;

                    tRcd = o;

                    // Each tap starts a new request for the offer's brand, so the coupon button
                    // shows whichever reply is handled last.
                    getActivities_bg(o.brandId);
                }
            });

            // The arrow opens a web screen at the offer's goodsBrief and sets the title to its
            // package name.
            vh.iv_goto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("ProductFragment","TODO:跳转详情页");
                    WebViewFragment wv = new WebViewFragment_();
                    Log.i("ProductFragment",o.goodsBrief);
                    wv.setUrl(o.goodsBrief);
                    GuiUtil.setMainTitle(o.packageName);
                    GuiUtil.mainUi.pushUi(wv);
                }
            });

            return convertView;
        }

        class ViewHolder {
            RelativeLayout product_cell_RL;
            TextView product_tv_name;
            ImageView iv_goto;
            TextView product_tv_price;
        }
    }

    public void doPay(RegionRcd data, TopupRcd data1) {
        // The PayFragment_ subclass is needed so that the payment screen's views and click
        // handling are wired up.
        PayFragment ui = new PayFragment_();
        ui.setData(data);
        ui.setData1(data1);
        GuiUtil.mainUi.pushUi(ui);
    }

    @Click({R.id.product_RL1, R.id.product_RL2, R.id.product_receive, R.id.product_buy})
    public void onDoClick(View v) {

        switch (v.getId()) {
            case R.id.product_RL1:
                doInstructions();
                break;
            case R.id.product_RL2:
                doVideo();
                break;
            case R.id.product_receive:
                doGetCoupons();
                break;
            case R.id.product_buy:
                // A fast repeated tap is dropped, as decided by mainUi.isFastDoubleClick.
                if (GuiUtil.mainUi.isFastDoubleClick()) {
                    return;
                } else {
                    // With no offer chosen yet, a toast asks the user to pick one and nothing is
                    // pushed.
                    if (tRcd == null) {
                        GuiUtil.showToast("请选择一个流量套餐！");
                    } else {
                        doPay(data, data1);
                    }
                }


                break;
        }
    }

    public void doInstructions() {
        InstructionsDialog instructionsDialog = new InstructionsDialog(GuiUtil.mainUi);
        instructionsDialog.show();
        instructionsDialog.setDataListener(new InstructionsDialog.OnDataListener() {
            @Override
            public void onClick() {
            }
        });
    }

    public void doVideo() {
        Instructions2Dialog instructionsDialog = new Instructions2Dialog(GuiUtil.mainUi);
        instructionsDialog.show();
        instructionsDialog.setData2Listener(new Instructions2Dialog.OnData2Listener() {
            @Override
            public void onClick() {
            }
        });
    }

    ///************* 获取最新激活活动数据 *************** ///////
    @Background
    protected void getActivities_bg(int brandId) {
        // Only the first activity's siteUrl is kept. An error or an empty list hides the coupon
        // button, and in those cases sUrl keeps whatever value it had before.
        ActivityResult data = ApiCall.get_all_activities(null, 1, AppEnu.g_pageSize, 3, brandId);
        if (data.resultCode == 0) {
            local_datas.clear();
            local_datas.addAll(data.activities);
            if (local_datas.size() != 0) {
                Activity a = local_datas.get(0);
                sUrl = a.siteUrl;
                getActivities_ui(true);
            } else {
                getActivities_ui(false);
            }
        } else {
            getActivities_ui(false);
        }
    }

    @UiThread
    protected void getActivities_ui(boolean to) {
        // Runs on the UI thread because it changes the button's visibility.
        if (to == true) {
            product_receive.setVisibility(View.VISIBLE);
        } else {
            product_receive.setVisibility(View.GONE);
        }
    }

    public void doGetCoupons() {
        WebViewFragment wv = new WebViewFragment_();
        // the mobile parameter is added to a copy so repeated taps don't append it again
        String url = sUrl;
        // For a URL a?x=1 the result is a?x=1&mobile= followed by the user's mobile, and for a URL
        // a it is a?mobile= followed by the mobile.
        if (url.contains("?")) {
            url += "&mobile=" + AppEnu.g_user.mobile;
        } else {
            url += "?mobile=" + AppEnu.g_user.mobile;
        }
        wv.setUrl(url);
        GuiUtil.setMainTitle("领取优惠券");
        GuiUtil.mainUi.pushUi(wv);
    }

    public void setData(RegionRcd data) {
        this.data = data;
    }


    public void setPckg(Package_ pckg) {
        // A null argument leaves the current package in place.
        if (pckg != null) {
            this.pckg = pckg;
        }
    }

    public void setSim(Sim sim) {
        this.sim = sim;
    }
}
