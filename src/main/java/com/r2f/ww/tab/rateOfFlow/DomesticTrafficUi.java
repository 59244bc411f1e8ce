/*
 * Shows domestic data top-up offers in a grid. The opener calls setBrandIdList before the page is
 * shown, and viewInited then starts getData. getData_bg fetches offers for that brand on a
 * background thread and turns each offer into a row of two display strings. The main-thread
 * handler binds those rows to the grid with a SimpleAdapter and closes the loading hud. uiShowed
 * registers this page with the shared main screen as the receiver for setWxActRes results, and
 * onDestroy removes it again.
 */
package com.r2f.ww.tab.rateOfFlow;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.ToprcdResult;
import com.r2f.ww.obj.TopupRcd;
import com.r2f.ww.util.GuiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.domestic_traffic)
public class DomesticTrafficUi extends Fragment implements BaseUi, ActionResult {

    @ViewById
    protected GridView list_gridView;
    @ViewById
    protected EditText domestic_et_input;
    @ViewById
    protected Button domestic_topup;
    /**
     * Offers from the last successful response, replaced as a whole each time a request succeeds.
     */
    private List<TopupRcd> datas = new ArrayList<TopupRcd>();
    /**
     * Display rows keyed by the same names the adapter maps to item_main's text views. It stays
     * null until viewInited creates it, so the background load can only run after the views are
     * bound.
     */
    private List<HashMap<String, String>> data;
    private boolean loading;
    /**
     * Brand id sent as the third argument of get_topup_offers; it is 0 if the opener never set it.
     */
    private int brandIdList;

    @Override
    public void uiShowed() {
        GuiUtil.mainUi.resetBtnSizes();
        GuiUtil.mainUi.setLeftBtn(new View.OnClickListener() {
            public void onClick(View v) {
                GuiUtil.mainUi.popUi();
            }
        });
        GuiUtil.mainUi.setRightBtn(null, 0, null);
        GuiUtil.setMainTitle("国内流量");
        GuiUtil.mainUi.setWxActRes(this);
    }

    @Override
    public void onDone(int idx, boolean ok, String str) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the registration made in uiShowed, so the main screen no longer routes results to
        // a destroyed fragment.
        GuiUtil.mainUi.setWxActRes(null);

    }

    @AfterViews
    protected void viewInited() {
        data = new ArrayList<HashMap<String, String>>();
        getData();
    }

    private void getData() {
        // Skips the request while an earlier one is still flagged as loading; the handler clears the flag.
        if (!loading) {
            loading = true;
            GuiUtil.showHud("加载中...");
            getData_bg();
        }
    }

    @Background
    protected void getData_bg() {
        ToprcdResult cr = ApiCall.get_topup_offers(AppEnu.roam2freeId, 1, brandIdList, 0L);
        // A resultCode of 0 means success; on any other code the rows keep whatever they already
        // held.
        if (cr.resultCode == 0) {
            datas.clear();
            datas.addAll(cr.topupRecords);
            for (TopupRcd rcd : datas) {
                HashMap<String, String> map = new HashMap<String, String>();
                // One row per offer: an offer with dataVolume 500 and price 30 gives item_tv
                // "500MB" and item_tv2 "30".
                map.put("item_tv", rcd.dataVolume + "MB");
                map.put("item_tv2", rcd.price + "");
                data.add(map);
            }
        }
        // Views may only be touched on the main thread, so the adapter is built in the
        // handler. The message is sent whatever the result, so the hud is closed on failure too.
        handler.sendEmptyMessage(0);
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            loading = false;
            // A page left while the request ran has no activity to build the adapter with.
            if (msg != null && getActivity() != null) {
                // The key array and the id array are matched by position, so "item_tv" fills
                // R.id.item_tv and "item_tv2" fills R.id.item_tv2.
                final SimpleAdapter sa = new SimpleAdapter(getActivity(), data,
                        R.layout.item_main, new String[]{"item_tv",
                        "item_tv2",},
                        new int[]{R.id.item_tv, R.id.item_tv2});
                list_gridView.setAdapter(sa);
            }
            claseHud(); //隐藏进度条
        }
    };


    private void claseHud() {
        GuiUtil.closeHud();
    }

    @Click({R.id.domestic_et_input, R.id.domestic_topup})
    public void onDoClick(View v) {
        switch (v.getId()) {


        }
    }

    /**
     * Must be called before the page is shown, because the value is read only when getData_bg
     * sends its request.
     */
    public void setBrandIdList(int brandIdList) {
        this.brandIdList = brandIdList;
    }
}
