/*
 * Lists the top-up offers for one region and lets the user pick one, then either pay for it or
 * open a coupon page. setData must be called before the views are set up, because viewInited and
 * uiShowed read data. Loading goes from getData to getPackages_bg on a worker thread, then to
 * doPackages_ui and showData_ui on the UI thread. Tapping a row stores the selection in
 * attentionArr, v1, data1 and tRcd, and looks up that offer's brand activities in the background.
 * getActivities_ui then shows or hides the coupon button. The buy button needs a selection and
 * passes the region and the chosen offer to PayFragment.
 */
package com.r2f.ww.tab.rateOfFlow;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.Activity;
import com.r2f.ww.obj.ActivityResult;
import com.r2f.ww.obj.Package_;
import com.r2f.ww.obj.RegionRcd;
import com.r2f.ww.obj.Sim;
import com.r2f.ww.obj.ToprcdResult;
import com.r2f.ww.obj.TopupRcd;
import com.r2f.ww.pick.Instructions2Dialog;
import com.r2f.ww.pick.InstructionsDialog;
import com.r2f.ww.tab.management.WebViewFragment;
import com.r2f.ww.tab.management.WebViewFragment_;
import com.r2f.ww.util.GuiUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 流量套餐选择界面
 * 
 */
@EFragment(R.layout.product_lst_ui)
public class ProductUi extends Fragment implements BaseUi, View.OnClickListener,
		ActionResult,AdapterView.OnItemClickListener {

	@ViewById
	protected PullToRefreshListView datalst;
	@ViewById
	protected Button product_receive;
	@ViewById
	protected Button product_buy;
	@ViewById
	protected ImageView product_img_national;
	@ViewById
	protected TextView lblPrice_cfmui;
	@ViewById
	protected RelativeLayout product_RL1;
	@ViewById
	protected RelativeLayout product_RL2;
	private LstAdapter adapter;
	private LayoutInflater inflater;
	private boolean loading;
	private Package_ pckg;
	/**
	 * Set through setData; there is no null check before it is read in viewInited and uiShowed.
	 */
	private RegionRcd data;
	private Sim sim;
	/**
	 * Set together with data1 on each row tap; the buy handler treats a null value as "nothing
	 * selected".
	 */
	TopupRcd tRcd;
	private List<TopupRcd> datas = new ArrayList<TopupRcd>();
	String description = "";
	/**
	 * ViewHolder of the highlighted row, so that the next tap can turn it grey again.
	 */
	LstAdapter.ViewHolder v1 = null;
	TopupRcd data1 = null;
	private List<Activity> local_datas = new ArrayList<Activity>();

	boolean activities_v = true;
	/**
	 * siteUrl of the first activity returned by the latest brand lookup; doGetCoupons builds its
	 * page address from it.
	 */
	String sUrl = ""; // 优惠券网址

	@Override
	public void uiShowed() {

		GuiUtil.mainUi.resetBtnSizes();
		GuiUtil.mainUi.setLeftBtn( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuiUtil.mainUi.popUi();
			}
		});
		GuiUtil.mainUi.setRightBtn(null, 0, null);

		GuiUtil.setMainTitle(data.countryChineseName);
		GuiUtil.mainUi.setWxActRes(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GuiUtil.mainUi.setWxActRes(null);
	}

	@AfterViews
	protected void viewInited() {

		inflater = LayoutInflater.from(GuiUtil.mainUi);
		// Created before the adapter is attached, because getView reads attentionArr for every
		// row.
		attentionArr = new ArrayList<Integer>();
		// The drawable name is "square_" plus the region's iso code; getIdentifier returns 0 when
		// no drawable has that name.
		int resID = getResources().getIdentifier(
				"square_" + data.iso, "drawable",
				"com.r2f.ww");
		product_img_national.setImageResource(resID);
		lblPrice_cfmui.setText(data.countryChineseName + "  " + data.country);
		datalst.setOnItemClickListener(this);
		// The coupon button stays hidden until an activity lookup for a tapped offer finds at
		// least one activity.
		product_receive.setVisibility(View.GONE);
		adapter = new LstAdapter();
		datalst.setAdapter(adapter);

		adapter.notifyDataSetChanged();

		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position > 0 && position <= datas.size()) {
			final TopupRcd data = datas.get(position - 1);
		}

	};

	private void getData() {
		// The loading flag is cleared only in showData_ui, so another fetch can start only after
		// both UI steps have run.
		if (!loading) {
			loading = true;
			GuiUtil.showHud("加载中...");
			getPackages_bg();
		}
	}

	@Background
	protected void getPackages_bg() {

		try {
			// Waits 300 ms before the request; if the wait is interrupted, the trace is printed
			// and the request still goes ahead.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ToprcdResult cr = ApiCall.get_topup_offers(AppEnu.roam2freeId, 2, 0l,
				data.mcc);

		// Both calls are posted to the UI thread in this order: the first updates the list or
		// reports the error, and the second clears the loading flag.
		doPackages_ui(cr);
		showData_ui();
	}

	@UiThread
	protected void doPackages_ui(ToprcdResult cr) {
		// datas changes on the UI thread, where the adapter hears of it at once.
		if (cr.resultCode == 0) {
			datas.clear();
			datas.addAll(cr.topupRecords);
			adapter.notifyDataSetChanged();
		}

		GuiUtil.closeHud();
		// On failure datas keeps its earlier rows, and a dialog shows the server's resultStr.
		if (cr.resultCode != 0) {
			GuiUtil.showMsg("查询失败:", "原因：" + cr.resultStr);
		}
	}

	@UiThread
	protected void showData_ui() {

		loading = false;
		GuiUtil.closeHud();
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onDone(int idx, boolean ok, String errMsg) {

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
			// The row id is the offer's packageId.
			return datas.get(position).packageId;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.product_lst_cell,
						parent, false);
				vh = new ViewHolder();
				convertView.setTag(vh);

				vh.product_cell_RL = (RelativeLayout) convertView
						.findViewById(R.id.product_cell_RL);
				vh.product_tv_name = (TextView) convertView
						.findViewById(R.id.product_tv_name);
				vh.product_tv_describe = (TextView) convertView
						.findViewById(R.id.product_tv_describe);
				vh.product_tv_price = (TextView) convertView
						.findViewById(R.id.product_tv_price);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Captured per bind and used in the new click listener below, so the listener always
			// refers to the row this view shows now.
			final RelativeLayout product_cell_RL = vh.product_cell_RL;
			final TopupRcd topupRcd = datas.get(position);
			Log.i("0", topupRcd.toString());

			vh.product_tv_name.setText(topupRcd.packageName);
			vh.product_tv_name.setTextColor(Color.BLACK);
			vh.product_tv_describe.setTextColor(Color.BLACK);
			vh.product_tv_describe.setText(topupRcd.brandName);
			vh.product_tv_price.setText("￥" + topupRcd.price);
			vh.product_cell_RL.setTag(R.id.tag_one, topupRcd);
			vh.product_cell_RL.setTag(R.id.tag_two, vh);
			// Selection is kept as a position in attentionArr, not on the recycled view, so each
			// bound row takes its background from the list, and v1 follows the selected row to the
			// view that now shows it. At most one position is held, since each tap clears the list first.
			if (attentionArr.contains(position)) {
				v1 = vh;
				product_cell_RL
						.setBackgroundResource(R.drawable.round_rect_shape_blue5);
			} else {
				product_cell_RL
						.setBackgroundResource(R.drawable.round_rect_shape_gray);
			}
			vh.product_cell_RL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Order matters: the old selection is cleared and greyed before this row is
					// highlighted and recorded, so at most one row looks selected.
					attentionArr.clear();
					if (v1 != null) {
						v1.product_cell_RL
								.setBackgroundResource(R.drawable.round_rect_shape_gray);
					}

					TopupRcd rcd = (TopupRcd) v.getTag(R.id.tag_one);
					ViewHolder vh = (ViewHolder) v.getTag(R.id.tag_two);
					product_cell_RL
							.setBackgroundResource(R.drawable.round_rect_shape_blue5);
					attentionArr.add(position);
					v1 = vh;
					selectedPosition = position;
					// data1 becomes the tapped row's own record, also when names repeat.
					data1 = rcd;
					tRcd = rcd;
					// Runs on a worker thread; its result only toggles the coupon button and sets
					// sUrl.
					getActivities_bg(rcd.brandId);
				}
			});
			return convertView;
		}

		class ViewHolder {
			RelativeLayout product_cell_RL;
			TextView product_tv_name;
			TextView product_tv_describe;
			TextView product_tv_price;
		}
	}

	/**
	 * Creates the payment screen, hands it the region and the chosen offer, and pushes it onto the
	 * host's stack.
	 */
	public void doPay(RegionRcd data, TopupRcd data1) {
		PayFragment ui = new PayFragment_();
		ui.setData(data);
		ui.setData1(data1);
		GuiUtil.mainUi.pushUi(ui);
	}

	private void doAdd(RegionRcd data) {
		ProductUi ui = new ProductUi_();
		ui.setData(data);
		GuiUtil.mainUi.pushUi(ui);
	}

	/**
	 * Static, so all ProductUi instances share one click clock.
	 */
	private static long lastClickTime;
	int selectedPosition;
	private ArrayList<Integer> attentionArr;

	/**
	 * Returns true when less than 800 ms have passed since the last accepted click, and only
	 * accepted clicks move the clock. Example: a click at 1000 is accepted, one at 1500 is
	 * rejected (500 ms), and one at 1900 is accepted (900 ms after 1000).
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

	@Click({ R.id.product_RL1, R.id.product_RL2, R.id.product_receive,
			R.id.product_buy })
	public void onDoClick(View v) {
		switch (v.getId()) {
		case R.id.product_RL1:
			doInstructions();
			break;
		case R.id.product_RL2:
			doVideo();
			break;
		case R.id.product_receive:
			doGetCoupons();
			break;
		case R.id.product_buy:
			// The double-click check runs before the selection check, so a tap with nothing
			// selected still resets the clock.
			if (!isFastDoubleClick()) {
				if (tRcd==null) {
					GuiUtil.showMsg("请选择一个流量套餐！");
					return;
				}
					// data1 and tRcd are always assigned together, so this is the offer that
					// passed the null check.
					doPay(data, data1);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
	}

	public void doInstructions() {
		final InstructionsDialog instructionsDialog = new InstructionsDialog(
				GuiUtil.mainUi);
		instructionsDialog.show();
		instructionsDialog
				.setDataListener(new InstructionsDialog.OnDataListener() {

					@Override
					public void onClick() {

					}
				});
	}

	public void doVideo() {
		final Instructions2Dialog instructionsDialog = new Instructions2Dialog(
				GuiUtil.mainUi);
		instructionsDialog.show();
		instructionsDialog
				.setData2Listener(new Instructions2Dialog.OnData2Listener() {

					@Override
					public void onClick() {

					}
				});
	}

	@Background
	protected void getActivities_bg(int brandId) {

		// Asks for the activities tied to the tapped offer's brand.
		ActivityResult data = ApiCall.get_all_activities(null, 1,
				AppEnu.g_pageSize, 3, brandId);
		if (data.resultCode == 0) {
			// local_datas is refilled here on the worker thread. Only the first activity's siteUrl
			// is kept.
			local_datas.clear();
			local_datas.addAll(data.activities);
			if (local_datas.size() != 0) {
				Activity activity = local_datas.get(0);
				sUrl = activity.siteUrl;
				getActivities_ui(true);
			} else {
				getActivities_ui(false);
			}
		} else {
			// A failed lookup or an empty result hides the button, but it leaves sUrl at its
			// earlier value.
			getActivities_ui(false);
		}
	}

	@UiThread
	protected void getActivities_ui(boolean to) {

		if (to) {
			product_receive.setVisibility(View.VISIBLE);
		} else {
			product_receive.setVisibility(View.GONE);
		}
	}

	// 优惠券
	public void doGetCoupons() {
		WebViewFragment wv = new WebViewFragment_();
		String url = sUrl;
		// The mobile number is appended as a query parameter: "a?b=1" becomes "a?b=1&mobile=N" and
		// "a" becomes "a?mobile=N".
		if (url.contains("?")) {
			url += "&mobile=" + AppEnu.g_user.mobile;
		} else {
			url += "?mobile=" + AppEnu.g_user.mobile;
		}
		wv.setUrl(url);
		GuiUtil.setMainTitle("领取优惠券");
		GuiUtil.mainUi.pushUi(wv);
	}

	public void setData(RegionRcd data) {
		this.data = data;
	}

	public void setPckg(Package_ pckg) {
		// A null argument is ignored, so a package that was already set is never cleared.
		if (pckg != null) {
			this.pckg = pckg;
		}
	}

	public void setSim(Sim sim) {
		this.sim = sim;
	}

}
