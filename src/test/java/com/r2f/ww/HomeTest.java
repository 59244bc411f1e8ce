/*
 * Robolectric tests of the home tab against the stub backend in `server`, driven through AppTest
 * helpers that start the app, poll conditions, tap views and read the current fragment. They check
 * the banner pager and the country flags, the update offer and the installer intent it leads to,
 * and opening a banner's web page. They also cover how home behaves when the stub server is
 * stopped or the connectivity shadow reports no network. Some tests change the stub catalogue
 * before a start, so the app sees the changed data on its requests.
 */
package com.r2f.ww;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.widget.NormalDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.r2f.ww.tab.management.WebViewFragment;
import com.r2f.ww.tab.management.WhaleSimFragment;
import com.r2f.ww.tab.rateOfFlow.HomeFragment;
import com.r2f.ww.tab.rateOfFlow.ProductFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Test
    public void homeShowsServerBannerAndFlags() throws Exception {
        start();
        ViewPager pager = view(R.id.viewPager_RL);
        waitFor(() -> pager.getAdapter() != null);
        // The indicator row must hold one child per banner page, so both counts are three.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) view(R.id.viewGroup_LL)).getChildCount());
        // The current item is polled rather than read once, since it only reaches page 1 some time
        // after the adapter is set.
        waitFor(() -> pager.getCurrentItem() == 1);
        for (int id : new int[]{R.id.img_czech, R.id.img_germany, R.id.img_italy, R.id.img_french, R.id.img_spain, R.id.img_netherlands})
            assertEquals(View.VISIBLE, view(id).getVisibility());
    }

    @Test
    public void updateOfferedForNewerVersionOnly() throws Exception {
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer is a NormalDialog whose text must name version 1.1 from the stub catalogue.
        assertTrue(shows(offer.getWindow().getDecorView(), "1.1"));
        clickText(offer.getWindow().getDecorView(), "更新");
        // The update button replaces the offer with another dialog that holds update_progress;
        // comparing with `offer` keeps the old dialog from satisfying the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != offer
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_progress) != null);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        // The installer intent must carry the APK MIME type and a read grant, and its content URI
        // must yield exactly the stub server's ww.apk bytes, so the download is checked end to
        // end.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = main.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/apps/ww.apk")), in.readAllBytes());
        }
        // The first activity is taken down and controller cleared before a second start in the
        // same test.
        controller.pause().stop().destroy();
        controller = null;

        // Resetting ShadowDialog drops the first run's offer, so the final check sees only dialogs
        // from the second start, made after versionCode is lowered to 1.
        ShadowDialog.reset();
        ((Map<String, Object>) server.catalogue.get("appVersion")).put("versionCode", 1L);
        start();
        settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof NormalDialog);
    }

    @Test
    public void bannerTapOpensActivityPage() throws Exception {
        start();
        ViewPager pager = view(R.id.viewPager_RL);
        waitFor(() -> pager.getChildCount() > 0);
        pager.setCurrentItem(0);
        settle();
        // ViewPager child order need not match page order, so after moving to page 0 the leftmost
        // child is taken as that page's view.
        View page = pager.getChildAt(0);
        for (int i = 1; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() < page.getLeft()) page = pager.getChildAt(i);
        tap(page);
        // The first banner opens WebViewFragment with that banner's title and loads
        // activity1.html.
        assertTrue(currentFragment() instanceof WebViewFragment);
        assertEquals("鲸鱼SIM卡新用户礼", ((TextView) view(R.id.lblTitle)).getText().toString());
        WebView web = currentFragment().getView().findViewById(R.id.webView);
        assertNotNull(web);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/r2f_bss/pages/activity1.html"));

        // The back arrow acts when the finger lifts: not on a slight move, nor on a cancelled press.
        long t = SystemClock.uptimeMillis();
        // All three events share down time t; the move is only 2 pixels and ACTION_CANCEL ends the
        // gesture with no ACTION_UP.
        touch(view(R.id.btnTitleLeft), t, t, MotionEvent.ACTION_DOWN, 20, 20);
        touch(view(R.id.btnTitleLeft), t, t + 30, MotionEvent.ACTION_MOVE, 22, 20);
        touch(view(R.id.btnTitleLeft), t, t + 60, MotionEvent.ACTION_CANCEL, 22, 20);
        settle();
        assertTrue(currentFragment() instanceof WebViewFragment);
        // Only a real back step returns to HomeFragment.
        back();
        assertTrue(currentFragment() instanceof HomeFragment);
    }

    @Test
    public void offlineStartStillShowsHome() throws Exception {
        server.stop();
        start();
        waitFor(() -> "请检查网络！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // With the server stopped, the network toast appears and the flags are still expected
        // visible.
        assertEquals(View.VISIBLE, view(R.id.img_czech).getVisibility());
        // Back on home asks for confirmation in a dialog instead of closing at once.
        main.onBackPressed();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "要走了吗？"));
    }

    @Test
    public void startWithoutNetworkLeavesNoSpinner() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        // This toast differs from the server-down one by the missing exclamation mark, and the
        // comparison is exact.
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        Dialog hud = ShadowDialog.getLatestDialog();
        // A null latest dialog also passes, since no progress dialog may ever have been made.
        assertTrue(hud == null || !hud.isShowing());
    }

    @Test
    public void loginWithoutNetworkKeepsBannerAndNextLoginLoads() throws Exception {
        start();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original NetworkInfo is kept so it can be restored before the second login.
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        login("13800000091");
        click(R.id.tab1_home);
        ViewPager pager = view(R.id.viewPager_RL);
        pager.setCurrentItem(2);
        settle();
        // ViewPager clamps setCurrentItem to its last page, so reading back 2 proves at least
        // three banner pages survived the offline login.
        assertEquals(2, pager.getCurrentItem());

        shadowOf(cm).setActiveNetworkInfo(net);
        // Logout goes user tab, LL6, user_replace, then the 注销 button; the next login, with
        // network back, must let the Germany flag open ProductFragment.
        click(R.id.tab4_user);
        click(R.id.LL6);
        click(R.id.user_replace);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销");
        login("13800000091");
        click(R.id.tab1_home);
        click(R.id.img_germany);
        waitFor(() -> currentFragment() instanceof ProductFragment);
    }

    @Test
    public void savedGoodsShowOnceWhenServerIsDown() throws Exception {
        start();
        login("13800000092");
        // The first run logs in and stores its data; the second starts with the server up; the
        // third starts with it stopped, so the list must come from what the app saved.
        stopCountdown();
        controller.pause().stop().destroy();
        start();
        server.stop();
        controller.pause().stop().destroy();
        start();
        click(R.id.tab4_user);
        click(R.id.LL1);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "没有");
        waitFor(() -> currentFragment() instanceof WhaleSimFragment);
        ListView lst = ((PullToRefreshListView) view(R.id.datalst)).getRefreshableView();
        // Header views of the pull-to-refresh list are subtracted; exactly three rows means each
        // saved item shows once despite the repeated starts.
        assertEquals(3, lst.getAdapter().getCount() - lst.getHeaderViewsCount());
    }
}
