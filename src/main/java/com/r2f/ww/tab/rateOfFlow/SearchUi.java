/*
 * Shows a searchable list of regions fetched from an API call and filters it by Chinese country
 * name as the user types. viewInited wires the adapter and starts getData, whose loading flag
 * blocks overlapping fetches. getData_bg runs the call off the UI thread and passes the result to
 * showData_ui, which refills datas and keeps that full list in datas2. doSearch then points datas
 * at a filtered copy, and LstAdapter reads whichever list datas currently names. Tapping a row
 * pushes a product screen.
 */
package com.r2f.ww.tab.rateOfFlow;

import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.RegionRcd;
import com.r2f.ww.obj.RegionResult;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.TimeUtil;
import com.yz.swipemenulist.PullSwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.search_lst)
public class SearchUi extends Fragment implements BaseUi,
		PullSwipeListView.IXListViewListener, ActionResult, AdapterView.OnItemClickListener {

	@ViewById
	protected PullToRefreshListView datalst;
	@ViewById(R.id.lblEmpty_search)
	protected TextView lblEmpty;
	@ViewById
	protected EditText search_et_input;
	@ViewById
	protected ImageView search_img_X;
 	@ViewById
 	protected TextView  lblEmpty_search;
 	
 	@ViewById
 	protected  ImageView imageView2;
 	
 	
	/**
	 * The list the adapter displays; after a search it may point at the filtered list rather than
	 * the full one.
	 */
	private List<RegionRcd> datas = new ArrayList<RegionRcd>();
 	List<RegionRcd> datas1 = new ArrayList<RegionRcd>();
	/**
	 * Holds the full list from the last successful fetch, so every search filters all regions
	 * instead of the previous result.
	 */
	List<RegionRcd> datas2 = new ArrayList<RegionRcd>();
 	
	private LstAdapter adapter;
	/**
	 * Set by getData and cleared by showData_ui, so a pull-to-refresh during a running fetch
	 * starts no second request.
	 */
	private boolean loading;
	private LayoutInflater inflater;
	
	
	
	
	
	@Override
	public void uiShowed() {
		GuiUtil.mainUi.resetBtnSizes();
		GuiUtil.mainUi.setLeftBtn(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The soft keyboard is hidden before popping, so the one opened for the search
				// field does not stay on screen after this screen closes.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				//隐藏软键盘
				imm.hideSoftInputFromWindow(GuiUtil.mainUi.getBtnLeft().getWindowToken(), 0);
				GuiUtil.mainUi.popUi();
			}
		});
		GuiUtil.mainUi.setRightBtn(null, 0, null);
		GuiUtil.setMainTitle("搜索");
		// Registers this screen for action results; onDestroy clears it again so the main UI keeps
		// no reference to a destroyed fragment.
		GuiUtil.mainUi.setWxActRes(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GuiUtil.mainUi.setWxActRes(null);
	}

	// 产品详情
	private void doProduct(RegionRcd data) {
		ProductFragment ui = new ProductFragment_();
		ui.setData(data);
		GuiUtil.mainUi.pushUi(ui);
	}








	@Override
	public void onDone(int idx, boolean ok, String str) {

	}

	@AfterViews
	protected void viewInited() {

		inflater = LayoutInflater.from(GuiUtil.mainUi);
		datalst.setOnItemClickListener(this);
		adapter = new LstAdapter();
		datalst.setAdapter(adapter);

		//数据来源
		GuiUtil.closeHud();
		getData();
		
		
		
		
		//文本框改变监听
		search_et_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
		
				// Every edit re-runs the search, and an emptied field reloads the full list.
				doSearch();
				
			}
		});

		
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		// Position 0 is skipped and each later position maps to index position-1, so tapping
		// position 3 opens datas.get(2).
		if (position > 0 && position <= datas.size()) {
			RegionRcd data = datas.get(position-1);
			if (!GuiUtil.mainUi.isFastDoubleClick()){
				doProduct(data);
			}
		}

		
	}





	private void getData() {
		if (!loading) {
			loading = true;
			GuiUtil.showHud("加载中...");
			getData_bg(0);
		}
	}

	@Override
	public void onRefresh() {
		getData();

	}





	@Background
	protected void getData_bg(int i) {
		RegionResult cr = ApiCall.get_available_mcc_list(AppEnu.roam2freeId);
		showData_ui(cr);
	}

	/** The list the adapter reads changes on the UI thread only, where the adapter hears of it at once. */
	@UiThread
	protected void showData_ui(RegionResult cr) {
		// With a non-zero result code the old rows stay, but the no-argument overload still clears
		// loading and hides the HUD.
		if (cr.resultCode == 0) {
			datas.clear();
			datas.addAll(cr.region);
			datas2=datas;
			adapter.notifyDataSetChanged();
		}
		showData_ui();
	}

	@UiThread
	protected void showData_ui() {
		loading = false;
		GuiUtil.closeHud();
		// The empty label follows the current datas, so it also appears when a search matches
		// nothing.
		if(datas.size()>0){
			lblEmpty.setVisibility(View.GONE);
		}else{
			lblEmpty.setVisibility(View.VISIBLE);
		}
		datalst.onRefreshComplete();
		datalst.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新：" + TimeUtil.formatTime3());
		adapter.notifyDataSetChanged();
	}


	
	@Click(R.id.search_img_X)
	public void onDoClick(View v) {
		switch (v.getId()) {
		case R.id.search_img_X:
			// Setting null text fires afterTextChanged, which runs doSearch with an empty query
			// and reloads all regions.
			search_et_input.setText(null);
			break;
		default:
			break;
		}
	}
	
	
	
	// 模糊查询方法
	private void doSearch() {
		String countryChineseName =search_et_input.getText().toString().trim();
		// 搜索框为空时重新加载全部数据
		if (countryChineseName.length() == 0) {
			// An empty query refetches from the API instead of restoring datas2; this path does
			// not set loading or show the HUD.
			getData_bg(1);
		} else {
			// 获得集合中的每个对象
			datas1 = new ArrayList<RegionRcd>();
			int i = 0;
			datas = datas2;
			// If no full list has been loaded yet, the search changes nothing.
			if (datas.size() != 0) {
				for (RegionRcd regionRcd : datas) {
					// This is a plain substring match, so a query matches every name that contains
					// it anywhere.
					if (regionRcd.countryChineseName.contains(countryChineseName)) {
						// The counter i follows the loop, so datas.get(i) is the same element as
						// regionRcd.
						RegionRcd data_r = datas.get(i);
						datas1.add(data_r);
					}
					i++;
				}

				// datas1 was just assigned a new list, so this branch always runs; with no match
				// datas becomes empty and showData_ui shows the empty label.
				if (datas1 != null) {
					datas = datas1;
					showData_ui();
				}
			}

		}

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
			// The row id is the region's mcc value.
			return datas.get(position).mcc;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_lst_cell,
						parent, false);
				vh = new ViewHolder();
				convertView.setTag(vh);
				
				
				
				vh.imageView1= (ImageView) convertView.findViewById(R.id.imageView1);
				
				vh.search_tv_name = (TextView) convertView
						.findViewById(R.id.search_tv_name);
				vh.search_tv_english_name = (TextView) convertView
						.findViewById(R.id.search_tv_english_name);

			} else
				vh = (ViewHolder) convertView.getTag();

			RegionRcd region = datas.get(position);

			Log.i("0", region.toString());
			// 国旗图片按ISO代码查找，图片名为 square_<iso>
			String img = region.iso;
			// The flag drawable name is built from the ISO code, so an iso of "cn" looks up
			// square_cn; getIdentifier returns 0 when no such drawable exists.
			int resID = SearchUi.this.getResources().getIdentifier("square_"+ img, "drawable",  "com.r2f.ww");
			
			vh.imageView1.setImageResource(resID);
			
			//获得服务器传回来的中文国家名字
			vh.search_tv_name.setText(region.countryChineseName);
			vh.search_tv_english_name.setText(region.country);

			return convertView;
		}
		class ViewHolder {
			ImageView imageView1;

			TextView search_tv_name;
			TextView search_tv_english_name;
			
		}
	}

	
	
	
	// footer
	@Override
	public void onLoadMore() {
		// Loading more only prints a line; no further rows are fetched.
		System.out.println("onLoadMore ...");
	}



}
