/*
 * Shows the user's delivery addresses from the server in a pull-to-refresh list and lets the user
 * edit one, add one or delete one by long press. When a product was handed in, the user can also
 * tick an address and go on to pay for that product with it. getData shows a loading overlay and
 * starts getData_bg, which fetches off the UI thread and passes the result to showData_ui;
 * deletion follows the same pattern through delAddr_bg and delAddr_res. After each successful load
 * the list data ends with one blank Address, which the adapter draws as the add-new row.
 * setProduct must be called before the views are built, because viewInited and getView read
 * product to decide whether the buy button and the tick buttons appear.
 */
package com.r2f.ww.tab.management;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.Address;
import com.r2f.ww.obj.AddressResult;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.obj.Product;
import com.r2f.ww.tab.rateOfFlow.TopUpPayUi;
import com.r2f.ww.tab.rateOfFlow.TopUpPayUi_;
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

@EFragment(R.layout.user_address_lst)
public class AddrListFragment extends Fragment implements
		BaseUi, AdapterView.OnItemClickListener, PullSwipeListView.IXListViewListener{

	private LayoutInflater inflater;
	@ViewById protected PullToRefreshListView datalst;
	private LstAdapter adapter;
	/**
	 * Set while a delete request is in flight, so repeated taps on the dialog's delete button send
	 * only one request; delAddr_res clears it.
	 */
	private boolean deling;
	/**
	 * Non-null only when a caller used setProduct; it switches the screen into
	 * choose-an-address-to-buy mode.
	 */
	private Product product;
	@ViewById protected Button user_but_buy;
	/**
	 * Holds the adapter position of the ticked row; the tick handler clears it before adding, so
	 * it holds at most one entry.
	 */
	private ArrayList<Integer> attentionArr;//选中
	private Address address = null;//当前选中地址

	private List<Address> datas = new ArrayList<Address>();
	/**
	 * Handed to the edit screen so that a successful save there reloads this list.
	 */
	ActionResult refreshHdle = new ActionResult() {

		@Override
		public void onDone(int idx, boolean ok, String str) {
			if (ok) onRefresh();
		}
	};

	@Override
	public void uiShowed() {

		// Each time the screen is shown, the title bar is reset and the list reloaded, so edits
		// made on pushed screens appear on return.
		GuiUtil.mainUi.setLeftBtn(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GuiUtil.mainUi.popUi();
			}
		});
		GuiUtil.mainUi.setRightBtn(null, 0, null);
		GuiUtil.setMainTitle("收货信息");
		getData();
	}
	/**
	 * onItemClick passes null for the add-new row and the row's address otherwise; the pushed
	 * editor reports back through refreshHdle.
	 */
	private void doAdd(Address data) {
		EditAddrFragment ui = new EditAddrFragment_();
		ui.setData(data);
		ui.setRefreshRes(refreshHdle);
		GuiUtil.mainUi.pushUi(ui);
	}

	@Override
	public void onRefresh() {
		System.out.println("onRefresh ...");
		getData();
	}

	@Override
	public void onLoadMore() {
		System.out.println("onLoadMore ...");
	}

	private void doTopUp(Product p, Address addr) {
		TopUpPayUi ui = new TopUpPayUi_();
		ui.setData(p);
		ui.setData1(addr);
		GuiUtil.mainUi.pushUi(ui);
	}

	@Click(R.id.user_but_buy)
	public void onDoClick(View v) {
		switch (v.getId()) {

			case R.id.user_but_buy:
				// Buying needs a ticked address; the tick handler in getView sets address and
				// delAddr_res clears it when that address is deleted.
				if (null == address)
					GuiUtil.showToast("请选择一个地址！");
				else
					doTopUp(product, address);
				break;
			default:
				break;
		}
	}

	@AfterViews
	protected void viewInited() {
		inflater = LayoutInflater.from(GuiUtil.mainUi);

		attentionArr = new ArrayList<Integer>();

		// 下拉刷新
		datalst.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Rows are emptied before the request, and showData_ui refills them only on
				// success, so a failed pull leaves the list empty.
				datas.clear();
				adapter.notifyDataSetChanged();
				getData();
			}
		});
		// Decided once when the views are built, so product must already be set by then.
		if (null==product){
			user_but_buy.setVisibility(View.GONE);
		}else {
			user_but_buy.setVisibility(View.VISIBLE);
		}
		//长按地址响应删除
		datalst.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// position counts the list's header row, so position-1 indexes datas; only rows
				// whose address has a non-null name offer deletion.
				if(datas.get(position-1).name!=null) {
					final NormalDialog dialog = GuiUtil.showDialog(getActivity(), 2, "确认要删除地址么?", "删除", "取消");
					dialog.setOnBtnClickL(new OnBtnClickL() {

						@Override
						public void onBtnClick() {
							if (!deling) {
								deling = true;
								GuiUtil.showHud("请稍等...");
								Address item = datas.get(position - 1);
								// The address is fixed here, and delAddr_res removes that address
								// once the server confirms.
								delAddr_bg(item);
								dialog.dismiss();
							}
						}
					}, null);
				}
				// Returning true consumes the long press so the ordinary item click does not fire
				// as well.
				return true;
			}
		});
		adapter = new LstAdapter();
		datalst.setAdapter(adapter);
		datalst.setOnItemClickListener(this);
	}

	private void getData() {
		GuiUtil.showHud("加载中...");
		getData_bg();
	}

	@Background protected void getData_bg() {
		// Runs off the UI thread; the result is always passed to showData_ui, which performs every
		// view update.
		AddressResult cr = ApiCall.get_all_addresses(AppEnu.roam2freeId);
		showData_ui(cr);
	}

	@UiThread protected void showData_ui(AddressResult cr) {
		// On failure the old rows stay but the overlay and refresh spinner still close; on success
		// three server addresses become four rows, the fourth being the blank add-new entry.
		if (cr.resultCode == 0) {
			datas.clear();
			datas.addAll(cr.addresses);
			datas.add(new Address());
		}
		GuiUtil.closeHud();
		datalst.onRefreshComplete();
		datalst.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新："+ TimeUtil.formatTime3());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (GuiUtil.mainUi.isFastDoubleClick()) return;
		// Positions are 1-based because of the header: with three addresses, positions 1 to 3 edit
		// datas[0..2], position 4 opens a blank editor, and position 0 is ignored.
		if (position > 0 && position <= datas.size()){
			if (position == datas.size()) {
				doAdd(null);
			} else {
				Address data = datas.get(position-1);
				doAdd(data);
			}
		}
	}

	class LstAdapter extends BaseAdapter {
		/**
		 * 上一个选中的是
		 */
		ViewHolder initialCheckedHolder = null;
		/**
		 * Holder the user last ticked; the next tick on another row unticks it first.
		 */
		ViewHolder lastCheckedHolder = null;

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
			// Uses the server record id; the blank add-new entry returns whatever recordId a new
			// Address holds.
			return datas.get(position).recordId;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder vh;
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.user_address_lst_cell,
						parent, false);
				vh = new ViewHolder();
				convertView.setTag(vh);

				vh.user_tv_name = (TextView)convertView.findViewById(R.id.user_tv_name);
				vh.user_tv_address = (TextView)convertView.findViewById(R.id.user_tv_address);
				vh.user_tv_phone = (TextView)convertView.findViewById(R.id.user_tv_phone);
				vh.user_add_RL = (RelativeLayout)convertView.findViewById(R.id.user_add_RL);
				vh.radioButton1 = (RadioButton)convertView.findViewById(R.id.radioButton1);
			} else
				vh = (ViewHolder)convertView.getTag();

			// The last entry is the add-new row. Views are recycled, so each branch resets its own
			// visibility, text, size, gravity and width.
			if (datas.size()-1!=position){
				Address addr = datas.get(position);
				if(null==product){
					vh.radioButton1.setVisibility(View.GONE);
				}else {
					vh.radioButton1.setVisibility(View.VISIBLE);
				}
				vh.user_add_RL.setBackgroundColor(Color.parseColor("#FFFFFF"));
				vh.user_tv_address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				vh.user_tv_address.setGravity(Gravity.CENTER);
				vh.user_tv_name.setText(addr.name);
				vh.user_tv_address.setText(addr.address);
				ViewGroup.LayoutParams linearParams = vh.user_tv_address.getLayoutParams();
				// Address rows span the full screen width, while the add-new row uses four fifths,
				// e.g. 864 of 1080 pixels.
				linearParams.width = GuiUtil.getScreenWidth();
				vh.user_tv_address.setLayoutParams(linearParams);
				vh.user_tv_phone.setText(addr.phone);
				// The address and holder ride on the button so the click handler acts on what the
				// button shows at click time, even after recycling.
				vh.radioButton1.setTag(R.id.tag_one, addr);
				vh.radioButton1.setTag(R.id.tag_two, vh);
				// Restores the tick when a recycled view is rebound to the ticked position, and
				// records that holder so a tick elsewhere can clear it.
				if (attentionArr.contains(position)) {
					this.initialCheckedHolder = vh;
					vh.radioButton1.setChecked(true);
					vh.radioButton1.setBackgroundResource(R.drawable.addr_true);
				} else {
					vh.radioButton1.setChecked(false);
					vh.radioButton1.setBackgroundResource(R.drawable.addr_false);
				}
				//地址checkbox设置
				vh.radioButton1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The order matters: the old selection is cleared, the clicked row is
						// ticked and recorded, and then its address becomes the buy target.
						attentionArr.clear();
						//取消掉上一个选中状态
						if (lastCheckedHolder != null) {
							lastCheckedHolder.radioButton1.setChecked(false);
							lastCheckedHolder.radioButton1.setBackgroundResource(R.drawable.addr_false);
							if (initialCheckedHolder != null) {
								initialCheckedHolder.radioButton1.setChecked(false);
								initialCheckedHolder.radioButton1.setBackgroundResource(R.drawable.addr_false);
							}
						}

						//设置当前选中状态
						final ViewHolder vh = (ViewHolder) v.getTag(R.id.tag_two);
						vh.radioButton1.setChecked(true);
						vh.radioButton1.setBackgroundResource(R.drawable.addr_true);
						attentionArr.add(position);
						lastCheckedHolder = vh;
						address = (Address)v.getTag(R.id.tag_one);
					}
				});
			}else{
				// The add-new row hides the tick button and blanks name and phone, so text from a
				// recycled address row does not show through.
				vh.radioButton1.setVisibility(View.GONE);
				vh.user_tv_name.setText("");
				vh.user_tv_phone.setText("");
				vh.user_tv_address.setText("+添加新地址");
				vh.user_tv_address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				ViewGroup.LayoutParams linearParams = vh.user_tv_address.getLayoutParams();
				linearParams.width = GuiUtil.getScreenWidth() * 4 / 5;
				vh.user_tv_address.setLayoutParams(linearParams);
				vh.user_tv_address.setGravity(Gravity.CENTER);
			}
			return convertView;
		}

		class ViewHolder {
			TextView user_tv_name, user_tv_address, user_tv_phone;
			RadioButton radioButton1;
			RelativeLayout user_add_RL;
		}
	}

	@Background protected void delAddr_bg(Address item) {
		// Removes the address by its record id, then hands the result and the same item to
		// delAddr_res on the UI thread.
		CallResult cr = ApiCall.remove_address(AppEnu.roam2freeId, item.recordId);
		delAddr_res(cr, item);
	}

	@UiThread protected void delAddr_res(CallResult cr, Address item) {
		// The flag and overlay are reset whatever the outcome, so a failed delete can be retried;
		// on failure the server's message is shown.
		deling = false;
		GuiUtil.closeHud();
		if (cr.resultCode == 0) {
			Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
			// Removes the row locally only; no reload follows. A ticked address that is deleted
			// is no longer chosen.
			datas.remove(item);
			if (address != null && address.recordId == item.recordId) {
				address = null;
				attentionArr.clear();
			}
			adapter.notifyDataSetChanged();
		} else
			GuiUtil.showDialog(getActivity(), 1, cr.resultStr, "(>﹏<)");
	}


	/**
	 * Must be called before the views are built for the buy button and tick buttons to show.
	 */
	public void setProduct(Product p) {
		product = p;
	}
}
