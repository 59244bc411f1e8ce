/*
 * Lists the user's bound SIM cards in a pull-to-refresh list whose rows swipe open a delete
 * button, with a title-bar button that opens the card-binding screen. Each network call runs on
 * its own background thread and reports to one Handler: message 0 for a plain load, 1 for a delete
 * reply, 2 for a pull refresh. Only the handler changes the sims list, which the adapter reads for
 * every row, and the empty hint is set after every message.
 */
package com.r2f.ww.tab.management;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.r2f.ww.R;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.http.HttpUtil;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.obj.Sim;
import com.r2f.ww.obj.SimResult;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.Str;
import com.yz.swipemenulist.PullSwipeListView;
import com.yz.swipemenulist.SwipeMenu;
import com.yz.swipemenulist.SwipeMenuCreator;
import com.yz.swipemenulist.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

public class MySimCardFragment extends Fragment implements BaseUi, PullSwipeListView.IXListViewListener {
    /**
     * lvSim and tvEmpty are filled by ButterKnife.bind in onCreateView and set to null in
     * onDestroyView, so code that can run later checks them for null.
     */
    @Bind(R.id.lv_sim)
    PullSwipeListView lvSim;
    private List<Sim> sims = new ArrayList<>();
    private MySimAdapter adapter;
    private SimResult simResult;
    @Bind(R.id.tv_empty)
    TextView tvEmpty;



    @Override
    public void uiShowed() {
        GuiUtil.mainUi.setLeftBtn("我的管理", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuiUtil.mainUi.popUi();
            }
        });
        GuiUtil.mainUi.setRightBtn("绑卡", 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuiUtil.mainUi.pushUi( new BindSimFragment());
            }
        });
        GuiUtil.setMainTitle("我的鲸鱼SIM");
        // Shown again (e.g. back from BindSimFragment): the list is loaded anew.
        if (adapter != null) new Thread(thread).start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thread.start();
    }

    /**
     * Receives every background reply; sims is assigned or shrunk only here, on the thread that
     * created the handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The reply's list becomes the sims field itself; the adapter reads that field
                    // on every call, so notifying is enough to redraw.
                    sims = simResult.sims;
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // Result code 0 means the card was removed on the server. Only then is the row
                    // of the card sent with the reply dropped locally.
                    Pair<CallResult, Sim> r = (Pair<CallResult, Sim>) msg.obj;
                    CallResult cr = r.first;
                    if (cr.resultCode == 0) {
                        sims.remove(r.second);
                        adapter.notifyDataSetChanged();
                    } else {
                        GuiUtil.showToast(cr.resultStr);
                    }
                    break;
                // Same as case 0, then confirms with a toast and ends the refresh animation
                // started by the pull.
                case 2:
                    sims = simResult.sims;
                    //更新适配器
                    adapter.notifyDataSetChanged();
                    if (lvSim == null) break; // the screen was left before the reply
                    Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
                    lvSim.stopRefresh();
                    break;
            }
            // Reached after every case, including the early break in case 2, so the empty hint
            // follows the list size; tvEmpty is null after onDestroyView.
            if (tvEmpty != null) tvEmpty.setVisibility(sims.size() > 0 ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Initial load, started in onCreate. uiShowed reruns it by wrapping it as a Runnable in a new
     * Thread, since one Thread object can be started only once.
     */
    Thread thread = new Thread() {
        @Override
        public void run() {
            super.run();
            simResult = ApiCall.get_all_sims(AppEnu.roam2freeId);
            handler.sendEmptyMessage(0);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_sim_card, container, false);
        ButterKnife.bind(this, view);

        //设置禁止加载更多
        lvSim.setPullLoadEnable(false);
        //设置允许刷新
        lvSim.setPullRefreshEnable(true);
        //设置监听事件
        lvSim.setXListViewListener(this);
        //设置适配器
        adapter = new MySimAdapter();
        lvSim.setAdapter(adapter);

        //为item添加删除菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                //创建一个菜单条目
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // Adds one red delete item, 90 dp wide, to each row's menu, its width converted to
                // pixels by dp2px.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                //设置条目的宽度,单位是dp
                deleteItem.setWidth(dp2px(90));
                //设置item的图片
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        lvSim.setMenuCreator(creator);
        //设置监听事件
        lvSim.setOnMenuItemClickListener(new PullSwipeListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes sims directly, and index is ignored because the menu holds a
                // single item.
                removeSim(position);
            }
        });

        return view;
    }


    /**
     * Deletes on a worker thread; the card travels with the reply in a Pair, so the handler
     * removes that object rather than whatever sits at position when the reply arrives.
     */
    private void removeSim(final int position) {
        // The card of the tapped row, taken on the UI thread; its reply names it to the handler.
        final Sim sim = sims.get(position);
        new Thread() {
            @Override
            public void run() {
                super.run();
                CallResult cr = ApiCall.remove_sim(AppEnu.roam2freeId, 1, sim.iccid, null);
                handler.obtainMessage(1, Pair.create(cr, sim)).sendToTarget();
            }
        }.start();
    }

    /**
     * unbind nulls lvSim and tvEmpty, which is why the handler tests them before use.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Called by the list on pull-down; same fetch as the initial load, but message 2 also stops
     * the refresh indicator.
     */
    @Override
    public void onRefresh() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                simResult = ApiCall.get_all_sims(AppEnu.roam2freeId);
                handler.sendEmptyMessage(2);
            }
        }.start();
    }

    @Override
    public void onLoadMore() {

    }


    /**
     * Reads the outer sims field on every call, so replacing that list in the handler takes effect
     * on the next notifyDataSetChanged.
     */
    class MySimAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sims.size();
        }

        @Override
        public Object getItem(int position) {
            return sims.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_my_simcard, null);
            }

            // A new ViewHolder binds the row's views on each call instead of being kept on the
            // view.
            ViewHolder holder = new ViewHolder(convertView);
            if (sims.size() > 0 ) {
                tvEmpty.setVisibility(View.GONE);
                // Icons are cached in memory and on disk and decoded as RGB_565, two bytes per
                // pixel instead of four.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

                // A blank brandIconUrl leaves url null for the loader; otherwise imgFullUrl turns
                // the stored path into the address to load.
                String url = null;
                if (!Str.isBlank(sims.get(position).brandIconUrl)) {
                    url = HttpUtil.imgFullUrl(sims.get(position).brandIconUrl);
                }

                ImageLoader.getInstance().displayImage(url, holder.ivSim, options);
                holder.whaleSimTvName.setText("名称:" + sims.get(position).brandName);
                holder.whaleSimTvICCID.setText("ICCID:" + sims.get(position).iccid);
            }
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.iv_sim)
            ImageView ivSim;
            @Bind(R.id.whale_sim_tv_name)
            TextView whaleSimTvName;
            @Bind(R.id.whale_sim_tv_ICCID)
            TextView whaleSimTvICCID;
            @Bind(R.id.whale_sim_RL1)
            RelativeLayout whaleSimRL1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates: 90 dp at density
     * 2.0 gives 180 px, at 1.5 gives 135.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


}
