/*
 * Runs the app's home screen: a rotating banner of activities, six region flags and an "all" entry
 * that open product pages, and SIM binding from a scanned card number. After the views are bound,
 * viewInited seeds the banner list from AppCache, checks the network and, when online, starts the
 * loads. getData_bg fetches activities, keeps those with a banner into imgUrl, rebuilds the dots
 * and pager on the UI thread and restarts the rotation timer. loadData restores the saved data
 * holder and fetches service config, products and regions. Work runs in @Background methods and
 * hands its results to @UiThread methods or to the handler, which clear the loading, binding and
 * refreshing guards.
 */
package com.r2f.ww.tab.rateOfFlow;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.AfterLogin;
import com.r2f.ww.base.AfterLogout;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.base.ObjSelected;
import com.r2f.ww.enu.AppCache;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.http.HttpUtil;
import com.r2f.ww.obj.Activity;
import com.r2f.ww.obj.ActivityResult;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.obj.ProductResult;
import com.r2f.ww.obj.RegionRcd;
import com.r2f.ww.obj.RegionResult;
import com.r2f.ww.obj.ServiceConfig;
import com.r2f.ww.obj.SimResult;
import com.r2f.ww.tab.management.WebViewFragment;
import com.r2f.ww.tab.management.WebViewFragment_;
import com.r2f.ww.util.CacheUtil;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.Str;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.home_layout)
public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener, BaseUi, ObjSelected, AfterLogin, AfterLogout, ActionResult {
    @ViewById
    protected ViewPager viewPager_RL;
    @ViewById
    protected LinearLayout viewGroup_LL;
    private final String TAG = HomeFragment.class.getSimpleName();

    @ViewById
    protected ImageView img_czech;
    @ViewById
    protected ImageView img_germany;
    @ViewById
    protected ImageView img_italy;
    @ViewById
    protected ImageView img_french;
    @ViewById
    protected ImageView img_spain;
    @ViewById
    protected ImageView img_netherlands;
    @ViewById(R.id.datalist)
    protected LinearLayout datalist;
    @ViewById
    protected ImageView middle_fangdajing;
    @ViewById
    protected TextView middle_all;

    /**
     * Set by loadData and cleared in loadData_ui, or at once when offline, so a second loadData
     * call does nothing while a load runs.
     */
    private boolean loading;
    /**
     * Keeps doBind from sending a second add_sim request before doBind_res has handled the first.
     */
    private boolean binding;
    private boolean refreshing;
    /**
     * Regions from loadRegions_bg, searched by doProduct_ui; while it is empty, region clicks push
     * nothing.
     */
    private List<RegionRcd> datas = new ArrayList<RegionRcd>();
    /**
     * Created only once per fragment instance, so a view rebuilt from the back stack keeps the
     * last fetched activities rather than re-seeding from the cache.
     */
    private List<Activity> local_datas;
    /**
     * One indicator dot per banner, in the same order as imgUrl.
     */
    private ImageView[] tips;
    /**
     * Written by the timer thread on each tick and read by the handler; it grows without bound,
     * and the handler wraps it.
     */
    int currentItem = 0;
    // 自动轮播条展示Bitmap
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The length check avoids a modulo by zero, the view check a tick after the views are gone. currentItem grows on every tick and wraps
            // here: with 3 banners, tick 7 shows page 1.
            if (imgUrl.length != 0 && viewPager_RL != null)
                viewPager_RL.setCurrentItem(currentItem % imgUrl.length);
            Log.d("currentItem", "" + currentItem);
        }

        ;
    };

    public int ping = 0;

    /**
     * Installed by viewInited; ShufflingFigure installs a fresh MyAdapter instead. Both read
     * imgUrl at the moment they are called.
     */
    MyAdapter ad = new MyAdapter();

    /**
     * Starts empty, so getCount and the length checks see 0 until getData_bg assigns a newly built
     * array.
     */
    public Activity[] imgUrl = new Activity[0];

    private ScheduledExecutorService service;

    /**
     * Banners are cached in memory and on disk, and decoded as RGB_565, which takes 2 bytes per
     * pixel instead of the 4 that ARGB_8888 takes.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    public void uiShowed() {
        GuiUtil.mainUi.setRightBtn(null, 0, null);
        GuiUtil.mainUi.setLeftBtn(null, 0, null);
        GuiUtil.setMainTitle("鲸鱼流量");
        GuiUtil.mainUi.setScanActRes(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the rotation timer so its thread no longer sends ticks after the fragment is gone.
        if (service != null) service.shutdown();
        // Removes this fragment as the receiver of scan results, which uiShowed registered.
        GuiUtil.mainUi.setScanActRes(null);
    }

    /**
     * 网络请求
     */
    @AfterViews
    protected void viewInited() {
        if (local_datas == null) {
            local_datas = new ArrayList<>();
            local_datas.addAll(AppCache.activities);
        }
        // ping is 0 when online and 1 when offline. It picks the banner image source and decides
        // whether onDoClick reacts.
        if (GuiUtil.mainUi.isNetworkConnected()) {
            ping = 0;
            getData_bg();
        } else {
            ping = 1;
        }
        ViewGroup.LayoutParams lp = viewPager_RL.getLayoutParams();
        lp.width = GuiUtil.getScreenWidth();
        // The banner height is half the screen width minus 10 px: a width of 1080 gives a height
        // of 530.
        lp.height = (int) (lp.width * 0.5f) - 10;
        viewPager_RL.setLayoutParams(lp);
        // getData_bg fills imgUrl on a background thread, so this may see an empty array.
        // ShufflingFigure, called at the end of getData_bg, rebuilds the dots and adapter.
        if (imgUrl.length != 0) {
            int con = imgUrl.length;
            tips = new ImageView[con];
            viewGroup_LL.removeAllViews();
            for (int i = 0; i < tips.length; i++) {
                ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setMargins(7, 0, 7, 5);
                imageView.setLayoutParams(ll);
                tips[i] = imageView;
                if (i == 0) {
                    tips[i].setImageResource(R.drawable.shape_indicator_focused);
                } else {
                    tips[i].setImageResource(R.drawable.shape_indicator_unfocus);
                }
                viewGroup_LL.addView(imageView);
            }

            viewPager_RL.setAdapter(ad);
            viewPager_RL.addOnPageChangeListener(this);
            ad.notifyDataSetChanged();
        }

        if (ping == 0) {
            // loadData closes this hud and opens its own. refreshPoint_bg is called directly, not
            // through refreshPoint, so the refreshing guard is not checked here.
            GuiUtil.showHud("加载中...");
            loadData();
            refreshPoint_bg();
        }
    }

    @Background
    protected void getData_bg() {
        ActivityResult data = ApiCall.get_all_activities(null, 1, AppEnu.g_pageSize, 0, 0);
        if (data.resultCode == 0) {
            local_datas.clear();
            local_datas.addAll(data.activities);
            // The shared cache is rewritten only when the count differs; a response with the same
            // number of activities leaves AppCache.activities as it was.
            if (local_datas.size() != AppCache.activities.size()) {
                AppCache.activities.clear();
                AppCache.activities.addAll(data.activities);
            }
            int cnt = local_datas.size();
            // Activities with a blank banUrl are dropped: 5 activities, 2 of them without a
            // banner, give an imgUrl of length 3.
            List<List<Activity>> rows = new ArrayList<>();
            for (int i = 0; i < cnt; i++) {
                Activity a = local_datas.get(i);
                List<Activity> lst = new ArrayList<>();
                if (!Str.isBlank(a.banUrl)) {
                    lst.add(a);
                    rows.add(lst);
                }
            }
            // The array is built in full and then assigned, so the pager adapter never reads a
            // partly filled array.
            imgUrl = new Activity[rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                List<Activity> lst = rows.get(i);
                imgUrl[i] = lst.get(0);
            }
            // Marked @UiThread, so the views are rebuilt on the main thread although this method
            // runs in the background.
            ShufflingFigure();
        }
        // Every call replaces the scheduler. The first tick comes after 1 s and later ticks every
        // 5 s. The counter lives in the runnable, so each scheduler counts from 0. It starts even
        // when the request fails.
        if (service != null) service.shutdown();
        // A single-thread scheduler, so ticks never overlap.
        service = Executors.newSingleThreadScheduledExecutor();
        // 通过定时器每隔五秒钟换一次图片的显示
        service.scheduleAtFixedRate(new Runnable() {
            int i = 0;

            @Override
            public void run() {
                currentItem = i++;
                // The timer thread must not touch views, so it only posts a message to the
                // handler, which turns the page.
                handler.sendEmptyMessage(0);
            }
        }, 1, 5, TimeUnit.SECONDS);
    }

    @UiThread
    protected void ShufflingFigure() {
        // Rebuilds the dots the same way viewInited does and sets a new adapter, so the pager
        // picks up the new imgUrl; with no banners, the old views stay as they are.
        int con = imgUrl.length;
        if (con != 0) {
            tips = new ImageView[con];
            viewGroup_LL.removeAllViews();
            for (int i = 0; i < tips.length; i++) {
                ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setMargins(5, 0, 5, 0);
                imageView.setLayoutParams(ll);
                tips[i] = imageView;
                if (i == 0) {
                    tips[i].setImageResource(R.drawable.shape_indicator_focused);
                } else {
                    tips[i].setImageResource(R.drawable.shape_indicator_unfocus);
                }
                viewGroup_LL.addView(imageView);
            }
            viewPager_RL.setAdapter(new MyAdapter());
            viewPager_RL.addOnPageChangeListener(this);
        }
    }

    /**
     * Each page is a new ImageView showing the banner at that index. Clicking it opens the
     * activity's siteUrl in a web view titled with the activity's name.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgUrl.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so the identity test
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ImageView imageView = new ImageView(getActivity());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ((ViewPager) container).addView(imageView, 0);
            final Activity a = imgUrl[position];
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Online, the banner path is expanded with imgFullUrl. Offline, the same activity's
            // banUrl is used as stored.
            if (ping == 0) {
                imageLoader.displayImage(HttpUtil.imgFullUrl(a.banUrl), imageView, options);
            } else {
                imageLoader.displayImage(a.banUrl, imageView, options);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewFragment wv = new WebViewFragment_();
                    wv.setUrl(a.siteUrl);
                    GuiUtil.setMainTitle(a.name);
                    GuiUtil.mainUi.pushUi(wv);
                }
            });
            return imageView;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tips.length; i++) {
            // Focuses the dot for the selected page and unfocuses all the others: with 3 banners,
            // position 2 focuses the last dot.
            if (i == position % imgUrl.length) {
                tips[i].setImageResource(R.drawable.shape_indicator_focused);
            } else {
                tips[i].setImageResource(R.drawable.shape_indicator_unfocus);
            }
        }
    }

    /**
     * Empties the shared caches and the first data holder, so data from the previous account is
     * not shown after a login.
     */
    private void clearData() {
        AppCache.activities.clear();
        AppCache.products.clear();
        AppCache.promotions.clear();
        AppEnu.g_dh1.clear();
        AppCache.sims.clear();
    }

    public void loadData() {
        // A holder restored as loaded is copied into AppCache first, so the screens have products,
        // activities and categories before any request finishes.
        if (AppEnu.g_dh1.loaded) {
            AppCache.catas.clear();
            AppCache.products.clear();
            AppCache.promotions.clear();
            AppCache.activities.clear();
            AppCache.catas.clear();
            AppCache.products.addAll(AppEnu.g_dh1.products);
            AppCache.activities.addAll(AppEnu.g_dh1.activities);
            AppCache.catas.addAll(AppEnu.g_dh1.catas);
        }
        if (!loading) {
            loading = true;
            // Closes any hud the caller opened, since this method opens its own when online.
            GuiUtil.closeHud();
            if (GuiUtil.mainUi.isNetworkConnected()) {
                GuiUtil.showHud("加载中...");
                loadData_bg();
                loadRegions_bg();
                // The background loads are already started when ping is set. They run
                // asynchronously and don't see the new value at their start.
                ping = 0;
            } else {
                loading = false;
                ping = 1;
            }
        }

    }

    @Background
    public void loadRegions_bg() {
        RegionResult cr = ApiCall.get_available_mcc_list(AppEnu.roam2freeId);
        if (cr.resultCode == 0) {
            datas.clear();
            datas.addAll(cr.region);
        }
    }

    @Background
    public void loadData_bg() {
        ServiceConfig sc = ApiCall.get_service_config();
        // The config fields are copied into the AppEnu globals only on success; otherwise the
        // previous values stay.
        if (sc != null && sc.resultCode == 0) {
            AppEnu.g_dh1.svc_cfg = sc;
            AppEnu.r2fPointRMBValue = sc.r2fPointRMBValue;
            AppEnu.webShopUrl = sc.webShopUrl;
            AppEnu.promotionUrl = sc.promotionUrl;
        }
        ProductResult ps = ApiCall.get_all_products(AppEnu.roam2freeId, 0, 1, 50);
        // On failure the cached products are kept, and the holder below is saved with those same
        // products.
        if (ps.resultCode == 0) {
            AppCache.products.clear();
            AppCache.products.addAll(ps.products);
        }
        // The holder is marked loaded and saved so the next start can restore it. Its products
        // are replaced by the cached ones.
        AppEnu.g_dh1.loaded = true;
        AppEnu.g_dh1.products.clear();
        AppEnu.g_dh1.products.addAll(AppCache.products);
        boolean save = CacheUtil.saveDataHolder(AppEnu.g_dh1);
        Log.i("HOME", "products:" + AppCache.products.size() + "  save:" + save);
        // Clears loading and closes the hud. loadRegions_bg runs on its own and is not waited for,
        // so the hud may close before the regions arrive.
        loadData_ui();
    }

    @UiThread
    public void loadData_ui() {
        loading = false;
        GuiUtil.closeHud();
    }


    /**
     * Checks the login, shows a hud and opens the international traffic page; this method does not
     * close the hud.
     */
    public void deng() {
        if (!needLogin()) {
            GuiUtil.showHud("加载中...");
            doInternationalTraffic();
        }
    }

    @UiThread
    public void doInternationalTraffic() {
        InternationalTrafficUi ui = new InternationalTrafficUi_();
        GuiUtil.mainUi.pushUi(ui);
    }

    /**
     * 根据 mcc 匹配地区，打开产品列表
     *
     * @param mcc
     */
    @UiThread
    public void doProduct_ui(int mcc) {
        if (!needLogin()) {
            // The loop keeps the last region whose mcc matches and leaves data null when none
            // matches. The product page is pushed either way, as long as any regions are loaded.
            RegionRcd data = null;
            int i = 0;
            if (datas.size() != 0) {
                for (RegionRcd rcd : datas) {
                    if (mcc == rcd.mcc) {
                        data = datas.get(i);
                    }
                    i++;
                }
                ProductFragment ui = new ProductFragment_();
                ui.setData(data);
                Log.d(TAG, "onClick");
                GuiUtil.mainUi.pushUi(ui);
            }
        }

    }

    /**
     * 打开国内流量页面
     *
     * @param brandIdList
     */
    @UiThread
    public void doDomestic(int brandIdList) {
        // The brand id is set before the push, so the domestic page's first request uses it.
        DomesticTrafficUi ui = new DomesticTrafficUi_();
        ui.setBrandIdList(brandIdList);
        GuiUtil.mainUi.pushUi(ui);
    }

    @Click({R.id.img_czech, R.id.img_germany, R.id.img_italy, R.id.img_french, R.id.img_spain, R.id.img_netherlands, R.id.middle_all})
    protected void onDoClick(View v) {
        // Clicks are ignored while offline (ping 1) and when the main screen reports a fast double
        // click.
        if (ping == 0) {
            if (GuiUtil.mainUi.isFastDoubleClick())
                return;
            switch (v.getId()) {
                // Each flag passes a fixed mcc to doProduct_ui, and middle_all goes through deng;
                // all of these check the login first.
                case R.id.img_czech:
                    doProduct_ui(230);
                    break;
                case R.id.img_germany:
                    doProduct_ui(262);
                    break;
                case R.id.img_italy:
                    doProduct_ui(222);
                    break;
                case R.id.img_french:
                    doProduct_ui(208);
                    break;
                case R.id.img_spain:
                    doProduct_ui(214);
                    break;
                case R.id.img_netherlands:
                    doProduct_ui(204);
                    break;
                case R.id.middle_all:
                    deng();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void objectSelected(Object obj) {
        // Activities chosen elsewhere open the same way as a banner click.
        if (obj != null && obj instanceof Activity) {
            Activity a = (Activity) obj;
            WebViewFragment wv = new WebViewFragment_();
            wv.setUrl(a.siteUrl);
            GuiUtil.setMainTitle(a.name);
            GuiUtil.mainUi.pushUi(wv);
        }
    }

    /**
     * With force set, a SIM fetch starts in the background; the holder is saved right away in both
     * cases, and on success getSims_bg saves it again with the new SIMs.
     */
    public void getSims(boolean force) {
        if (force) getSims_bg();
        CacheUtil.saveDataHolder2(AppEnu.g_dh2);
    }

    @Background
    protected void getSims_bg() {
        SimResult cr = ApiCall.get_all_sims(AppEnu.roam2freeId);
        if (cr.resultCode == 0) {
            AppCache.sims.clear();
            AppCache.sims.addAll(cr.sims);
            System.out.println("22 sims.size():" + AppCache.sims.size());
            // The holder is saved only after a successful fetch, but getSims_ui closes the hud in
            // every case.
            saveDataHolder2();
        }
        getSims_ui();
    }

    /**
     * Replaces g_dh2.sims with the loaded SIMs, then saves the holder.
     */
    private void saveDataHolder2() {
        AppEnu.g_dh2.sims.clear();
        AppEnu.g_dh2.sims.addAll(AppCache.sims);
        System.out.println("11 sims.size():" + AppCache.sims.size());
        CacheUtil.saveDataHolder2(AppEnu.g_dh2);
    }

    @UiThread
    protected void getSims_ui() {
        GuiUtil.closeHud();
    }


    @Override
    public void login_success() {
        // After a login, the caches are cleared, data is reloaded and the second holder is saved
        // without fetching SIMs.
        System.out.println("home login_success ...");
        clearData();
        loadData();
        getSims(false);
    }

    @Override
    public void logout_success() {
    }

    private boolean needLogin() {
        boolean needed = false;
        // An id of 0 or less counts as not logged in. The user gets a toast and is switched to tab
        // 3, and the caller must stop.
        if (AppEnu.roam2freeId <= 0) {
            GuiUtil.showToast("必须先登录，才能操作！");
            GuiUtil.mainUi.setSelected(3);
            needed = true;
        }
        return needed;
    }

    public void refreshPoint() {
        if (!refreshing) {
            refreshing = true;
            refreshPoint_bg();
        }
    }

    @Background
    protected void refreshPoint_bg() {
        CallResult cr = ApiCall.get_r2f_point(AppEnu.roam2freeId);
        refreshPoint_res(cr);
    }

    @UiThread
    protected void refreshPoint_res(CallResult cr) {
        // The guard is always cleared, but the user's points are updated only on success.
        refreshing = false;
        if (cr.resultCode == 0) {
            AppEnu.g_user.roam2freePoint = cr.r2fPoint;
        }
    }

    @Override
    public void onDone(int idx, boolean ok, final String str) {
        // When ok is true, str carries the scanned card number. The dialog's confirm button binds
        // it, and the cancel button has no listener; idx is not read.
        if (ok) {
            final NormalDialog dialog = GuiUtil.showDialog(getActivity(), 2, "是否绑定卡号：" + str + " ？", "绑定", "取消");
            dialog.setOnBtnClickL(
                    new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            doBind(str);
                            dialog.dismiss();
                        }
                    },
                    null
            );
        }
    }

    private void doBind(String str) {
        if (!binding) {
            binding = true;
            GuiUtil.showHud("请稍后...");
            doBind_bg(str);
        }
    }

    @Background
    protected void doBind_bg(String str) {
        // The result goes to doBind_res on the UI thread, which clears binding and closes the hud
        // in every case.
        CallResult cr = ApiCall.add_sim(AppEnu.roam2freeId, 1, str, null);
        doBind_res(cr);
    }

    @UiThread
    protected void doBind_res(CallResult cr) {
        binding = false;
        GuiUtil.closeHud();
        // On failure the server's resultStr is shown as the dialog text.
        if (cr.resultCode == 0) {
            GuiUtil.showDialog(getActivity(), 1, "SIM卡绑定成功！", "确定");
        } else {
            GuiUtil.showDialog(getActivity(), 1, cr.resultStr, "(>\ufe4f<)");
        }
    }

}
