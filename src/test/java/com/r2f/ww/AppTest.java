package com.r2f.ww;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.r2f.ww.tab.management.LoginUi;

import com.r2f.ww.enu.AppCache;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.CallParam;
import com.r2f.ww.obj.DataHolder;
import com.r2f.ww.obj.DataHolder2;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import bss.BackendServer;

import static org.junit.Assert.fail;

/** Starts the back-end replacement and the app's launcher activity; helpers to wait for the screen and find views. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    protected BackendServer server;
    protected ActivityController<?> controller;
    protected MainActivity main;

    /** Background tasks running; the main looper runs only while none does, as the app's lists are filled off the UI thread. */
    private static final AtomicInteger busy = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        BackgroundExecutor.setExecutor(new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            public void execute(final Runnable r) {
                busy.incrementAndGet();
                super.execute(() -> {
                    try { r.run(); } finally { busy.decrementAndGet(); }
                });
            }
        });
        server = BackendServer.start(0, Paths.get("stubs/server/data"));
        pointAt(server.port());
        AppEnu.roam2freeId = 0;
        AppEnu.g_user = null;
        AppEnu.g_dh1 = new DataHolder();
        AppEnu.g_dh2 = new DataHolder2();
        AppCache.sims.clear();
        AppCache.activities.clear();
        CallParam.g_userToken = null;
    }

    @After
    public void stopServer() throws Exception {
        if (controller != null) {
            stopCountdown();
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Ends the login screen's 60 s resend countdown, whose thread would outlive the activity. */
    protected void stopCountdown() throws Exception {
        Field rest = LoginUi.class.getDeclaredField("restSecond"), thread = LoginUi.class.getDeclaredField("tickThrd");
        rest.setAccessible(true);
        thread.setAccessible(true);
        for (Stack<Fragment> s : main.backstacks.values())
            for (Fragment f : s)
                if (f instanceof LoginUi && thread.get(f) != null) {
                    rest.setInt(f, -1);
                    ((Thread) thread.get(f)).join();
                }
        ShadowLooper.idleMainLooper();
    }

    /** Points the app's settings at the loopback server, as the start command does. */
    public static void pointAt(int port) {
        CallParam.g_baseUrl = "http://127.0.0.1:" + port + "/r2f_bss/service?";
        CallParam.g_updateUrl = "http://127.0.0.1:" + port + "/r2f_bss/apps/ios/android.json";
    }

    /** Launches the manifest's MAIN/LAUNCHER activity, as Android does. */
    public static ActivityController<?> launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        Class<?> cls = Class.forName(found.get(0).activityInfo.name);
        intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        @SuppressWarnings("unchecked")
        ActivityController<?> c = Robolectric.buildActivity((Class<android.app.Activity>) cls, intent).setup();
        return c;
    }

    protected MainActivity start() throws Exception {
        controller = launch();
        main = (MainActivity) controller.get();
        settle();
        return main;
    }

    /** Logs in on the login screen shown, else through the account tab, with the SMS code the server sent (registering an unknown phone). */
    protected void login(String phone) {
        if (!(currentFragment() instanceof LoginUi))
            click(R.id.tab4_user);
        ((EditText) view(R.id.txtUser)).setText(phone);
        click(R.id.login_but_obtain);
        waitFor(() -> server.smsCodes.containsKey(phone));
        ((EditText) view(R.id.txt_verification)).setText(server.smsCodes.get(phone));
        click(R.id.btnLogin);
        waitFor(() -> AppEnu.roam2freeId > 0 && !(currentFragment() instanceof LoginUi));
        settle();
    }

    /** Runs the main looper while background work comes back, until the condition holds. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (busy.get() == 0) ShadowLooper.idleMainLooper();
            if (busy.get() == 0 && cond.getAsBoolean()) return;
            try { Thread.sleep(30); } catch (InterruptedException e) { return; }
        }
        fail("condition not reached");
    }

    /** Lets background work and posted UI work finish. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            if (busy.get() == 0) ShadowLooper.idleMainLooper();
            try { Thread.sleep(30); } catch (InterruptedException e) { return; }
        }
    }

    /** A view of the screen on top of the current tab, else of the activity. */
    protected <T extends View> T view(int id) {
        Fragment f = currentFragment();
        T v = f != null && f.getView() != null ? f.getView().<T>findViewById(id) : null;
        return v != null ? v : main.<T>findViewById(id);
    }

    /** A finger on the title bar's back arrow, which must take the tab's top screen away. */
    protected void back() {
        Stack<Fragment> stack = main.backstacks.get(main.getCurrTab());
        int depth = stack.size();
        click(R.id.btnTitleLeft);
        if (stack.size() != depth - 1) fail("the back arrow did not go back from " + stack.peek());
    }

    protected Fragment currentFragment() {
        Stack<Fragment> stack = main.backstacks.get(main.getCurrTab());
        return stack == null || stack.isEmpty() ? null : stack.peek();
    }

    /** Clicks the shown view that holds the text. */
    protected static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) fail("no view shows " + text);
        tap(v);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    protected void click(int id) {
        tap(view(id));
    }

    /**
     * A finger's tap in the middle of the view (the app's Over* views act on touches, not on performClick): the view
     * is scrolled into sight, then the touch goes to its window at the view's place, so a view over it takes the tap.
     */
    protected static void tap(View v) {
        if (!v.isShown()) fail("not shown, so not tappable: " + v);
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        waitFor(() -> true);
        tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** A finger's tap at (x, y) of the view. */
    protected static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(v, t, t + 50, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    /** A finger on the list row at position (a long press when asked), with the time a tap or press takes. */
    protected static void tapRow(ListView lst, int position, boolean longPress) {
        View row = lst.getChildAt(position - lst.getFirstVisiblePosition());
        if (!row.isShown()) fail("row not shown, so not tappable: " + position);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(lst, t, t, MotionEvent.ACTION_DOWN, x, y);
        ShadowLooper.idleMainLooper(longPress ? 1000 : 50, TimeUnit.MILLISECONDS);
        touch(lst, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        settle();
    }

    /** A finger's event at (x, y) of the view, as the screen delivers it: to the view's window, at that place. */
    protected static void touch(View v, long downTime, long time, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, at[0] + x, at[1] + y, 0));
    }

    /** True when a shown view holds the text. */
    protected boolean shows(String text) {
        return shows(main.getWindow().getDecorView(), text);
    }

    protected static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
