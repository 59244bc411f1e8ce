/*
 * Edits one delivery address, either an existing Address passed to setData or a new one when none
 * is given. After view injection, the fields are filled from the address and a 0/1 default-address
 * flag is toggled by its row or its check image. The area row opens a province/city dialog whose
 * choice is written back to both the address and the area label. Saving validates the fields,
 * sends an add or update call on a background thread, then on the UI thread pops this screen and
 * reports success through the optional ActionResult.
 */
package com.r2f.ww.tab.management;

import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.Address;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.obj.Product;
import com.r2f.ww.pick.ChangeAddressDialog;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.NumUtil;
import com.r2f.ww.util.Str;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.user_addr_info_ui)
public class EditAddrFragment extends Fragment implements BaseUi {
	
	@ViewById
	protected EditText txtName, txtAddr, txtPhone;
	@ViewById
	protected TextView txtArea;
	@ViewById
	protected Button btnSaveAddr;
	@ViewById
	protected ImageView imageView1;
	@SystemService
	protected InputMethodManager imm;
	/**
	 * 0 or 1, taken from the address on load, flipped by defaultAddress and sent unchanged to the
	 * server.
	 */
	private int isDefaultAddress=0;
	
	private Address	data;
	private ActionResult refreshRes;
	/**
	 * Set while a save request runs so that repeated taps cannot submit twice; cleared in
	 * doSave_res.
	 */
	private boolean saving;
	
	private Product product;

	/*************** 生命周期 ****************************/
	@Override
	public void uiShowed() {
		GuiUtil.mainUi.resetBtnSizes();
		GuiUtil.mainUi.setLeftBtn(backListener);
		GuiUtil.mainUi.setRightBtn(null,0,null);
		// The title reflects whether setData supplied an address at the moment this hook runs.
		if (data==null) {
			GuiUtil.setMainTitle("新建地址");
		}else {
			GuiUtil.setMainTitle("修改地址");
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		closeKb();
	}
	 /**
	  * Uses the name field's window token, so it needs the views to exist; it is called on stop
	  * and before the area dialog opens.
	  */
	 private void closeKb() {
		 imm.hideSoftInputFromWindow(txtName.getWindowToken(), 0);
	}
	android.view.View.OnClickListener backListener = new android.view.View.OnClickListener() {
        public void onClick(View v) {
        	GuiUtil.mainUi.popUi();
        }
    };

	/*************** 生命周期 ****************************/

	public EditAddrFragment() {
		super();
	}

	public void setData(Address data) {
		this.data = data;
	}
	
	public void setRefreshRes(ActionResult refreshRes) {
		this.refreshRes = refreshRes;
	}

	@AfterViews
    protected void viewInited() {
		if (data != null) {
			txtName.setText(data.name);
			txtArea.setText(data.area);
			txtAddr.setText(data.address);
			txtPhone.setText(data.phone);
			//设置勾勾的状态
			if (data.isDefaultAddress==0) {
				isDefaultAddress=0;
				imageView1.setImageResource(R.drawable.addr_false);
			}else {
				isDefaultAddress=1;
				imageView1.setImageResource(R.drawable.addr_true);
			}
		}else {
			// A blank Address lets doHome write area and lets doSave_bg read recordId and
			// addressType; a non-positive recordId sends it down the add path.
			data = new Address();
		}
		// Allows the street address to wrap over several lines instead of scrolling sideways.
		txtAddr.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		txtAddr.setSingleLine(false);
		txtAddr.setHorizontallyScrolling(false);
    }
	
	@Click ({2131362071, 2131362073, 2131362079, 2131361836, 2131362078, 2131361915, 2131362080, 2131362074})
	public void onDoClick(View v) {
		// Only four ids have cases; any other clicked id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.user_info_adds:
			defaultAddress();//点击默认地址
			break;
		case R.id.imageView1:
			defaultAddress();//设置勾勾的状态
			break;
		case R.id.rowArea:
			doHome();
			break;
		case R.id.btnSaveAddr://点击保存地址
			doSave();
			break;
		default:
			break;
		}
	}
	protected void defaultAddress() {
		if (isDefaultAddress==0) {
			imageView1.setImageResource(R.drawable.addr_true);
			isDefaultAddress=1;
		}else {
			imageView1.setImageResource(R.drawable.addr_false);
			isDefaultAddress=0;
		}
	}	
	protected void doHome() {// 弹出选择地址的窗口
		closeKb();
		// Defaults used when no area has been stored yet.
		String p = "直辖市", n = "上海";// 第一个参数是省，第二个参数是区=市
		if (data != null && data.area != null) {// 先去地址，拆分到p,n上
			String area = data.area.trim();
			// The stored area is split at its first space, e.g. "A B" gives province "A" and city
			// "B"; with no space the whole text becomes the city and the default province stays.
			int idx = area.indexOf(" ");
			if (idx > 0) {
				p = area.substring(0, idx);
				n = area.substring(idx + 1);
			} else {
				n = area;
			}
		}
		ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(
				GuiUtil.mainUi);
		mChangeAddressDialog.setAddress(p, n);
		mChangeAddressDialog.show();
		mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
			@Override
			public void onClick(String province, String city) {
				String p =province;
				// The municipality marker becomes an empty province, so choosing it with city "X"
				// stores " X"; trimming on save yields "X", which doHome later reads as a city
				// with the default province.
				if (p.equals("直辖市"))
					p = "";
				p += " " + city;
				data.area = p;
				txtArea.setText(p);
			}
		});
	}
	protected void doSave() {
		// Checks run in order and only the first failure is shown; the area is checked through its
		// label, which doHome keeps in step with data.area.
		if (Str.isBlank(txtName.getText().toString())) {
			GuiUtil.showToast("请输入收货人！");
		}else if (Str.isBlank(txtArea.getText().toString())) {
			GuiUtil.showToast("请选择区域！");
		}else if (Str.isBlank(txtAddr.getText().toString())) {
			GuiUtil.showToast("请输入地址！");
		}else if (txtAddr.getText().toString().trim().length() > 100) {
				GuiUtil.showToast("字数过多！");
		}else if (!NumUtil.isPhone(txtPhone.getText().toString().trim())) {
			GuiUtil.showToast("电话输入错误！");
		}else if (!saving) {
			saving = true;
			GuiUtil.showHud("保存中...");
			doSave_bg();
		}
	}

	@Background
	protected void doSave_bg(){ // 向服务器传输数据
		String tName= txtName.getText().toString().trim();
		String tAddr=txtAddr.getText().toString().trim();
		String tArea = txtArea.getText().toString().trim();
		String tPhone = txtPhone.getText().toString().trim();
		CallResult cr;
		// A record id of zero or less means the address has not been stored yet, so it is added;
		// otherwise the existing record is updated.
		if (data.recordId <= 0) //添加地址
			cr = ApiCall.add_address(AppEnu.roam2freeId, tName, tAddr, tArea,
					tPhone, data.addressType,isDefaultAddress);
		else
			cr = ApiCall.update_address(AppEnu.roam2freeId,data.recordId, tName, tArea,
					tAddr, tPhone,data.addressType,isDefaultAddress);
		doSave_res(cr);
	}
	
	@UiThread
	protected void doSave_res(CallResult cr){
		saving = false;
		GuiUtil.closeHud();
		// Only a zero resultCode closes the screen and calls back with the server message; any
		// other code shows that message and keeps the form open.
		if (cr.resultCode == 0) {
			GuiUtil.mainUi.popUi();
			if (refreshRes != null) {
				refreshRes.onDone(0, true, cr.resultStr);
			}
		} else {
			GuiUtil.showToast(cr.resultStr);
		}
	}
	
	public void setProduct(Product product) {
		this.product = product;
	}
}
