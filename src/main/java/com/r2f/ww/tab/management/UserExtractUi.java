/*
 * Fills in the pickup-point screen: it shows the user's mobile number and lets the user pick one
 * of four fixed pickup addresses, each with a matching picture. The picture can be opened full
 * screen. The confirm button checks the phone number and pushes TopUpPayUi with the product from
 * setProduct, both phone fields and the address.
 */
package com.r2f.ww.tab.management;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.obj.Address;
import com.r2f.ww.obj.Product;
import com.r2f.ww.pick.ChangeList1Dialog;
import com.r2f.ww.tab.rateOfFlow.TopUpPayUi;
import com.r2f.ww.tab.rateOfFlow.TopUpPayUi_;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.NumUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.user_extract)
public class UserExtractUi extends Fragment implements BaseUi {
	@ViewById
	protected EditText extract_tv_phone;
	@ViewById
	protected TextView extract_tv_phine2,extract_tv_address;
	@ViewById
	protected Button extract_btn;
	@ViewById
	protected ImageView extract_image;

	private Address data;
	private Product product;
	/**
	 * These two lists run in parallel: address i goes with image i. addrIdx is the chosen index
	 * and starts at 0, so the first image is used until the user picks an address.
	 */
	List<String> listS = new ArrayList<String>();
	List<Integer> listimg = new ArrayList<Integer>();

	int addrIdx = 0;

	private ActionResult refreshRes;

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

		GuiUtil.setMainTitle("自提点");

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	public void setData(Address data) {
		this.data = data;
	}

	public void setRefreshRes(ActionResult refreshRes) {
		this.refreshRes = refreshRes;
	}

	@AfterViews
	protected void viewInited() {
		Log.i("Extract", "viewInited... ");
		// Adding "" turns the mobile value into text whatever its type.
		extract_tv_phone.setText(AppEnu.g_user.mobile+"");
		
		listS.add("示例市甲区示例路1号");
		listS.add("示例市乙区示例路2号");
		listS.add("示例市丙区示例路3号");
		listS.add("示例市丁区示例路4号");

		listimg.add(R.drawable.extract1);
		listimg.add(R.drawable.extract2);
		listimg.add(R.drawable.extract3);
		listimg.add(R.drawable.extract4);

	}

	@Click({2131362087, 2131362092, 2131362091, 2131362095, 2131362097})
	public void onDoClick(View v) {

		// The fields are read on every click. Only the first phone number is checked; the second
		// phone and the address are passed on as typed.
		final String phone = extract_tv_phone.getText().toString().trim();
		final String phone1 = extract_tv_phine2.getText().toString().trim();
		final String address = extract_tv_address.getText().toString().trim();
		
		switch (v.getId()) {
			case R.id.extract_RL4:
					selectAddress();
					break;
			case R.id.extract_btn:
				if (!NumUtil.isPhone(phone)) {
					GuiUtil.showToast("请输入11位合法的手机号码！");
					return;
				}
		
				doTopUp(phone,phone1,address);
				break;
			case R.id.extract_image	:
				// The full-screen dialog closes when its image is tapped.
				final Dialog dialog=new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				ImageView imgView=getFullImageView();
				dialog.setContentView(imgView);
				dialog.show();
				imgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				break;
			default:
				break;
		}
	}
	/**
	 * Decodes the raw image for addrIdx into a view that fills its parent (-1 is MATCH_PARENT). A
	 * failure to close the stream is ignored.
	 */
	private ImageView getFullImageView(){
		ImageView imgView=new ImageView(getActivity());
		imgView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
		InputStream in=getResources().openRawResource(listimg.get(addrIdx));
		Drawable dr= BitmapDrawable.createFromStream(in,null);
		try { in.close(); } catch (IOException e) { }
		imgView.setImageDrawable(dr);
		return  imgView;
	}
	// 支付
	private void doTopUp(String phone,String phone1,String address) {

		TopUpPayUi ui = new TopUpPayUi_();
		// Passes on the product that setProduct stored, together with the three entered values.
		ui.setData(product);
		ui.setPhone(phone);
		ui.setPhone1(phone1);
		ui.setAddress(address);
		GuiUtil.mainUi.pushUi(ui);

	
	}

	/** 选择自提地址 */
	private void selectAddress() {

		// The callback updates addrIdx, the address label and the preview image together, so the
		// full-screen view always matches the label.
		ChangeList1Dialog dlg = new ChangeList1Dialog(GuiUtil.mainUi);
		dlg.setDatas(listS);
		dlg.setTitle("选择地址");
		dlg.show();
		dlg.setDataListener(new ChangeList1Dialog.OnDataListener() {
			@Override
			public void onClick(int idx, String str) {
				addrIdx = idx;
				extract_tv_address.setText(str);
				extract_image.setImageResource(listimg.get(idx)); 
			}
		});

	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
