/*
 * Shows the latest activities as cells inside a pull-to-refresh scroll view, using a cached copy
 * when one exists and fetching from the server otherwise. viewInited copies AppCache.activities
 * into local_datas, makes a pull clear that list and refetch, and then calls getData. getData
 * either redraws at once or starts getData_bg on a background thread, guarded by the loading flag.
 * getData_bg stores the first page in local_datas and the shared cache, then showData_ui rebuilds
 * the cells on the UI thread. A tapped cell reports back through objectSelected, which opens the
 * activity's site page in a web view.
 */
package com.r2f.ww.tab.management;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.r2f.ww.R;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.base.ObjSelected;
import com.r2f.ww.cell.ActionCell;
import com.r2f.ww.enu.AppCache;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.Activity;
import com.r2f.ww.obj.ActivityResult;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.Str;
import com.r2f.ww.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.action_layout)
public class ActionFragment extends Fragment implements BaseUi, ObjSelected {
    /**
     * Set when getData starts a fetch and cleared only in showData_ui, so a second pull during a
     * fetch starts nothing.
     */
    private boolean loading;
    @ViewById(R.id.pull_refresh_scrollview)
    protected PullToRefreshScrollView mPullRefreshScrollView;
    
    @ViewById(R.id.datalist)
    protected LinearLayout datalist;
    /**
     * When non-empty, getData redraws from this list without any network call; a pull clears it to
     * force a fetch.
     */
    private List<Activity> local_datas;
    /**
     * The cells now attached for datalist, closed and dropped before every rebuild.
     */
    private List<ActionCell> cells;
 
    @AfterViews
    protected void viewInited() {
        Log.i("ACTION", "viewInited... ");
        // Seeded only when the list does not exist yet, so a view rebuilt on the same fragment
        // instance keeps its current list.
        if (local_datas == null) {
            local_datas = new ArrayList<Activity>();
            local_datas.addAll(AppCache.activities);
        }
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        System.out.println("viewInited 在哪里..." + mPullRefreshScrollView.getMode());
        mPullRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Clearing first is what sends getData to the network; without it a pull
                        // would only redraw the old list.
                        local_datas.clear();
                        getData();
                    }
                });
        // Must exist before getData, because showData_ui loops over it.
        cells = new ArrayList<ActionCell>();
        getData();
    }

    // ---------------------- 防止双击 ----------------------

    private static long lastClickTime;

    /**
     * One static timestamp shared by every instance. Returns true within 800 ms of the last
     * accepted call, and rejected calls do not move it: calls at 1000, 1500 and 1900 ms are
     * accepted, rejected (500) and accepted (900).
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

    // ---------------------- 数据处理 ----------------------

    protected void getData() {
        // Data already on hand, so skip the fetch and just redraw.
        if (local_datas.size() > 0) {
            showData_ui();
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        GuiUtil.showHud("正加载...");
        getData_bg();
    }

    @SuppressWarnings("unused")
    @Background
    protected void getData_bg() {
        // Runs on a background thread and asks for page 1 with g_pageSize items per page.
        ActivityResult data = ApiCall.get_all_activities(null, //
                1, AppEnu.g_pageSize, 0, 0);
        // On a non-zero resultCode the list is left as it was, but showData_ui still runs so the
        // hud closes and the pull indicator stops.
        if (data.resultCode == 0) {
            local_datas.clear();
            local_datas.addAll(data.activities);

            // The shared cache is rewritten only when the fetched count differs from the cached
            // count.
            if (local_datas.size() != AppCache.activities.size()) {
                AppCache.activities.clear();
                AppCache.activities.addAll(data.activities);
            }
        }
        showData_ui();
    }

    @UiThread
    @SuppressWarnings("unused")
    protected void showData_ui() {
        // Runs for both success and failure, so the flag, hud and refresh indicator are always
        // reset here.
        loading = false;
        GuiUtil.closeHud();
        
        mPullRefreshScrollView.onRefreshComplete();
        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + TimeUtil.formatTime3());
        for(ActionCell cell:cells){
            cell.close();
        }
        cells.clear();
        datalist.removeAllViews();
        
        // 没有横幅图的活动与下一个活动并排成一行
        int cnt = local_datas.size();  
        // Pairing example: A has a banner, B has none, C has one, D has none gives rows [A], [B,
        // C], [D]. A blank-banner activity takes the next one whatever that one's banner is, and a
        // blank one at the end stands alone.
        List<List<Activity>> rows = new ArrayList<List<Activity>>();     
        for (int i = 0; i < cnt; i++) {
            Activity a=local_datas.get(i);
            List<Activity> lst = new ArrayList<Activity>(); 
            lst.add(a);
            if (Str.isBlank(a.banUrl) && i + 1 < cnt) {
                Activity a2 = local_datas.get(i+1);
                lst.add(a2);
                i++;
            } 
            
            rows.add(lst);            
        }
        Activity a2=null;
        // Each row becomes one ActionCell built with datalist, with a2 null for a one-item row.
        // This fragment is the cell's selection listener.
        for (int i = 0; i < rows.size(); i++) {
            List<Activity> lst = rows.get(i);
            Activity a1 = lst.get(0);
            a2=null;
            if(lst.size()>1){
                a2 = lst.get(1);                
            }
            ActionCell cell=new ActionCell(datalist, a1, a2);
            cell.setObjSeled(this);
            cells.add(cell);
        }
    }

    // ---------------------- 事件处理 ----------------------
 
    @Override
    public void objectSelected(Object obj) {
        // Null selections are ignored before the double-tap check, so they do not start its 800 ms
        // window.
        if (obj == null) {
            return;
        }
        if (isFastDoubleClick()) {
            return;
        }
        // The cast relies on cells reporting only Activity objects.
        Activity a = (Activity) obj;
        WebViewFragment wv = new WebViewFragment_();
        wv.setUrl(a.siteUrl);
        GuiUtil.setMainTitle(a.name);
        GuiUtil.mainUi.pushUi(wv);
    }

    // ---------------------- BaseUi ----------------------

    @Override
    public void uiShowed() {
        // Each time this screen is shown, the left button pops it, the right button is cleared and
        // the title is set.
        GuiUtil.mainUi.setLeftBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuiUtil.mainUi.popUi();
            }
        });
        GuiUtil.mainUi.setRightBtn(null, 0, null);
        GuiUtil.setMainTitle("最新活动");
    }
}
