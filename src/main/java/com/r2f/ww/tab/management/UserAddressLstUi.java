/*
 * Shows the current account's addresses in a pull-to-refresh list with swipe-to-delete, and opens
 * UserAddrInfoUi_ to add one. viewInited sets up the list and starts the first load. getData_bg
 * fetches all addresses in the background, and showData_ui replaces datas, which LstAdapter
 * renders. A delete runs through cfmDel, delAddr_bg and delAddr_res. The loading and deling flags
 * allow one load and one delete in flight at a time, and refreshHdle reloads the list after the
 * edit screen reports a successful save.
 */
package com.r2f.ww.tab.management;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.Address;
import com.r2f.ww.obj.AddressResult;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.TimeUtil;
import com.yz.swipemenulist.PullSwipeListView;
import com.yz.swipemenulist.SwipeMenu;
import com.yz.swipemenulist.SwipeMenuCreator;
import com.yz.swipemenulist.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.user_address_lst_ui)
public class UserAddressLstUi extends Fragment implements BaseUi,
        PullSwipeListView.IXListViewListener,AdapterView.OnItemClickListener {
    
    @ViewById
    protected PullSwipeListView datalst;
    @ViewById
    protected Button user_but_buy;
    @ViewById
    protected Button user_but_address;
    /**
     * Taken from GuiUtil.mainUi in viewInited and used by LstAdapter to inflate rows.
     */
    private LayoutInflater inflater;
    private LstAdapter adapter;
    /**
     * Backing list of the adapter; it is changed only on the UI thread, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<Address> datas = new ArrayList<Address>();
    /**
     * loading guards getData and deling guards the delete confirmation; each is cleared in its
     * matching UI-thread result method.
     */
    private boolean loading,deling;
    
    /**
     * Passed to the edit screen; when ok is true it clears and reloads the whole list, so a saved
     * address shows up without being inserted locally.
     */
    ActionResult refreshHdle = new ActionResult() {
        @Override
        public void onDone(int idx, boolean ok, String msg) {
            if(ok)UserAddressLstUi.this.onRefresh();
        }
    };
    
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
        GuiUtil.setMainTitle("收获信息");
    }

    private void doLogin() {
        LoginUi ui = new LoginUi_();
        GuiUtil.mainUi.pushUi(ui);
    }

    /**
     * A null data puts the edit screen into add mode, and refreshHdle lets that screen trigger a
     * reload here.
     */
    private void doAdd(Address data) {
        UserAddrInfoUi ui = new UserAddrInfoUi_();
        ui.setData(data);
        ui.setRefreshRes(refreshHdle);
        GuiUtil.mainUi.pushUi(ui);
    }
    
    @Click({ R.id.user_but_address, R.id.user_but_buy })
    public void onDoClick(View v) {
        switch (v.getId()) {
            case R.id.user_but_address:
                doAdd(null);
                break;  
        }
    }

    @AfterViews
    protected void viewInited() {
        inflater = LayoutInflater.from(GuiUtil.mainUi);
        datalst.setPullRefreshEnable(true);
        datalst.setPullLoadEnable(false);
        datalst.setXListViewListener(this);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(GuiUtil.mainUi);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9,
                        0x3f, 0x25)));
                deleteItem.setWidth(GuiUtil.dip2px(80));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        datalst.setMenuCreator(creator);
        // The swipe-menu position is used directly as the index into datas.
        datalst.setOnMenuItemClickListener(new PullSwipeListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                Address item = datas.get(position);
                cfmDel(item);
            }
        });

        datalst.setOnItemClickListener(this);
        adapter = new LstAdapter();
        datalst.setAdapter(adapter);
        
        getData();
    }
    
    private void getData() {
        // Shows the HUD and starts getData_bg only when no load is running.
        if (!loading) {
            loading = true;
            GuiUtil.showHud("加载中...");
            getData_bg();
        }
    }

    @Background
    protected void getData_bg() { 
        AddressResult cr = ApiCall.get_all_addresses(AppEnu.roam2freeId);
        showData_ui(cr);
    }

    @UiThread
    protected void showData_ui(AddressResult cr) {
        if (cr.resultCode == 0) {
            datas.clear();
            datas.addAll(cr.addresses);
        }
        
        loading = false;
        GuiUtil.closeHud();

        datalst.setRefreshTime(TimeUtil.formatTime3());
        datalst.stopRefresh();
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onRefresh() {
        System.out.println("onRefresh ...");
        datas.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoadMore() {
        System.out.println("onLoadMore ...");

    }

    /**
     * A null item is ignored. The confirm button starts the delete only when no other delete is
     * running.
     */
    private void cfmDel(final Address item) {
        if (item == null)
            return;
        // The item is captured when the dialog opens, and it is deleted and removed once the user
        // confirms.
        GuiUtil.showMsg("确认删除", "是否确认删除地址吗？", "删除", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!deling) {
                            deling = true;
                            GuiUtil.showHud("请稍等...");
                            delAddr_bg(item);
                        }
                    }
                }, null);
    }

    @Background
    protected void delAddr_bg(Address item) {
        CallResult cr = ApiCall.remove_address(AppEnu.roam2freeId,
                item.recordId);
        delAddr_res(cr, item);
    }

    @UiThread
    protected void delAddr_res(CallResult cr, Address item) {
        deling = false;
        GuiUtil.closeHud();
        if (cr.resultCode == 0) {
            GuiUtil.showMsg("删除成功！");
            datas.remove(item);
            adapter.notifyDataSetChanged();
        } else
            GuiUtil.showMsg("删除失败", "原因：" + cr.resultStr);
    }
    
    /**
     * Renders datas as one row per Address, with the recordId as the item id.
     */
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
            return datas.get(position).recordId;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.user_address_lst_cell, parent, false);
                vh = new ViewHolder();
                convertView.setTag(vh);
                vh.user_tv_name = (TextView) convertView.findViewById(R.id.user_tv_name);
                vh.user_tv_address =(TextView) convertView.findViewById(R.id.user_tv_address);
                vh.user_tv_phone= (TextView) convertView.findViewById(R.id.user_tv_phone);
                vh.user_img_icon= (ImageView) convertView.findViewById(R.id.user_img_icon);
                } else
                vh = (ViewHolder) convertView.getTag();
            Address o = datas.get(position);
            // addressType 1 and 2 each have their own icon; any other value, 0 included, shows
            // addr_type_other.
            switch (o.addressType) {
                case 1:
                    vh.user_img_icon.setImageDrawable(GuiUtil.mainUi.getResources().getDrawable(R.drawable.addr_type_home));
                    break;
                case 2:
                    vh.user_img_icon.setImageDrawable(GuiUtil.mainUi.getResources().getDrawable(R.drawable.addr_type_comp));
                    break;
                default:
                    vh.user_img_icon.setImageDrawable(GuiUtil.mainUi.getResources().getDrawable(R.drawable.addr_type_other));
                    break;
            }
            vh.user_tv_name.setText(o.name);
            vh.user_tv_address.setText(o.address);
            vh.user_tv_phone.setText(o.phone);
            return convertView;
        }

        /**
         * Holds a row's child views and is stored as that row's tag.
         */
        class ViewHolder {
            TextView user_tv_name;
            TextView user_tv_address;
            TextView user_tv_phone;
            ImageView user_img_icon;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position 0 is the pull-to-refresh header
        position--;
        // A click whose shifted index falls outside datas, such as one on the header, returns at
        // once.
        if (position < 0 || position >= datas.size())
            return;
        Address address = datas.get(position);
    }


}
