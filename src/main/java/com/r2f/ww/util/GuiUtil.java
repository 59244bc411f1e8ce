/*
 * Static helpers that all act through the shared MainActivity in mainUi: status messages, dialogs,
 * a progress HUD, an overlay placed over a view, image loading, sharing and reading a picked
 * contact's phone numbers. Some methods return quietly while mainUi is null; others, such as the
 * overlay, status bar and size helpers, dereference it directly and need it set first. Some state
 * lives in static fields: the current HUD, the cached status bar height, and the list dialog's
 * arguments, which showList stores and ListDialogFragment reads later.
 */
package com.r2f.ww.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.widget.NormalDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.r2f.ww.MainActivity;
import com.r2f.ww.view.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class GuiUtil {

	/**
	 * Set by the main activity, which most methods here need as their context.
	 */
	public static MainActivity mainUi;

	public static Fragment getTab(int index) {
		return (mainUi == null) ? null : mainUi.getTab(index);
	}

	/**
	 * Holds the most recently shown HUD so the next showHud can dismiss it before showing another.
	 */
	private static ProgressHUD hud;

	/**
	 * Measures a view before layout so its measured size is available; a
	 * non-positive height is measured as unspecified.
	 */
	public static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width is measured against a parent spec of 0 with padding 0, so a fixed width in the
		// params stays exact.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public static int getVersionCode() {
		// Stays 0 when mainUi is null or the package lookup fails.
		int versionCode = 0;
		if (mainUi != null) {
			try {
				versionCode = mainUi.getPackageManager().getPackageInfo(
						"com.r2f.ww", 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	private static DisplayImageOptions dfg_img_option;

	public static void setImg(ImageView iv, String url) {
		if (iv == null || url == null || !url.startsWith("http"))
			return;
		// Display options are built once on first use and reused for every later image, with
		// memory and disk caching on.
		if (dfg_img_option == null) {
			dfg_img_option = new DisplayImageOptions.Builder()//
					.cacheInMemory(true)//
					.cacheOnDisk(true)//
					.bitmapConfig(Bitmap.Config.RGB_565)//
					.build();
		}
		ImageLoader.getInstance().displayImage(url, iv, dfg_img_option);
	}

	/**
	 * -100 marks "not computed yet"; any value of 0 or more is treated as cached.
	 */
	private static int statusBarHeight = -100;;

	public static int getStatusBarHeight() {
		if (statusBarHeight >= 0)
			return statusBarHeight;
		Rect frame = new Rect();
		mainUi.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is taken as the status bar height, e.g. 63 px, and
		// reused on every later call.
		statusBarHeight = frame.top;
		return statusBarHeight;
	}

	public static void showOverlay(View view) {
		if (view == null)
			return;
		// Requires mainUi to be set and the overlay's params to be FrameLayout params.
		View ol = mainUi.getOverlay();
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) ol
				.getLayoutParams();
		int[] point = new int[2];
		view.getLocationInWindow(point);
		p.leftMargin = point[0];
		// Window coordinates include the status bar, so it is subtracted: a view at (20, 300) with
		// a 63 px bar gives margins 20 and 237.
		p.topMargin = point[1] - getStatusBarHeight();
		// Uses the measured size, so the view must already have been measured, for example by
		// measureView.
		p.height = view.getMeasuredHeight();
		p.width = view.getMeasuredWidth();
		ol.setVisibility(View.VISIBLE);
		ol.setLayoutParams(p);
	}

	public static void hideOverlay() {
		View ol = mainUi.getOverlay();
		ol.setVisibility(View.GONE);
	}

	public static int getScreenWidth() {
		DisplayMetrics dm = mainUi.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int dip2px(float dipValue) {
		float scale = mainUi.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 7 dip at density 1.5 is 10.5 +
		// 0.5, giving 11.
		return (int) (dipValue * scale + 0.5f);
	}

	public static void setMainTitle(String s) {
		if (s != null) {
			mainUi.getLblTitle().setText(s);
		}
	}

	public static void showHud(String s) {
		// The one-argument form lets the user cancel the HUD.
		GuiUtil.showHud(s, true);
	}

	public static void showHud(String s, boolean cancel) {
		if (s == null || mainUi == null)
			return;
		// Any HUD already showing is dismissed first, so at most one is tracked.
		if (hud != null) {
			hud.dismiss();
			hud = null;
		}
		hud = ProgressHUD.show(mainUi, s, true, cancel, null);
	}

	public static void closeHud() {
		if (hud != null) {
			hud.dismiss();
		}
	}

	public static void showToast(String s) {
		showToast(s, Toast.LENGTH_SHORT);
	}

	public static void showToast(String s, int t) {
		if (mainUi == null || s == null)
			return;
		Toast.makeText(mainUi, s, t).show();
	}

	/**
	 * The list dialog's arguments, written by showList and read in
	 * ListDialogFragment.onCreateDialog when the fragment builds its dialog.
	 */
	static String mtitle, mcancelText;
	static String[] mitems;

	static DialogInterface.OnClickListener mokLsnr, mcanelLsnr;

	/**
	 * Builds its list dialog from the static fields, so it shows whatever the latest showList call
	 * stored.
	 */
	public static class ListDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			if (mtitle != null)
				builder.setTitle(mtitle);
			if (mcancelText != null)
				builder.setNegativeButton(mcancelText, null);
			// The items listener receives the index of the tapped item.
			builder.setItems(mitems, mokLsnr);
			return builder.create();
		}

	}

	public static void showList(String title, String[] items,
			String cancelText, DialogInterface.OnClickListener okLsnr) {
		if (mainUi == null)
			return;
		mtitle = title;
		mitems = items;
		mcancelText = cancelText;
		mokLsnr = okLsnr;

		DialogFragment newFragment = new ListDialogFragment();
		// The current time in milliseconds gives each shown dialog its own fragment tag.
		String dlg_name = "dlg_" + System.currentTimeMillis();
		newFragment.show(mainUi.getSupportFragmentManager(), dlg_name);

	}

	private static BaseAnimatorSet bas_in = new BounceTopEnter();
	private static BaseAnimatorSet bas_out = new SlideBottomExit();

	/**
	 * Builds and shows a titleless NormalDialog with fixed colours, size and enter/exit
	 * animations, and returns it so the caller can attach button listeners.
	 */
	public static NormalDialog showDialog(Context ctx, int btnNum,
			String content, String... btnText) {
		final NormalDialog dialog = new NormalDialog(ctx);
		dialog.isTitleShow(false)// 
				.btnNum(btnNum)//
				.bgColor(Color.parseColor("#ffffff"))//
				.cornerRadius(5)//
				.content(content)//
				.btnText(btnText)//
				.contentGravity(Gravity.CENTER)//
				.contentTextColor(Color.parseColor("#00A0EA"))//
				.dividerColor(Color.parseColor("#00A0EA"))//
				.btnTextSize(15.5f, 15.5f)//
				.btnTextColor(Color.parseColor("#00A0EA"),
						Color.parseColor("#00A0EA"))//
				.btnPressColor(Color.parseColor("#ffffff"))//
				.widthScale(0.85f)//
				.showAnim(bas_in)//
				.dismissAnim(bas_out)//
				.show();
		return dialog;
	}

	public static void doShare(String title, String content,
			String img_url_or_path, String site_url) {
		// Sets up a classic-theme share dialog that uses site_url as the title link, the shared
		// link and the site link, then shows it on mainUi.
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(false);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setTitleUrl(site_url);
		oks.setText(content);
		oks.setImageUrl(img_url_or_path);
		oks.setUrl(site_url);
		oks.setComment("示例应用");
		oks.setSite("示例应用");
		oks.setSiteUrl(site_url);
		oks.setShareFromQQAuthSupport(false);
		oks.show(mainUi);
	}

	/**
	 * Expects a picked contact in data.getData(); it reads the contact's id and phone flag, then
	 * queries the phone table by that id for each number.
	 */
	public static List<String> getPhoneNumber(Intent data) {
		List<String> lst = new ArrayList<>();
		if (data == null || mainUi == null)
			return lst;
		Cursor cursor = null;
		Cursor phone = null;
		try {
			String[] projections = new String[] { Contacts._ID,
					Contacts.HAS_PHONE_NUMBER };
			cursor = mainUi.getContentResolver().query(data.getData(),
					projections, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndexOrThrow(Contacts._ID);
				String contactId = cursor.getString(columnIndex);
				columnIndex = cursor
						.getColumnIndexOrThrow(Contacts.HAS_PHONE_NUMBER);
				int hasPhoneNumber = cursor.getInt(columnIndex);
				if (hasPhoneNumber > 0) {
					phone = mainUi
							.getContentResolver()
							.query(Phone.CONTENT_URI,
									null,
									Phone.CONTACT_ID + "=?",
									new String[] { contactId }, null);
					// Each phone row of the contact adds its DATA1 value, which holds the number.
					while (phone.moveToNext()) {
						String phoneNumber = phone
								.getString(phone
										.getColumnIndex(Phone.DATA1));
						lst.add(phoneNumber);
					}
				}

			} else {
				// Returns null rather than an empty list when the contact query yields no row.
				lst = null;
			}
		} catch (Exception e) {
			// keep the numbers read before the failure
		} finally {
			// Both cursors are closed here whether the reads finish or throw.
			if (cursor != null)
				cursor.close();
			if (phone != null)
				phone.close();
		}
		return lst;
	}

	public static void showMsg(String msg) {
		// A message with no title and a single OK button.
		showMsg(null, msg);
	}

	public static void showMsg(String title, String msg) {
		showMsg(title, msg, "确定", null, null, null);
	}

	/**
	 * An AlertDialog on mainUi; a null title or button text leaves that part out, and a null
	 * listener only closes the dialog.
	 */
	public static void showMsg(String title, String msg, String okText,
			String cancelText, DialogInterface.OnClickListener okLsnr,
			DialogInterface.OnClickListener cancelLsnr) {
		if (mainUi == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(mainUi);
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(msg);
		if (okText != null)
			builder.setPositiveButton(okText, okLsnr);
		if (cancelText != null)
			builder.setNegativeButton(cancelText, cancelLsnr);
		// Requires a non-null mainUi, which is checked at the top of this method.
		builder.show();
	}
}
