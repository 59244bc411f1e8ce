/*
 * Shows the balance and package list of one SIM card, identified by the ICCID and brand name set
 * before the views are injected. After view injection, two independent requests start, each as a
 * chain: a guard method, a @Background worker that calls ApiCall, and a @UiThread result method.
 * The balance chain fills the labels and sizes a used-amount bar by data volume or by days. The
 * package chain lays cells out in a three-column grid, and clicking a cell records it as the
 * current package.
 */
package com.r2f.ww.tab.management;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.r2f.ww.R;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.cell.PackageCell;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.PackageResult;
import com.r2f.ww.obj.Package_;
import com.r2f.ww.obj.SimBalance;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.NumUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.home_card_topup_ui)
public class CardTopupUi extends Fragment implements BaseUi,View.OnClickListener{
	private final String TAG = CardTopupUi.class.getSimpleName();
	@ViewById
	protected TextView home_card_tv,lblRest,lblUsed,lblCard,lblIccid;
	@ViewById
	protected View	viewFull,viewUsed;
	@ViewById
	protected FrameLayout datalist;
	/**
	 * Filled on the background thread by getPackages_bg and read on the UI thread by
	 * getPackages_res.
	 */
	private List<Package_> datas;
	private String iccid, brandName;
	/**
	 * In-flight flags that stop a second request of the same kind from starting; each is cleared
	 * in its matching _res method.
	 */
	private boolean getpckg,getting;
	private Package_	currPckg;
	
	/**
	 * BaseUi hook that points the shared main UI's left button at popUi and clears its right
	 * button.
	 */
	public void uiShowed() {
		// ui显示出来了,在这里更新UI上的数据
		GuiUtil.mainUi.setLeftBtn(backListener);
		GuiUtil.mainUi.setRightBtn(null, 0,null);
		GuiUtil.setMainTitle("余量查询");
	}

	public CardTopupUi() {
		super();
		datas = new ArrayList<Package_>();
	}
	
    private android.view.View.OnClickListener backListener = new android.view.View.OnClickListener() {
        public void onClick(View v) {
        	GuiUtil.mainUi.popUi();
        }
    };

	@AfterViews
	protected void viewInited() {
		// iccid and brandName are read only here, so the setters must run before view injection.
		lblCard.setText(brandName);
		lblIccid.setText("ICCID:"+iccid);
		getSimBlance();
		getPackages();
	}
	
	private void getSimBlance() {
		if (!getting) {
			getting = true;	
			GuiUtil.showHud("加载中...");
			getSimBlance_bg();
		}
	}
	
	@Background
	protected void getSimBlance_bg(){
		// Runs off the UI thread under @Background; the result is handed to getSimBlance_res,
		// which AndroidAnnotations posts back to the UI thread.
		SimBalance sb = ApiCall.get_sim_balance(AppEnu.roam2freeId, 1, iccid, null);
		Log.d(TAG,"get_sim_balance:"+sb.resultCode+"  dataTotal:"+sb.dataTotal+
				"  dataUsed:"+sb.dataUsed);
		getSimBlance_res(sb);
	}
	
	@UiThread
	protected void getSimBlance_res(SimBalance sb){
		getting = false;
		GuiUtil.closeHud();
		// On a nonzero resultCode only a toast appears and the labels keep their layout text.
		if (sb.resultCode != 0) {
			GuiUtil.showToast(sb.resultStr);
			return;
		}
		
		if (sb.dataPackageType == 1) {
			//等于1代表是流量卡
			home_card_tv.setText("SIM卡总量："+NumUtil.getTraffic(sb.dataTotal));
			if (sb.dataUsed > 0) {
				lblUsed.setText("已用流量"+NumUtil.getTraffic(sb.dataUsed));
			}
			if (sb.dataRemaining > 0) {
				lblRest.setText("剩余流量"+NumUtil.getTraffic(sb.dataRemaining));
			}
			
			// The bar fraction is 1 - remaining/total, e.g. total 1000, remaining 250 gives 0.75,
			// so on a 400 px track viewUsed becomes 300 px.
			if (sb.dataUsed > 0 || sb.dataRemaining > 0) {
				//算出滑块的宽度
				double u = sb.dataRemaining, p = u / sb.dataTotal;
				p = 1 - p;
				// Clamping to [0.02, 0.98] keeps a sliver of each part visible, e.g. nothing used
				// gives 0 and is raised to 0.02.
				if (p <= 0.02) {
					p = 0.02;
				}
				if (p >= 0.98) {
					p = 0.98;
				}

				// Scales viewFull's measured width, so the track must already have been laid out.
				int w = viewFull.getMeasuredWidth();
				w = (int) (w * p);

				android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) viewUsed
						.getLayoutParams();
				lp.width = w;
				viewUsed.setLayoutParams(lp);
			}
		}	else {
			//时间卡
			home_card_tv.setText("SIM卡总量："+NumUtil.numfmt2.format(sb.daysTotal)+"天");
			if (sb.daysUsed > 0) {
				lblUsed.setText("已使用"+NumUtil.numfmt2.format(sb.daysUsed)+"天");
			}
			if (sb.daysRemaining > 0) {
				lblRest.setText("剩余"+NumUtil.numfmt2.format(sb.daysRemaining)+"天");
			}
			
			if (sb.daysUsed > 0  || sb.daysRemaining > 0) {
				//算出滑块的宽度
				double u = sb.daysUsed, p = u / (sb.daysRemaining+u);
				if (p <= 0.02) {
					p = 0.02;
				}
				if (p >= 0.98) {
					p = 0.98;
				}

				int w = viewFull.getMeasuredWidth();
				w = (int) (w * p);

				android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) viewUsed
						.getLayoutParams();
				lp.width = w;
				viewUsed.setLayoutParams(lp);
			}
		}
	}

	protected void getPackages() {
		if (!getpckg) {
			getpckg = true;
			GuiUtil.showHud("请稍后...");
			getPackages_bg();
		}
	}
	
	@Background
	protected void getPackages_bg(){
		// On failure datas keeps its earlier contents, and the result method still lays those out.
		PackageResult cr = ApiCall.get_sim(AppEnu.roam2freeId, 1, iccid, null);
		if (cr.resultCode == 0) {
			datas.clear();
			datas.addAll(cr.packages);
		}
		getPackages_res();
	}
	
	@UiThread
	protected void getPackages_res() {
		getpckg = false;
		GuiUtil.closeHud();
		
		int padding_h = 5,padding_v=15;
		int margin_h = 5, margin_v = 5;
		// Cell size is (screen - 20)/3, square, e.g. a 1080 px screen gives 353 px cells.
		int width = (GuiUtil.getScreenWidth() - 2 * padding_h - margin_h * 2) / 3;
		int height = width;
		for (int i = 0; i < datas.size(); i++) {
			Package_ data = datas.get(i);
			
			android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
					width, height);
			// Cell i sits in column i%3 and row i/3, e.g. i=4 on that screen gets left
			// 1*(353+5)+5=363 and top 1*(353+15)+5=373.
			lp.leftMargin = ((i % 3) * (width + padding_h) + margin_h);
			lp.topMargin = ((i / 3) * (height + padding_v) + margin_v);
			
			PackageCell cell = new PackageCell(GuiUtil.mainUi);
			cell.setLayoutParams(lp);
			cell.setData(data);
			cell.setOnClickListener(this);
			datalist.addView(cell);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only PackageCell clicks count; the clicked cell is shown checked and its package becomes
		// currPckg.
		if (v instanceof PackageCell) {
			PackageCell p = (PackageCell) v;
			p.showChk(true);
			currPckg =  p.getData();
		}
	}

	public void setIccid(String iccid) {
 		this.iccid = iccid;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

}
