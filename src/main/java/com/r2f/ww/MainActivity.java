/*
 * Hosts the app's main screen: a tab bar whose content comes from a separate stack of fragments
 * per tab, kept in backstacks, plus a title bar with left and right OverButtons. Startup restores
 * cached data into the AppEnu and AppCache globals, opens the first tab, checks for an update when
 * online, and starts the sharing, push and WeChat SDKs. All navigation goes through pushUi, popUi
 * and popUiToRoot, which end in switchUi; switchUi hides or removes the current fragment, shows or
 * adds the target, records it in currFrag and shows or hides the tab bar. Login and logout rewrite
 * the global session and notify fragments on every stack. Results from other activities (scanner,
 * pictures, contact pick, QQ login) and WeChat responses go to callbacks that fragments register
 * through setters.
 */
package com.r2f.ww;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.AfterLogin;
import com.r2f.ww.base.AfterLogout;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.base.IntentResult;
import com.r2f.ww.base.ListResult;
import com.r2f.ww.enu.AppCache;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.http.CallParam;
import com.r2f.ww.obj.AppVersion;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.obj.DataHolder;
import com.r2f.ww.obj.DataHolder2;
import com.r2f.ww.obj.MsgList;
import com.r2f.ww.obj.P3AuthUser;
import com.r2f.ww.obj.PushMsg;
import com.r2f.ww.obj.ServiceConfig;
import com.r2f.ww.obj.SubscriberResult;
import com.r2f.ww.tab.management.LoginUi;
import com.r2f.ww.tab.management.LoginUi_;
import com.r2f.ww.tab.management.UserFragment;
import com.r2f.ww.tab.management.UserFragment_;
import com.r2f.ww.tab.management.VouchersFragment;
import com.r2f.ww.tab.management.VouchersFragment_;
import com.r2f.ww.tab.rateOfFlow.HomeFragment;
import com.r2f.ww.tab.rateOfFlow.HomeFragment_;
import com.r2f.ww.util.CacheUtil;
import com.r2f.ww.util.GuiUtil;

import com.r2f.ww.util.Str;
import com.r2f.ww.util.SystemBarTintManager;
import com.r2f.ww.util.UpdateManager;
import com.r2f.ww.view.OverButton;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single host activity for every screen; fragments reach it through GuiUtil.mainUi to push or pop
 * screens, set title buttons and register result callbacks.
 */
@EActivity
public class MainActivity extends FragmentActivity  implements
        IWXAPIEventHandler
{
    private FrameLayout rootView = null;
    private View overlay;
    /**
     * Static, so its value survives across instances; isFastDoubleClick both reads and updates it,
     * and both the voucher button and second-finger touches use it.
     */
    private static long lastClickTime;
    /**
     * Set once in onCreate: 0 if a network was up or connecting at creation, 1 if not. onDoClick
     * ignores every tab click unless it is 0.
     */
    public int ping;
    /**
     * Maps a tab name to that tab's fragment stack; the top of a stack is the screen that tab
     * shows. getTab looks up keys of the form "tab1" to "tab4".
     */
    public HashMap<String, Stack<Fragment>> backstacks = new HashMap<String, Stack<Fragment>>();
    @ViewById
    protected TextView lblTitle;
    @ViewById
    protected TextView tab01_text;
    @ViewById
    protected TextView tab04_text;

    @ViewById
    protected ImageView tab1_home_img;
    @ViewById
    protected ImageView tab4_user_img;

    @ViewById
    protected Button layout_vouchers;

    @ViewById
    protected LinearLayout tab1_home;
    @ViewById
    protected LinearLayout tab4_user;
    /**
     * Tab bar container; switchUi shows it only when the target is the generated home or user
     * fragment.
     */
    @ViewById
    protected LinearLayout main_LL;

    /**
     * Cached tab roots, reused so that returning to a tab does not create a new instance;
     * after_login replaces userFrag.
     */
    private HomeFragment homeFrag;
    private LoginUi loginFrag;
    private UserFragment userFrag;

    /**
     * Fragment that switchUi last showed; it is the "from" side of the next switch.
     */
    private Fragment currFrag;
    /**
     * Tab in use, set by selTab; pushUi and popUi without a tab argument act on it.
     */
    private String currTab;

    protected OverButton btnLeft;
    protected OverButton btnRight;

    public OverButton getBtnLeft()
    {
        return btnLeft;
    }

    public OverButton getBtnRight()
    {
        return btnRight;
    }

    /**
     * login_qq dereferences this, so it has to be assigned before that call.
     */
    public static Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Registered before any fragment exists, because doVouchersLst, after_login and onResp
        // call back through GuiUtil.mainUi.
        GuiUtil.mainUi = this;

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // The translucent status-bar flag only exists from API 19 (KitKat) on.
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT)
        {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.blue);

        btnLeft = (OverButton) findViewById(R.id.btnTitleLeft);
        btnLeft.setClickable(true);
        btnRight = (OverButton) findViewById(R.id.btnTitleRight);
        btnRight.setClickable(true);

        // Memory cache capped at 8 * 1024 * 1024 = 8,388,608 bytes, set up before setSelected
        // creates the first fragment that may load images.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new LruMemoryCache(8 * 1024 * 1024)).memoryCacheSize(8 * 1024 * 1024)
                .build();
        ImageLoader.getInstance().init(config);
        // Restores cached session globals before the first tab is built.
        loadCaches();

        // On first start tab1 has no stack, so selTab only sets currTab and setSelected pushes
        // homeFrag as the root without animation.
        setSelected(0);// default

        // A failed check leaves ping at 1, so the tab bar stays inert for this activity's life.
        if (isNetworkConnected())
        {
            chkUpdate();
            ping = 0;
        }
        else
        {
            GuiUtil.showToast("请检查网络");
            ping = 1;
        }
        wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        boolean res = wx_api.registerApp("YOUR_WX_APP_ID");
        System.out.println("wxRegisterApp:" + res);

        ShareSDK.initSDK(this);
        // The push API key comes from the manifest meta-data "api_key"; getMetaValue yields null
        // if it is missing.
        PushManager.startWork(getApplicationContext(), 0,
                getMetaValue(this, "api_key"));
    }

    /**
     * Sets or clears the translucent-status bit on a copy of the window attributes; the change
     * applies only when the attributes are written back with setAttributes.
     */
    private void setTranslucentStatus(boolean on)
    {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on)
        {
            winParams.flags |= bits;
        }
        else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * One listener is shared by login_qq and the fallback branch of onActivityResult, so the QQ
     * result reaches the same BaseUiListener.
     */
    IUiListener listener = new BaseUiListener();

    private void login_qq()
    {
        mTencent.login(this, "all", listener);
    }

    /**
     * Runs on a background thread. The result is kept in the login_cr field, which login3p_res
     * then reads on the UI thread; that field is the only hand-off between the two.
     */
    @Background
    protected void login3p_bg()
    {
        login_cr = ApiCall.login(1, null, null, AppEnu.g_p3user.type, AppEnu.g_p3user.p3uid, 0);

        login3p_res();
    }

    @UiThread
    protected void login3p_res()
    {
        GuiUtil.closeHud();
        // A resultCode of 0 is success; the token goes into CallParam for later API calls, and
        // into g_dh2 with the user. Setting roam2freeId makes setSelected(3) choose the user
        // screen instead of the login screen.
        if (login_cr.resultCode == 0)
        {
            CallParam.g_userToken = login_cr.userToken;
            AppEnu.g_dh2.p3user = AppEnu.g_p3user;
            AppEnu.g_dh2.userToken = login_cr.userToken;
            AppEnu.g_user = login_cr.subscriber;
            AppEnu.roam2freeId = AppEnu.g_user.roam2freeId;
            AppEnu.g_dh2.user = AppEnu.g_user;
            Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();

            after_login();
        }
        else
        {
            // On failure the server text is shown and the session globals are left as they were.
            GuiUtil.showToast(login_cr.resultStr);
        }
    }

    /**
     * Receives the QQ SDK login callbacks and turns a completed login into a server login.
     */
    private class BaseUiListener implements IUiListener
    {
        @Override
        public void onComplete(Object response)
        {
            try
            {
                // The cast and any exception from doComplete are caught here, so a malformed
                // response only logs a stack trace.
                doComplete((JSONObject) response);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        protected void doComplete(JSONObject values)
        {
            // Each JSON field is read in its own try, so a missing "openid" does not stop "name"
            // from being read; a failed field keeps its default. Type 3 is the value passed to
            // ApiCall.login for this provider.
            AppEnu.g_p3user = new P3AuthUser();
            try
            {
                AppEnu.g_p3user.p3uid = "" + values.get("openid");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            try
            {
                AppEnu.g_p3user.p3name = "" + values.get("name");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            AppEnu.g_p3user.type = 3;
            AppEnu.g_p3user.p3type = "腾讯QQ";

            // This progress hud is closed in login3p_res on both success and failure.
            GuiUtil.showHud("请等待...");
            login3p_bg();
        }

        @Override
        public void onError(UiError e)
        {
            GuiUtil.showToast("登录失败!");
        }

        @Override
        public void onCancel()
        {
            GuiUtil.showToast("登录失败!");
        }
    }

    /**
     * Copies the declared fields of the runtime class only, static ones included and inherited
     * ones left out, using setAccessible to read private ones. A null object gives null, and
     * reflection errors reach the caller.
     */
    public static HashMap<String, Object> objectToMap(Object obj) throws Exception
    {
        if (obj == null)
        {
            return null;
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        Field[] declaredFields = obj.getClass().getDeclaredFields();
        for (Field field : declaredFields)
        {
            field.setAccessible(true);
            map.put(field.getName(), field.get(obj));
        }

        return map;
    }

    /**
     * Counts a network that is still connecting as connected; no active network gives false.
     */
    public boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null)
        {
            return ni.isConnectedOrConnecting();
        }
        return false;
    }

    @Override
    protected void onDestroy()
    {
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        // Persists push messages whenever the activity leaves the foreground, not only on destroy,
        // despite the log text.
        super.onStop();

        saveMsgs();

        System.out.println("onDestroy saveMsgs:" + AppCache.pushmsgs.size());
    }

    private void saveMsgs()
    {
        // The flag is set before the write, so later calls do nothing while it stays true. An
        // empty list also sets it but writes nothing.
        if (!AppCache.push_saved)
        {
            AppCache.push_saved = true;
            int size = AppCache.pushmsgs.size();
            if (size > 0)
            {
                MsgList ml = new MsgList();
                ml.msgs.addAll(AppCache.pushmsgs);
                CacheUtil.savePushMsgs(ml);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // A second finger landing within 1000 ms of the last recorded time is consumed here and
        // never reaches the views.
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
        {
            if (isFastDoubleClick())
            {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true for a call 1 to 999 ms after the last recorded time, without updating that
     * time. Example: recorded 5000, calls at 5600 (true) and 6100 (1100 since 5000, false, now
     * recorded). A zero or negative gap is treated as a new click.
     */
    public boolean isFastDoubleClick()
    {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000)
        {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Returns null for null arguments, an unknown package, no meta-data bundle or no such key.
     */
    private static String getMetaValue(Context context, String metaKey)
    {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null)
        {
            return null;
        }
        try
        {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai)
            {
                metaData = ai.metaData;
            }
            if (null != metaData)
            {
                apiKey = metaData.getString(metaKey);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return apiKey;
    }

    public FrameLayout getRootView()
    {
        return rootView;
    }

    public View getOverlay()
    {
        return overlay;
    }

    /**
     * Tab and voucher clicks work only when ping is 0. The tab ids map to indices 0 and 3, the
     * only cases setSelected handles.
     */
    @Click(
    { R.id.tab1_home, R.id.tab4_user, R.id.layout_vouchers })
    protected void onDoClick(View view)
    {
        if (ping == 0)
        {
            if (view == null)
            {
                return;
            }
            switch (view.getId())
            {
                case R.id.tab1_home:
                    setSelected(0);
                    break;
                case R.id.tab4_user:
                    setSelected(3);
                    break;
                case R.id.layout_vouchers:
                    // The voucher button shares the double-click timer with multi-touch filtering.
                    if (!isFastDoubleClick())
                        doVouchersLst();
                    break;
            }
        }
    }

    /**
     * Creates a new voucher screen each time and stacks it on the current tab.
     */
    private void doVouchersLst()
    {
        VouchersFragment ui = new VouchersFragment_();
        GuiUtil.mainUi.pushUi(ui);
    }

    /**
     * Greys out both tabs so that setSelected only has to highlight the chosen one.
     */
    private void resetImgs()
    {
        tab01_text.setTextColor(getResources().getColor(R.color.TabTextColor));
        tab04_text.setTextColor(getResources().getColor(R.color.TabTextColor));

        tab1_home_img.setImageResource(R.drawable.traffic_grey);
        tab4_user_img.setImageResource(R.drawable.management_grey);
    }

    /**
     * For a tab that already has a stack, selTab shows its top screen; on the first visit the root
     * is pushed. For tab4 the root is the user screen when roam2freeId > 0, else the login screen.
     * Any index other than 0 or 3 leaves both tabs grey and changes nothing else.
     */
    public void setSelected(int idx)
    {
        resetImgs();
        switch (idx)
        {
            case 0:
                if (!selTab(AppEnu.tab1_name))
                {
                    if (homeFrag == null)
                    {
                        homeFrag = new HomeFragment_();
                    }
                    // currTab was just set by selTab, so the root lands on the chosen tab's stack.
                    pushUi(currTab, homeFrag, false);
                }
                tab01_text.setTextColor(getResources().getColor(R.color.CommonBgTopColor));
                tab1_home_img.setImageResource(R.drawable.traffic_bright);
                break;
            case 3:
                if (!selTab(AppEnu.tab4_name))
                {
                    if (AppEnu.roam2freeId > 0)
                    {
                        if (userFrag == null)
                        {
                            userFrag = new UserFragment_();
                        }
                        pushUi(currTab, userFrag, false);
                    }
                    else
                    {
                        if (loginFrag == null)
                        {
                            loginFrag = new LoginUi_();
                        }
                        pushUi(currTab, loginFrag, false);
                    }
                }
                tab04_text.setTextColor(getResources().getColor(R.color.CommonBgTopColor));
                tab4_user_img.setImageResource(R.drawable.management_bright);
                break;
        }

    }

    public String getCurrTab()
    {
        return currTab;
    }

    /**
     * Switches without animation and with push=true, so the previous tab's fragment is hidden, not
     * removed, and keeps its state. currTab changes even when no stack exists yet, which
     * setSelected relies on.
     */
    public boolean selTab(String tab)
    {
        boolean res = false;
        if (tab != null)
        {
            Stack<Fragment> stack = backstacks.get(tab);
            if (stack != null && stack.size() > 0)
            {
                Fragment f = stack.peek();
                System.out.println("currFrag:" + currFrag);
                switchUi(tab, currFrag, f, false, true);
                res = true;
            }

            currTab = tab;
        }

        return res;
    }

    /**
     * Restores three caches in order: app config (fetched from the server if absent), the login
     * session with its SIM list, and push messages.
     */
    private void loadCaches()
    {
        DataHolder dh1 = CacheUtil.loadDataHolder();
        if (dh1 != null)
        {
            AppEnu.g_dh1 = dh1;
            AppEnu.g_dh1.loaded = true;
            if (AppEnu.g_dh1.svc_cfg != null)
                AppEnu.webShopUrl = AppEnu.g_dh1.svc_cfg.webShopUrl;
        }
        if (dh1 == null || dh1.svc_cfg == null)
        {
            getServiceConfig();
        }

        DataHolder2 dh2 = CacheUtil.loadDataHolder2();
        if (dh2 != null)
        {
            AppEnu.g_dh2 = dh2;
            dh2.loaded = true;
            AppEnu.g_user = dh2.user;
            AppEnu.g_p3user = dh2.p3user;
            if (dh2.user != null)
                AppEnu.roam2freeId = dh2.user.roam2freeId;
            CallParam.g_userToken = dh2.userToken;

            AppCache.sims.clear();
            AppCache.sims.addAll(dh2.sims);
        }

        // push msgs
        MsgList ml = CacheUtil.loadPushMsgs();
        if (ml != null)
        {
            AppCache.pushmsgs.clear();
            AppCache.pushmsgs_hash.clear();
            String key;
            for (PushMsg m : ml.msgs)
            {
                AppCache.pushmsgs.add(m);
                // Rebuilds the lookup table of known messages keyed by title and content, e.g.
                // title "A" and content "B" give key "A_B" with value 1.
                key = m.title + "_" + m.content;
                AppCache.pushmsgs_hash.put(key, 1);
            }
        }
    }

    /**
     * Keeps getServiceConfig from starting a second fetch while one runs.
     */
    private boolean getting;

    public void getServiceConfig()
    {
        if (!getting)
        {
            getting = true;
            getServiceConfig_bg();
        }
    }

    /**
     * On success copies the config into g_dh1 and the URL and point-value globals; on failure the
     * cached values stay. The flag is cleared either way, so a later call can retry.
     */
    @Background
    public void getServiceConfig_bg()
    {
        ServiceConfig sc = ApiCall.get_service_config();
        if (sc != null && sc.resultCode == 0)
        {
            AppEnu.g_dh1.svc_cfg = sc;
            AppEnu.r2fPointRMBValue = sc.r2fPointRMBValue;
            AppEnu.webShopUrl = sc.webShopUrl;
            AppEnu.promotionUrl = sc.promotionUrl;
        }
        getting = false;
    }

    /**
     * Uses the back icon with no label.
     */
    public void setLeftBtn(View.OnClickListener lntr)
    {
        setLeftBtn(null, R.drawable.back, lntr);
    }

    public void setLeftBtn(String title, View.OnClickListener lntr)
    {
        setLeftBtn(title, R.drawable.back, lntr);
    }

    public void resetBtnSizes()
    {
    }

    /**
     * A blank title hides the label and an imgResId of 0 or less hides the icon; e.g. ("Back", 0,
     * l) shows text only. Each call replaces the click listener.
     */
    public void setLeftBtn(String title, int imgResId, View.OnClickListener lntr)
    {
        if (!Str.isBlank(title))
        {
            btnLeft.getLblLeft().setText(title);
            btnLeft.getLblLeft().setVisibility(View.VISIBLE);
        }
        else
        {
            btnLeft.getLblLeft().setVisibility(View.GONE);
        }
        if (imgResId > 0)
        {
            btnLeft.getImgLeft().setImageResource(imgResId);
            btnLeft.getImgLeft().setVisibility(View.VISIBLE);
        }
        else
        {
            btnLeft.getImgLeft().setVisibility(View.GONE);
        }
        btnLeft.setClickLntnr(lntr);
    }

    /**
     * Same rules as setLeftBtn for the right button; the exact title " +  " also sets the label
     * text size to 20.
     */
    public void setRightBtn(String title, int imgResId, View.OnClickListener lntr)
    {
        if (!Str.isBlank(title))
        {
            if (title.equals(" +  "))
            {
                btnRight.getLblLeft().setTextSize(20);
            }
            btnRight.getLblLeft().setText(title);
            btnRight.getLblLeft().setVisibility(View.VISIBLE);
        }
        else
        {
            btnRight.getLblLeft().setVisibility(View.GONE);
        }
        if (imgResId > 0)
        {
            btnRight.getImgLeft().setImageResource(imgResId);
            btnRight.getImgLeft().setVisibility(View.VISIBLE);
        }
        else
        {
            btnRight.getImgLeft().setVisibility(View.GONE);
        }
        btnRight.setClickLntnr(lntr);
    }

    public TextView getLblTitle()
    {
        return lblTitle;
    }

    public void after_login()
    {
        // Builds a new user screen on every login.
        after_login(new UserFragment_());
    }

    /**
     * Calls login_success on every AfterLogin fragment in every tab stack, then pushes the user
     * screen onto the current tab. That leaves the login screen right below it, which makes popUi
     * refuse to go back to it.
     */
    public void after_login(UserFragment ui)
    {
        userFrag = ui;
        Set<String> keys = backstacks.keySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext();)
        {
            String tab = it.next();
            Stack<Fragment> stack = backstacks.get(tab);
            for (Fragment f : stack)
            {
                if (f instanceof AfterLogin)
                {
                    AfterLogin al = (AfterLogin) f;
                    al.login_success();
                }
            }
        }

        GuiUtil.mainUi.pushUi(ui);
    }

    /**
     * Records frag as the top of the tab's stack without a fragment transaction, skipping the push
     * if it already equals the top.
     */
    private void pushTop(String tab, Fragment frag)
    {
        if (tab != null && frag != null)
        {
            Stack<Fragment> stack = backstacks.get(tab);
            if (stack == null)
            {
                stack = new Stack<Fragment>();
                backstacks.put(tab, stack);
            }

            if (stack.size() == 0)
            {
                stack.push(frag);
            }
            else
            {
                Fragment f = stack.peek();
                if (!f.equals(frag))
                {
                    stack.push(frag);
                }
            }
        }
    }

    /**
     * Pops the top only if it equals frag; otherwise leaves the stack as it is.
     */
    private void removeTop(String tab, Fragment frag)
    {
        if (tab != null && frag != null)
        {
            Stack<Fragment> stack = backstacks.get(tab);
            if (stack != null && stack.size() > 0)
            {
                Fragment f = stack.peek();
                if (f.equals(frag))
                {
                    stack.pop();
                }
            }
        }
    }

    /**
     * Needs a logged-in g_user. Username and auth code are read before g_user is cleared so the
     * login screen can be prefilled. The cleared holder is saved so the next start restores no
     * session.
     */
    public void after_logout()
    {
        String userName = AppEnu.g_user.username;
        int authCode = AppEnu.g_user.authCode;

        if (loginFrag == null)
        {
            loginFrag = new LoginUi_();
        }
        loginFrag.setData(userName, authCode);

        AppEnu.roam2freeId = 0;
        AppEnu.g_user = null;
        CallParam.g_userToken = null;
        AppCache.sims.clear();

        AppEnu.g_dh2.clear();
        CacheUtil.saveDataHolder2(AppEnu.g_dh2);

        // 把LoginUi_ 替换掉 UserFragment
        removeTop(currTab, userFrag);
        // Only the stack records change here; no fragment transaction runs, so the visible screen
        // is not swapped by this step.
        pushTop(currTab, loginFrag);

        // Calls logout_success on every AfterLogout fragment in every tab stack.
        Set<String> keys = backstacks.keySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext();)
        {
            String tab = it.next();
            Stack<Fragment> stack = backstacks.get(tab);
            for (Fragment f : stack)
            {
                if (f instanceof AfterLogout)
                {
                    AfterLogout al = (AfterLogout) f;
                    al.logout_success();
                }
            }
        }
    }

    /**
     * Uses the current tab, with animation.
     */
    public void pushUi(Fragment to)
    {
        pushUi(currTab, to, true);
    }

    public void pushUi(String tab, Fragment to)
    {
        pushUi(tab, to, true);
    }

    /**
     * Does nothing if tab or fragment is null. The stack is created on first use, and the switch
     * runs before the push so that currFrag is still the old screen when it is hidden.
     */
    public void pushUi(String tab, Fragment to, boolean anim)
    {
        if (tab != null && to != null)
        {
            Stack<Fragment> stack = backstacks.get(tab);
            if (stack == null)
            {
                stack = new Stack<Fragment>();
                backstacks.put(tab, stack);
            }
            switchUi(tab, currFrag, to, anim, true);
            stack.push(to);
        }
    }

    /**
     * Returns false only when tab is null or both fragments are null. Pushing slides in from the
     * right and hides "from", so it stays in the manager; popping slides from the left and removes
     * "from".
     */
    public boolean switchUi(String tab, Fragment from, Fragment to, boolean anim, boolean push)
    {
        boolean result = false;
        if (tab != null && (from != null || to != null))
        {
            System.out.println("tab:" + tab + "  from:" + from + "  to:" + to + "  push:" + push);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (anim)
            {
                if (push)
                {
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else
                {
                    transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
            if (from != null)
            {
                if (push)
                {
                    transaction.hide(from);
                }
                else
                {
                    transaction.remove(from);
                }
            }

            if (to != null)
            {
                // Matches the generated subclass names, so only the home and user roots show the
                // tab bar; every other screen hides it.
                if (to.getClass().getName().equals("com.r2f.ww.tab.rateOfFlow.HomeFragment_")
                        || to.getClass().getName().equals("com.r2f.ww.tab.management.UserFragment_"))
                {
                    main_LL.setVisibility(View.VISIBLE);
                }
                else
                {
                    main_LL.setVisibility(View.GONE);
                }
                // A fragment already in the manager is shown again, not added twice into
                // layout_content.
                if (to.isAdded())
                {
                    transaction.show(to);
                }
                else
                {
                    transaction.add(R.id.layout_content, to);
                }
            }
            // Allows commits after the state has been saved; the transaction runs later, after the
            // next lines.
            transaction.commitAllowingStateLoss();
            if (to != null)
            {
                currFrag = to;
                // uiShowed runs after each switch, for fragments that are shown again as well as
                // newly added ones.
                if (to instanceof BaseUi)
                {
                    BaseUi bu = (BaseUi) to;
                    bu.uiShowed();
                }
            }
            result = true;
        }
        return result;
    }

    public boolean popUi()
    {
        return popUi(currTab, true);
    }

    public boolean popUi(String tab)
    {
        return popUi(tab, true);
    }

    /**
     * Needs at least two entries on the stack. Refuses if the screen below the top is the
     * generated login screen. Example: [LoginUi_, UserFragment_] returns false, so back from the
     * user screen asks to exit instead.
     */
    public boolean popUi(String tab, boolean anim)
    {
        boolean result = false;
        Stack<Fragment> stack = backstacks.get(tab);
        if (stack != null && stack.size() > 1)
        {
            if (!(stack.size() > 1 && stack.get(stack.size() - 2).getClass().getName()
                    .equals("com.r2f.ww.tab.management.LoginUi_")))
            {
                stack.pop();
                Fragment to = stack.peek();
                switchUi(tab, currFrag, to, anim, false);
                result = true;
            }
        }
        return result;
    }

    public boolean popUiToRoot()
    {
        return popUiToRoot(currTab, false);
    }

    /**
     * Pops everything above the root in one transaction, removing each popped fragment unless it
     * is detached, then shows the root. Example: a stack of 4 removes 3. Returns false for a stack
     * of one or none.
     */
    public boolean popUiToRoot(String tab, boolean anim)
    {
        boolean result = false;
        Stack<Fragment> stack = backstacks.get(tab);
        if (stack != null && stack.size() > 1)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            while (stack.size() > 1)
            {
                Fragment f = stack.pop();
                if (!f.isDetached())
                {
                    transaction.remove(f);
                }
            }
            transaction.commitAllowingStateLoss();
            Fragment root = stack.peek();
            switchUi(tab, currFrag, root, anim, false);
            result = true;
        }
        return result;
    }

    /**
     * Back first pops within the current tab; only when nothing can be popped does it ask whether
     * to quit.
     */
    @Override
    public void onBackPressed()
    {
        boolean isBack = false;
        if (currTab != null)
            isBack = popUi();
        if (!isBack)
        {
            final NormalDialog dialog = GuiUtil.showDialog(MainActivity.this, 2, "要走了吗？", "嗯",
                    "稍等");
            dialog.setOnBtnClickL(new OnBtnClickL()
            {
                @Override
                public void onBtnClick()
                {
                    // System.exit ends the process without further lifecycle callbacks, so
                    // messages are saved here first.
                    saveMsgs();
                    System.exit(0);
                }
            }, null);
        }
    }

    /**
     * Background check: null means the call failed; a newer versionCode than the installed one
     * offers an update; an equal or lower one does nothing.
     */
    @Background
    protected void chkUpdate()
    {
        AppVersion v = ApiCall.chkUpdate();
        if (v == null)
        {
            showFailNet();
        }
        else
        {
            if (v.versionCode > GuiUtil.getVersionCode())
            {
                showVer(v);
            }
        }
    }

    @UiThread
    protected void showFailNet()
    {
        Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
    }

    /**
     * The first button opens the download dialog; the second has no listener.
     */
    @UiThread
    protected void showVer(final AppVersion v)
    {
        final NormalDialog dialog = GuiUtil.showDialog(MainActivity.this, 2, v.descr, "更新", "取消");

        dialog.setOnBtnClickL(new OnBtnClickL()
        {
            @Override
            public void onBtnClick()
            {
                UpdateManager um = new UpdateManager(MainActivity.this, v);
                um.showDownloadDialog();
            }
        }, null);
    }

    public HomeFragment getHome()
    {
        return homeFrag;
    }

    public UserFragment getUserFragment()
    {
        return userFrag;
    }

    /**
     * Index 0 to 3 maps to keys "tab1" to "tab4", e.g. 3 gives "tab4". Out of range, unknown or
     * empty tabs give null.
     */
    public Fragment getTab(int idx)
    {
        Fragment fragment = null;
        if (idx < 0 || idx > 3)
        {
            return fragment;
        }
        String tab = "tab" + (idx + 1);
        Stack<Fragment> stack = backstacks.get(tab);
        if (stack != null && stack.size() > 0)
        {
            fragment = stack.peek();
        }
        return fragment;
    }

    private IWXAPI wx_api;

    public IWXAPI getWx_api()
    {
        return wx_api;
    }

    /**
     * Written by login3p_bg on a background thread and read by login3p_res on the UI thread.
     */
    private SubscriberResult login_cr;

    /**
     * Each result callback is one slot; a setter replaces the previous callback, so results go to
     * whichever was registered last.
     */
    private ActionResult wxActRes;

    public void setWxActRes(ActionResult wxActRes)
    {
        this.wxActRes = wxActRes;
    }

    private ActionResult scanActRes;
    private IntentResult imageRes;
    private ListResult phoneRes;

    public void setScanActRes(ActionResult scanActRes)
    {
        this.scanActRes = scanActRes;
    }

    public void setImageRes(IntentResult imageRes)
    {
        this.imageRes = imageRes;
    }

    public void setPhoneRes(ListResult phoneRes)
    {
        this.phoneRes = phoneRes;
    }

    /**
     * Shows the openId; the switch has only a default case.
     */
    @Override
    public void onReq(BaseReq req)
    {
        Toast.makeText(this, "openid = " + req.openId, Toast.LENGTH_SHORT).show();
        switch (req.getType())
        {
        default:
            break;
        }
    }

    /**
     * Maps the WeChat error code to a string resource; only ERR_OK counts as success. The callback
     * gets 0 as its first argument.
     */
    @Override
    public void onResp(BaseResp resp)
    {
        Toast.makeText(this, "openid = " + resp.openId, Toast.LENGTH_SHORT).show();
        String result = "";
        boolean ok = false;
        switch (resp.errCode)
        {
            case BaseResp.ErrCode.ERR_OK:
                ok = true;
                result = GuiUtil.mainUi.getResources().getString(R.string.wxcode_success);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = GuiUtil.mainUi.getResources().getString(R.string.wxcode_cancel);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = GuiUtil.mainUi.getResources().getString(R.string.wxcode_deny);
                break;
            default:
                result = GuiUtil.mainUi.getResources().getString(R.string.wxcode_unknown);
                break;
        }
        if (wxActRes != null)
        {
            wxActRes.onDone(0, ok, result);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Passes the intent to the WeChat API, which calls onReq or onResp on this activity.
        wx_api.handleIntent(intent, this);
    }

    /**
     * On API 23 and later the scanner starts only with camera permission; otherwise it is
     * requested with code 1 and onRequestPermissionsResult starts the scanner.
     */
    public void doScan()
    {
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int hasCameraPermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED)
            {
                // 没有权限。
                ActivityCompat.requestPermissions(this,
                        new String[]
                        { Manifest.permission.CAMERA }, 1);
            }
            else
            {
                // 有权限了，去放肆吧。
                startActivityForResult(openCameraIntent, AppEnu.ReqCode_SCAN_BARCODE);
            }
        }
        else
        {
            startActivityForResult(openCameraIntent, AppEnu.ReqCode_SCAN_BARCODE);
        }
    }

    /**
     * Each denied entry shows a dialog whose second button opens this app's settings page. Each
     * granted entry for code 1 starts the scanner; the one-permission request from doScan gives a
     * single launch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++)
        {
            int result = grantResults[i];
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                // 权限拒绝的操作
                final NormalDialog dialog = GuiUtil.showDialog(this, 2, "您拒绝了所申请权限,部分功能可能无法正常使用",
                        "知道了", "前往设置");
                dialog.setOnBtnClickL(new OnBtnClickL()
                {
                    @Override
                    public void onBtnClick()
                    {
                        dialog.dismiss();
                    }
                }, new OnBtnClickL()
                {
                    @Override
                    public void onBtnClick()
                    {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
            }
            else if (requestCode == 1)
            {
                // 允许了权限
                Intent openCameraIntent = new Intent(this, CaptureActivity.class);
                startActivityForResult(openCameraIntent, AppEnu.ReqCode_SCAN_BARCODE);
            }
        }
    }

    /**
     * The chosen contact returns through onActivityResult as ReqCode_CHOOSE_PHONE.
     */
    public void choosePhone()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, AppEnu.ReqCode_CHOOSE_PHONE);
    }

    /**
     * Routes each result by request code to the matching callback; any other code is passed to the
     * QQ SDK with the shared listener, which is how QQ login completes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppEnu.ReqCode_SCAN_BARCODE)
        {
            if (resultCode == RESULT_OK)
            {
                // Relies on the scanner returning an Intent with a "result" extra on RESULT_OK.
                String scanResult = data.getExtras().getString("result");

                if (scanActRes != null)
                    scanActRes.onDone(0, true, scanResult);
            }
            else
            {
                if (scanActRes != null)
                    scanActRes.onDone(0, false, null);
            }
        }
        else if (requestCode == AppEnu.ReqCode_TAKE_PICTURE || requestCode == AppEnu.ReqCode_CHOOSE_PICTURE)
        {
            if (imageRes != null)
            {
                imageRes.onDone(requestCode, resultCode == RESULT_OK, data);
            }
        }
        else if (requestCode == AppEnu.ReqCode_CHOOSE_PHONE)
        {
            if (phoneRes != null)
            {
                // Phone numbers are extracted before the result code is checked; the callback gets
                // both.
                List<String> lst = GuiUtil.getPhoneNumber(data);
                phoneRes.onDone(resultCode == RESULT_OK, lst);
            }
        }
        else
        {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    /**
     * Background registration of the push device token for the current roam2freeId; the outcome is
     * only logged.
     */
    @Background
    public void regPushDevice()
    {
        CallResult cr = ApiCall.register_notification_id(AppEnu.roam2freeId, AppEnu.deviceToken);

        System.out.println("register_notification_id:" + cr.resultCode + "  " + cr.resultStr);
    }
}
