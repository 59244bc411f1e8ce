/*
 * Lets the user type or scan a SIM serial and opens the card top-up screen for it. Scanning goes
 * through mainUi.doScan with this fragment registered through setScanActRes, and a successful scan
 * arrives in onDone, which fills the input field. query_but then checks the trimmed field and
 * pushes CardTopupUi with that value as the iccid and no brand name.
 */
package com.r2f.ww.tab.management;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.util.GuiUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.query_entity_card)
public class QueryEntityCardUi extends Fragment implements BaseUi,ActionResult{
	@ViewById
	protected ImageView query_img_scan;
	@ViewById
	protected Button query_but;
	@ViewById
	protected EditText query_et_scan;
	@SystemService
	protected InputMethodManager imm;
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
		GuiUtil.setMainTitle("余量查询");
		// Registering here sends scan results to onDone while this screen is showing.
		GuiUtil.mainUi.setScanActRes(this);
	}
	
	@AfterViews
	protected void viewInited(){
		Log.i("CARDP", "viewInited... ");
	} 
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void doBindingImgScan(){
		// Registers again before each scan, so the result comes here even if another screen
		// registered in between.
		GuiUtil.mainUi.setScanActRes(this);
		GuiUtil.mainUi.doScan();
	}
	private void doNeedpay(String iccid,String packageName){
		CardTopupUi ui = new CardTopupUi_();
		ui.setIccid(iccid);
		ui.setBrandName(packageName);
		GuiUtil.mainUi.pushUi(ui);
	}
	@Click({R.id.query_img_scan,R.id.query_but,})
	public void onDoClick(View v) {
	   switch(v.getId()){
	   case R.id.query_img_scan:
		   doBindingImgScan();
		   break;
	   case R.id.query_but:
		   String simNo = query_et_scan.getText().toString().trim();
			// Blank or whitespace-only input stops with a toast and pushes nothing.
			if(simNo.length()==0){
				GuiUtil.showToast("请输入或扫描sim卡序列号！");
				break;
			}
		   doNeedpay(query_et_scan.getText().toString().trim(),null);
		   break;
	   }
	}
	 
	@Override
	public void onDone(int idx, boolean ok, String str) {
		// A failed scan leaves the field as it was.
		if(ok){
			query_et_scan.setText(str);
		}
	}
}
