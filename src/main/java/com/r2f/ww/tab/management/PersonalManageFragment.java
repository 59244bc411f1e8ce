/*
 * Shows the signed-in user's identity and default delivery address, and offers address management
 * and logout. Each uiShowed call starts getData, whose loading flag prevents overlapping fetches.
 * getData_bg fetches all addresses off the UI thread and builds areaAddress, which showData_ui
 * writes into the label. onDoClick routes the two buttons: one pushes the address list screen, the
 * other confirms logout in a dialog, then pushes the login screen.
 */
package com.r2f.ww.tab.management;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.Address;
import com.r2f.ww.obj.AddressResult;
import com.r2f.ww.util.GuiUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.personal_management)
public class PersonalManageFragment extends Fragment implements BaseUi,ActionResult{
	@ViewById
	protected Button personal_management_cfmui11;
	@ViewById
	protected Button user_replace;
	@ViewById
	protected TextView personal_tv_name1;
	@ViewById
	protected TextView personal_adds;
	private boolean loading;
	private LayoutInflater inflater;
	private List<Address> datas = new ArrayList<Address>();
	/**
	 * Default-address text, written on the background thread and read in showData_ui; it stays
	 * empty when no address is flagged default.
	 */
	String areaAddress ="";
	@Override
	public void uiShowed() {
		GuiUtil.mainUi.resetBtnSizes();
		GuiUtil.mainUi.setLeftBtn(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GuiUtil.mainUi.popUi();
			}
		});
		GuiUtil.mainUi.setRightBtn(null, 0, null);
		GuiUtil.setMainTitle("个人管理");
		GuiUtil.mainUi.setWxActRes(this);
		// Reloading on every show means address edits made on a pushed screen appear when the user
		// comes back.
		getData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GuiUtil.mainUi.setWxActRes(null);
	}
	
	@AfterViews
	protected void viewInited(){
		inflater = LayoutInflater.from(GuiUtil.mainUi);
		// With an empty mobile number the user's roam2freeId is shown instead.
		if (AppEnu.g_user.mobile.equals("")) {
			personal_tv_name1.setText("" + AppEnu.g_user.roam2freeId);
		}else {
			personal_tv_name1.setText("" + AppEnu.g_user.mobile);
		}
		
	} 
	
	private void getData(){
		if(!loading){
			loading = true;
			GuiUtil.showHud("加载中...");
			getData_bg();
		}
	}
	@Background
	protected void getData_bg() {
		AddressResult cr = ApiCall.get_all_addresses(AppEnu.roam2freeId);
		// On failure datas and areaAddress keep their earlier values and no message is shown.
		if( cr.resultCode==0 ){
			datas.clear();
			datas.addAll(cr.addresses);
			areaAddress = "";
			for (Address address : datas) {
				// If several addresses are flagged default, the last one in the list wins.
				if (address.isDefaultAddress == 1) {
					areaAddress = address.area+" "+address.address;
				}
			}
		}
		showData_ui();
	}
	@UiThread
	protected void showData_ui() {
		loading = false;
		GuiUtil.closeHud();
		personal_adds.setText(areaAddress);
	}
	public void doUserAddressLst(){
		AddrListFragment ui = new AddrListFragment_();
		GuiUtil.mainUi.pushUi(ui);
	}

	public void doLogin(){
		LoginUi ui = new LoginUi_();
		GuiUtil.mainUi.pushUi(ui);
	}
	@Click({ R.id.user_replace,R.id.personal_management_cfmui11})
	public void onDoClick(View v) {
		switch (v.getId()) {
		case R.id.personal_management_cfmui11:
			// The double-tap guard is checked per button, so a fast second tap pushes no extra
			// screen or dialog.
			if (GuiUtil.mainUi.isFastDoubleClick())
				return;
			doUserAddressLst();
			break;
		case R.id.user_replace:
			if (GuiUtil.mainUi.isFastDoubleClick())
				return;
			final NormalDialog dialog = 
			GuiUtil.showDialog(getActivity(), 2, "确认要注销么?", "注销", "手滑了~");
			dialog.setOnBtnClickL(new OnBtnClickL() {
				@Override
				public void onBtnClick() {
					// The session is cleared before the login screen is pushed; the dialog is then
					// closed.
					GuiUtil.mainUi.after_logout();
					doLogin();
					dialog.dismiss();
				}
			}, null);
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onDone(int idx, boolean ok, String str) {
		
	}
}
