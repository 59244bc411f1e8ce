/*
 * Lists the cached push messages from AppCache.pushmsgs in a pull-to-refresh list where each row
 * has a swipe menu. uiShowed sets up the main screen's buttons and title and copies the cache into
 * the local datas list. viewInited runs once the views are injected and wires up the list, the
 * swipe delete item and the adapter. When a swipe delete is confirmed, the message is removed from
 * both AppCache.pushmsgs and AppCache.pushmsgs_hash. onRefresh then copies the cache into datas
 * again, so the list matches the cache after every change.
 */
package com.r2f.ww.tab.home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.r2f.ww.R;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppCache;
import com.r2f.ww.obj.PushMsg;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.TimeUtil;
import com.yz.swipemenulist.PullSwipeListView;
import com.yz.swipemenulist.SwipeMenu;
import com.yz.swipemenulist.SwipeMenuCreator;
import com.yz.swipemenulist.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.home_msg_center_ui)
public class MsgCenterUi extends Fragment implements BaseUi,PullSwipeListView.IXListViewListener,AdapterView.OnItemClickListener{

    @ViewById(R.id.datalst_pm)
    protected PullSwipeListView datalst;
    private LayoutInflater inflater;
    /**
     * Holds the same PushMsg objects as AppCache.pushmsgs, copied in again on each show and
     * refresh; the adapter reads only this list.
     */
    private List<PushMsg> datas = new ArrayList<PushMsg>();
    private LstAdapter adapter;
    @Override
    public void uiShowed() {
        GuiUtil.mainUi.resetBtnSizes();
        // The left button pops this screen off the main UI.
        GuiUtil.mainUi.setLeftBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuiUtil.mainUi.popUi();
            }
        });


        GuiUtil.mainUi.setRightBtn(null,0,null);
        GuiUtil.setMainTitle("消息中心");

        // adapter stays null until viewInited has run, so the notify is skipped then; the adapter
        // reads datas once it is attached.
        datas.clear();
        datas.addAll(AppCache.pushmsgs);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @AfterViews
    protected void viewInited(){
        inflater = LayoutInflater.from(GuiUtil.mainUi);
        // Pull-to-refresh is on and load-more is off, which is why onLoadMore does nothing.
        this.datalst.setPullRefreshEnable(true);
        this.datalst.setPullLoadEnable(false);
        this.datalst.setXListViewListener(this);

        // Every row gets a single red delete item 80dp wide.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        GuiUtil.mainUi);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(GuiUtil.dip2px(80));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        this.datalst.setMenuCreator(creator);
        this.datalst.setOnMenuItemClickListener(new PullSwipeListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu,int idx) {
                // position indexes datas; the menu item index is not used because the menu has
                // only one item.
                PushMsg item = datas.get(position);
                cfmDel(item,position);

            }
        });
        this.datalst.setOnItemClickListener(this);
        adapter = new LstAdapter();
        this.datalst.setAdapter(adapter);



    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {
        System.out.println("onRefresh ...");
        datas.clear();
        datas.addAll(AppCache.pushmsgs);
        adapter.notifyDataSetChanged();
        datalst.setRefreshTime(TimeUtil.formatTime3());
        datalst.stopRefresh();
    }

    @Override
    public void onLoadMore() {

    }

    private void cfmDel(final  PushMsg item,int idx){
        if (item == null) {
            return;
        }
        final NormalDialog dialog = GuiUtil.showDialog(getActivity(), 2, "确认删除消息吗?", "删除", "取消");
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                delMsg(item);
                // The flag is cleared only after the cache has been changed.
                AppCache.push_saved = false;
                dialog.dismiss();
            }
        }, null);
    }
    /**
     * datas holds the cached entries themselves, so the tapped entry is found by identity.
     */
    private void delMsg( PushMsg item) {
        // The match uses reference identity, not equals, so of two messages with the same title
        // and content only the tapped object is removed.
        for (int i=0;i <AppCache.pushmsgs.size();i++){
            PushMsg m = AppCache.pushmsgs.get(i);
            if (m != item){
                continue;
            }
            // The hash key joins title and content with an underscore; for example, title "A" and
            // content "B" give "A_B".
            String key = item.title + "_" + item.content;
            AppCache.pushmsgs_hash.remove(key);
            AppCache.pushmsgs.remove(i);
            // The cache is refreshed into datas before the loop stops; break leaves the loop right
            // after the first identical entry is removed.
            onRefresh();
            break;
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
            // The message time serves as the row id, so two messages with the same time share an
            // id.
            return datas.get(position).time;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // A row layout is inflated and given a new holder only when no recycled view is passed
            // in.
            if (convertView == null){
                convertView = inflater.inflate(R.layout.pushmsg_lst_cell, parent, false);

                vh = new ViewHolder();
                convertView.setTag(vh);

                vh.lblTitle = (TextView) convertView.findViewById(R.id.lblTitle_pm);
                vh.lblTime = (TextView) convertView.findViewById(R.id.lblTime_pm);
                vh.lblContent = (TextView) convertView.findViewById(R.id.lblContent_pm);
            }
            // Both new and reused rows get their holder from the view tag.
            vh = (ViewHolder)convertView.getTag();
            PushMsg o = datas.get(position);
            vh.lblTitle.setText(o.title);
            vh.lblTime.setText(TimeUtil.formatTime1(o.time));

            vh.lblContent.setText(o.content);
            return convertView;
        }

        class ViewHolder {

            TextView lblTitle;
            TextView lblContent;
            TextView lblTime;
        }

    }

}
