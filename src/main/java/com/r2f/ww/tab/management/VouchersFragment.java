/*
 * Lists the user's vouchers in a pull-to-refresh list. getData checks the loading flag, shows a
 * hud and starts getData_bg, which fetches on a background thread and passes the result to
 * showData_ui on the UI thread. That step refills datas, closes the hud, toggles the empty label
 * and ends the refresh. While shown, the fragment registers itself with mainUi as the ActionResult
 * receiver and unregisters in onDestroy; its onDone does nothing.
 */
package com.r2f.ww.tab.management;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.Vouchers;
import com.r2f.ww.obj.VouchersResult;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.NumUtil;
import com.r2f.ww.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.user_vouchers_lst)
public class VouchersFragment extends Fragment implements BaseUi, ActionResult {
    @ViewById
    protected PullToRefreshListView datalst;
    @ViewById(R.id.lblEmpty_vouchers)
    protected TextView lblEmpty;

    private List<Vouchers> datas = new ArrayList<>();
    private LayoutInflater inflater;
    private LstAdapter adapter;
    /**
     * True from getData until showData_ui, so a pull during a load does not start a second
     * request.
     */
    private boolean loading;

    @Override
    public void uiShowed() {
        GuiUtil.mainUi.resetBtnSizes();
        // The left title button pops this screen off mainUi's stack.
        GuiUtil.mainUi.setLeftBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuiUtil.mainUi.popUi();
            }
        });
        GuiUtil.mainUi.setRightBtn(null, 0, null);
        GuiUtil.setMainTitle("优惠券");
        GuiUtil.mainUi.setWxActRes(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the receiver set in uiShowed, so mainUi stops holding this fragment once it is
        // destroyed.
        GuiUtil.mainUi.setWxActRes(null);
    }

    @AfterViews
    protected void viewInited() {
        inflater = LayoutInflater.from(GuiUtil.mainUi);

        // The listener is set before adapter is assigned, but it runs only on a user pull, when
        // viewInited has finished and adapter exists. Clearing and notifying empties the list at
        // once. If a load is already running, getData does nothing and that load refills the list.
        datalst.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                datas.clear();
                adapter.notifyDataSetChanged();
                getData();
            }
        });

        adapter = new LstAdapter();
        datalst.setAdapter(adapter);
        datalst.setClickable(false);
        getData();
    }

    private void getData() {
        if (!loading) {
            loading = true;
            GuiUtil.showHud("加载中...");
            getData_bg();
        }
    }

    @Background
    protected void getData_bg() {
        VouchersResult cr = ApiCall.get_all_vouchers(AppEnu.roam2freeId);
        showData_ui(cr);
    }

    @UiThread
    protected void showData_ui(VouchersResult cr) {
        // A failed call keeps the current list, which is empty after a pull, so the empty label
        // then shows.
        if (cr.resultCode == 0) {
            datas.clear();
            datas.addAll(cr.vouchers);
        }
        loading = false;
        GuiUtil.closeHud();
        if (datas.size() > 0) {
            lblEmpty.setVisibility(View.GONE);
        } else {
            lblEmpty.setVisibility(View.VISIBLE);
        }
        // Ends the pull animation and stamps the header with the update time. The adapter is told
        // last, after datas is final.
        datalst.onRefreshComplete();
        datalst.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + TimeUtil.formatTime3());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDone(int wxOpCode, boolean wxSuccess, String strData) {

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
            // The row id is the voucher's roam2freeId.
            return datas.get(position).roam2freeId;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;

            // New rows store their holder as the tag, so recycled rows read it back and skip
            // findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.user_vouchers_lst_cell, parent, false);

                vh = new ViewHolder();
                convertView.setTag(vh);

                vh.vouchers_RL = (RelativeLayout) convertView.findViewById(R.id.vouchers_RL1);
                vh.voucherName = (TextView) convertView.findViewById(R.id.voucherName);
                vh.createTime = (TextView) convertView.findViewById(R.id.createTime);
                vh.valueType = (TextView) convertView.findViewById(R.id.valueType);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            Vouchers voucher = datas.get(position);
            // Logs each bound voucher under the tag "0".
            Log.i("0",(voucher.toString()));
            vh.voucherName.setText(voucher.voucherName);
            vh.createTime.setText(voucher.createTime);
            // Status 1 gets the lit background and dark text. Every other status gets grey
            // styling, and its date is replaced by a fixed label. Both branches set every color,
            // which recycled rows need.
            switch (voucher.status) {
                case 1:
                    vh.vouchers_RL.setBackgroundResource(R.drawable.youhuijuan_liang);
                    vh.valueType.setTextColor(Color.parseColor("#FF5555"));
                    vh.createTime.setText(voucher.createTime);
                    vh.voucherName.setTextColor(Color.parseColor("#000000"));
                    break;
                default:
                    vh.vouchers_RL.setBackgroundResource(R.drawable.youhuijuan_hui);
                    vh.createTime.setText("已过期");
                    vh.voucherName.setTextColor(Color.parseColor("#B3B3B3"));
                    vh.valueType.setTextColor(Color.parseColor("#B3B3B3"));
                    break;
            }
            // valueType 1 shows rmb through numfmt. Any other value shows discount times ten, so a
            // discount of 0.8 prints as 8.0 before the unit.
            if(voucher.valueType==1){
                vh.valueType.setText(NumUtil.numfmt.format(voucher.rmb)+"元");
            }else{
                vh.valueType.setText(voucher.discount*10f+"折");
            }

            return convertView;
        }

        class ViewHolder {
            RelativeLayout vouchers_RL;
            TextView voucherName;
            TextView createTime;
            TextView valueType;
        }
    }

}
