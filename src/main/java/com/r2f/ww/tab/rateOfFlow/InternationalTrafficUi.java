/*
 * A screen that loads region records from the server and lets the user open a product screen for
 * one country. When the views are ready, viewInited calls getData, which runs getData_bg off the
 * UI thread and hands its result to showData_ui, which fills datas on the UI thread. Clicks on one
 * of five region tabs set selectedTab and swap the nine slot images. A slot click turns the pair
 * (selectedTab, slot) into an mcc, and doProduct_ui finds the matching record in datas and pushes
 * a ProductFragment_ for it. The search bar and its text open a SearchUi_ instead.
 */
package com.r2f.ww.tab.rateOfFlow;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.RegionRcd;
import com.r2f.ww.obj.RegionResult;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.view.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.international_traffic)
public class InternationalTrafficUi extends Fragment implements BaseUi, ActionResult {

	/**
	 * Holds the last successful server result. It is empty until the first response, so slot taps
	 * made earlier find no match.
	 */
	private List<RegionRcd> datas = new ArrayList<RegionRcd>();
	/**
	 * Stops a second request while one is in flight. getData sets it and showData_ui clears it,
	 * whatever the result code.
	 */
	private boolean loading;
	@ViewById
	protected LinearLayout search;
	@ViewById
	protected ImageView imageView1, imageView2,imageView3,imageView4,imageView5,imageView6,imageView7,imageView8,imageView9;
	@ViewById
	protected View  international_LL_v1,international_LL_v2,international_LL_v3,international_LL_v4,international_LL_v5;
	private LayoutInflater inflater;
	// currently selected region tab (1-5)
	int selectedTab=1;
	/**
	 * Sets up the shared main screen each time this screen shows: the back button pops it, the
	 * right button is cleared, the title is set, and this fragment is registered as the action
	 * result receiver.
	 */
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

		GuiUtil.setMainTitle("国际流量");
		GuiUtil.mainUi.setWxActRes(this);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes the registration made in uiShowed, so the main screen stops pointing at a
		// destroyed fragment.
		GuiUtil.mainUi.setWxActRes(null);
	}

	@AfterViews
	protected void viewInited() {

		
		inflater =LayoutInflater.from(GuiUtil.mainUi);
		
		
		// Any loading dialog still open is closed before getData opens its own.
		GuiUtil.closeHud();
		getData();
	}

	private void getData() {
		// A call made while a request is running returns without starting another one or opening a
		// second dialog.
		if (loading) {
			return;
		}
		loading = true;
		GuiUtil.showHud("加载中...");
		getData_bg();
	}

	@Background
	protected void getData_bg() {

		// Blocks on the network call on a background thread. showData_ui then moves the result
		// back to the UI thread.
		RegionResult rr = ApiCall.get_available_mcc_list(AppEnu.roam2freeId);
		showData_ui(rr);
	}

	/** datas changes on the UI thread only, where doProduct_ui reads it; the request has ended, so the flag is cleared. */
	@UiThread
	protected void showData_ui(RegionResult rr) {
		loading = false;
		GuiUtil.closeHud();

		// On a non-zero resultCode the old datas stay as they were, though the dialog has already
		// closed.
		if (rr.resultCode == 0) {
			datas.clear();
			datas.addAll(rr.region);
		}

	}

	/**
	 * Scans every record without stopping, so if two records share an mcc the last one wins. With
	 * no match, rr stays null and null goes on to dodata_ui. Example: tab 1, slot 1 passes 440; if
	 * the record at index 3 has mcc 440, rr becomes datas.get(3).
	 */
	public void doProduct_ui(int mcc) {

		RegionRcd rr = null;
		int i = 0;
		for (RegionRcd rcd : datas) {
			if (mcc == rcd.mcc) {
				rr = datas.get(i);

			}
			// Counts along with the for-each loop, so datas.get(i) is the same object as rcd.
			i++;
		}
		dodata_ui(rr);
	}

	/**
	 * Hands the record, possibly null, to a new product screen and pushes it onto the main
	 * screen's stack.
	 */
	public void dodata_ui(RegionRcd rr) {
		ProductFragment ui = new ProductFragment_();
		ui.setData(rr);
		GuiUtil.mainUi.pushUi(ui);
	}

	public void dosearch(

	) {
		SearchUi ui = new SearchUi_();

		GuiUtil.mainUi.pushUi(ui);
	}

	@Click({ R.id.international_LL1, R.id.international_LL2, R.id.international_LL3, R.id.international_LL4,
			R.id.international_LL5, R.id.search, R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4,
			R.id.imageView5, R.id.imageView6, R.id.imageView7, R.id.imageView8, R.id.imageView9, R.id.international_tv })
	public void onDoClick(View v) {
		// Tab clicks set selectedTab and reload the nine slot images; slot clicks map (selectedTab, slot) to an
		// mcc, so each code must stay aligned with the drawable doImg puts in that slot for the
		// same tab.
		switch (v.getId()) {
		case R.id.international_LL1:
			
			selectedTab = 1;
			doImg(R.drawable.japan, R.drawable.korea, R.drawable.thailand, R.drawable.hong_kong, R.drawable.philippines, R.drawable.singapore, R.drawable.taiwan, R.drawable.india, R.drawable.sri_lan_kans,international_LL_v1);
			
			break;
		case R.id.international_LL2:
			selectedTab = 2;
			doImg(R.drawable.britain_yuan, R.drawable.czech_yuan, R.drawable.denmark_yuan, R.drawable.france_yuan, R.drawable.germany_yuan, R.drawable.italy_yuan, R.drawable.netherlands_yuan, R.drawable.norway_yuan,R.drawable.blank_img,international_LL_v2);
			break;
		case R.id.international_LL3:
			selectedTab = 3;
			doImg(R.drawable.american_yuan, R.drawable.argentina_yuan, R.drawable.brazil_yuan, R.drawable.canada_yuan, R.drawable.chile_yuan, R.drawable.colombia_yuan, R.drawable.mexico_yuan, R.drawable.peru_yuan,R.drawable.uruguay_yuan,international_LL_v3);
			break;
		case R.id.international_LL4:
			selectedTab = 4;
			doImg(R.drawable.australia_yuan, R.drawable.new_zealand_yuan,R.drawable.blank_img,R.drawable.blank_img,R.drawable.blank_img,R.drawable.blank_img,R.drawable.blank_img,R.drawable.blank_img,R.drawable.blank_img,international_LL_v4);
			
			break;
		case R.id.international_LL5:
			selectedTab = 5;
			doImg(R.drawable.ghana_yuan, R.drawable.south_africa_yuan,R.drawable.blank_img,R.drawable.blank_img,R.drawable.blank_img,R.drawable.blank_img,R.drawable.blank_img,R.drawable.blank_img,R.drawable.blank_img,international_LL_v5);
			break;
		case R.id.search:
			dosearch();
			break;
		case R.id.imageView1:
			// Taps that isFastDoubleClick flags are dropped, so a quick double tap pushes only one
			// product screen.
			if (!GuiUtil.mainUi.isFastDoubleClick()) {
				if (selectedTab == 1) {
					doProduct_ui(440);
				} else if (selectedTab == 2) {
					doProduct_ui(234);
				} else if (selectedTab == 3) {
					doProduct_ui(310);
				} else if (selectedTab == 4) {
					doProduct_ui(505);
				} else if (selectedTab == 5) {
					doProduct_ui(620);
				}
			} 
			break;
		case R.id.imageView2:
			if (!GuiUtil.mainUi.isFastDoubleClick()) {
				if (selectedTab == 1) {
					doProduct_ui(450);
				} else if (selectedTab == 2) {
					doProduct_ui(230);
				} else if (selectedTab == 3) {
					doProduct_ui(722);
				} else if (selectedTab == 4) {
					doProduct_ui(530);
				} else if (selectedTab == 5) {
					doProduct_ui(655);
				}
			} 
			break;
		case R.id.imageView3:
			// From slot 3 on, tabs 4 and 5 have no branch. Those slots hold blank_img, so tapping
			// them does nothing. Slot 9 likewise has codes only for tabs 1 and 3.
			if (!GuiUtil.mainUi.isFastDoubleClick()) {
				if (selectedTab == 1) {
					doProduct_ui(520);
				} else if (selectedTab == 2) {
					doProduct_ui(238);
				} else if (selectedTab == 3) {
					doProduct_ui(724);
				}
			} 
			break;
		case R.id.imageView4:
			if (!GuiUtil.mainUi.isFastDoubleClick()) {
				if (selectedTab == 1) {
					doProduct_ui(454);
					
				} else if (selectedTab == 2) {
					doProduct_ui(208);
				} else if (selectedTab == 3) {
					doProduct_ui(302);
				}
			} 
			break;
		case R.id.imageView5:
			if (!GuiUtil.mainUi.isFastDoubleClick()) {
				if (selectedTab == 1) {
					doProduct_ui(515);
				} else if (selectedTab == 2) {
					doProduct_ui(262);
				} else if (selectedTab == 3) {
					doProduct_ui(730);
				}
			} 
			break;
		case R.id.imageView6:
			if (!GuiUtil.mainUi.isFastDoubleClick()) {
				if (selectedTab == 1) {
					doProduct_ui(525);
				} else if (selectedTab == 2) {
					doProduct_ui(222);
				} else if (selectedTab == 3) {
					doProduct_ui(732);
				}
			} 
			break;
		case R.id.imageView7:
			if (!GuiUtil.mainUi.isFastDoubleClick()) {
				if (selectedTab == 1) {
					doProduct_ui(466);
				} else if (selectedTab == 2) {
					doProduct_ui(204);
				} else if (selectedTab == 3) {
					doProduct_ui(334);
				}
			} 
			break;
		case R.id.imageView8:
			if (!GuiUtil.mainUi.isFastDoubleClick()) {
				if (selectedTab == 1) {
					doProduct_ui(404);
				} else if (selectedTab == 2) {
					doProduct_ui(242);
				} else if (selectedTab == 3) {
					doProduct_ui(716);
				}
			} 
			break;
		case R.id.imageView9:
			if (!GuiUtil.mainUi.isFastDoubleClick()) {
				if (selectedTab == 1) {
					doProduct_ui(413);
				} else if (selectedTab == 3) {
					doProduct_ui(748);
				}
			} 
			break;
		case R.id.international_tv:
			dosearch();
			break;

		default:
			break;
		}
		
		// Runs after every click, including slot and search clicks. doImg is a @UiThread method,
		// so its work is queued and runs after onDoClick returns; the reset here therefore comes
		// first and the tab doImg highlights keeps its colour.
		international_LL_v1.setBackgroundColor(Color.parseColor("#3795ff"));
		international_LL_v2.setBackgroundColor(Color.parseColor("#3795ff"));
		international_LL_v3.setBackgroundColor(Color.parseColor("#3795ff"));
		international_LL_v4.setBackgroundColor(Color.parseColor("#3795ff"));
		international_LL_v5.setBackgroundColor(Color.parseColor("#3795ff"));
	}
	
	/**
	 * Sets the nine slots in order from the given drawables and marks the given tab view as
	 * selected with the darker colour. The slot order must match the mcc order in onDoClick.
	 */
	@UiThread
	protected void doImg(int imageResource1, int imageResource2,int imageResource3, int imageResource4,
			int imageResource5, int imageResource6,int imageResource7,int imageResource8,int imageResource9,View view) {
		imageView1.setImageResource(imageResource1);
		imageView2.setImageResource(imageResource2);
		imageView3.setImageResource(imageResource3);
		imageView4.setImageResource(imageResource4);
		imageView5.setImageResource(imageResource5);
		imageView6.setImageResource(imageResource6);
		imageView7.setImageResource(imageResource7);
		imageView8.setImageResource(imageResource8);
		imageView9.setImageResource(imageResource9);
		imageView1.setImageResource(imageResource1);
		view.setBackgroundColor(Color.parseColor("#3085BE"));
	}

	/**
	 * The ActionResult callback registered in uiShowed; this screen takes no action on it.
	 */
	@Override
	public void onDone(int act, boolean ok, String errMsg) {
		
	}
	/**
	 * Set only when mUpdateResults runs.
	 */
	ProgressHUD hud ;
	// 显示加载的dialog
		final Handler cwjHandler = new Handler();
		/**
		 * When posted to cwjHandler, shows a progress dialog with the loading text over the
		 * hosting activity and keeps it in hud.
		 */
		final Runnable mUpdateResults = new Runnable() {
			public void run() {
				
				 hud=ProgressHUD.show(InternationalTrafficUi.this.getActivity(), "加载中...", true, true, null);

			}
		};
	/**
	 * Exposes datas as adapter items. Each item's id is its record's countryCode, and getView
	 * hands back the recycled view as given.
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
			// The id comes from the record's countryCode, not from its position, so two records
			// with the same countryCode share an id.
			return datas.get(position).countryCode;
		}

		@Override
		public View getView(int position, View cnvtView, ViewGroup prnt) {
			return cnvtView;
		}

	}
}
