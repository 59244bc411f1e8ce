/*
 * Lets the user enter or edit an address (name, area, address text and phone) and saves it through
 * ApiCall. The caller sets data and the refresh callback with setData and setRefreshRes before the
 * screen is shown. viewInited then copies the Address into the fields, or uses a blank Address
 * when none was given. The area comes from a ChangeAddressDialog, and the default flag is toggled
 * by a checkbox image. doSave checks the fields and starts doSave_bg, which sends an add or an
 * update; doSave_res runs back on the UI thread, closes the screen and calls the refresh callback
 * on success.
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
import com.r2f.ww.pick.ChangeAddressDialog;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.Str;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Screen for adding a new address, or editing an existing one passed through setData: doSave_bg
 * sends an add request when data.recordId <= 0 and an update request otherwise.
 */
@EFragment(R.layout.user_addr_info_ui)
public class UserAddrInfoUi extends Fragment implements BaseUi {

    @ViewById
    protected  ImageView user_addr_img;
    @ViewById
    protected  EditText txtAddr;
    @ViewById
    protected  EditText txtName;
    @ViewById
    protected  EditText txtPhone;
    @ViewById
    protected  TextView txtArea;
    @ViewById
    protected  ImageView imageView1;
    @ViewById
    protected Button btnSaveAddr;
    @SystemService
    protected InputMethodManager             imm;
    
    /**
     * Address being edited; it is null until setData or viewInited sets it, and doSave_bg then
     * reads its recordId and addressType.
     */
    private Address                          data;
    
    /**
     * True while a save request is in flight; doSave sets it and doSave_res clears it, so repeated
     * taps on the save button send only one request.
     */
    private boolean                          saving;
    
    private List<String>                     types;
    
    /**
     * Callback from the screen that opened this one; doSave_res calls it with ok = true after a
     * successful save, and it may be left null.
     */
    private ActionResult refreshRes;

    // 1 when the address is to be saved as the default one
    private int default_address=0; 
    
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
        if (data == null)
            GuiUtil.setMainTitle("添加地址");
        else
            GuiUtil.setMainTitle("修改地址");
    }
    
    @Override
    public void onStop() {
        super.onStop();
        closeKb();
    }
    
    /**
     * Uses txtName's window token, which hides the keyboard for the window that view is in,
     * whichever field has focus.
     */
    private void closeKb() {
        imm.hideSoftInputFromWindow(txtName.getWindowToken(), 0);
    }
    
    public void setData(Address data) {
        this.data = data;
    }
    
    public void setRefreshRes(ActionResult refreshRes) {
        this.refreshRes = refreshRes;
    }
    
    private void showType() {

    }
    
    @AfterViews
    protected void viewInited() {
        if (data == null) {
            data = new Address();
        }
         types = new ArrayList<String>();
         txtName.setText(data.name);
         txtArea.setText(data.area);
         txtAddr.setText(data.address);
         txtPhone.setText(data.phone);
         txtAddr.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
         txtAddr.setSingleLine(false);
         txtAddr.setHorizontallyScrolling(false);
        showType();
    }
    
    @Click({ R.id.txtArea, R.id.user_info_adds,R.id.txtAddr,R.id.btnSaveAddr,R.id.imageView1,R.id.user_addr_img,R.id.txtName,R.id.txtPhone })
    public void onDoClick(View v) {
        switch (v.getId()) {
            case R.id.txtArea:
                doHome();
                break;
            case R.id.user_addr_img:
                doHome();
                break;    
            case R.id.user_info_adds:
                defaultAddress();
                break;
            case R.id.imageView1:
                defaultAddress();
                break;
            case R.id.btnSaveAddr:
                doSave();
                break;
        }
    }
    
    /**
     * Toggles default_address between 0 and 1 and swaps the image to match; the value is sent as
     * it stands with the next save.
     */
    protected void defaultAddress() {
        if(default_address==0){
            imageView1.setImageResource(R.drawable.point);
            default_address=1;
        }else {
            imageView1.setImageResource(R.drawable.checkbox_unchecked);
            default_address=0;
        }
        
        
    }

    /**
     * Opens the area picker preset to the current area. An area "P C" splits at its first space
     * into province P and city C. An area "C" with no space keeps the default province and sets
     * city C. With no area, the default pair is used.
     */
    protected void doHome() {
        closeKb();
        String p = "直辖市", n = "上海";
        // area is stored as "<province> <city>"
        if (data != null && data.area != null) {
            String area = data.area.trim();
            int idx = area.indexOf(" ");
            if (idx > 0) {
                p = area.substring(0, idx);
                n = area.substring(idx + 1);
            } else
                n = area;
        }
        ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(
                GuiUtil.mainUi);
        mChangeAddressDialog.setAddress(p, n);
        mChangeAddressDialog.show();
        // On a pick, the province "直辖市" is dropped, so picking it with city C stores " C" with a
        // leading space; the trim in the next doHome turns that into "C", which has no space and
        // so maps back to the default province. The result goes to both data.area and txtArea, and
        // doSave sends txtArea's text.
        mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
            @Override
            public void onClick(String province, String city) {
                if (province.equals("直辖市"))
                    province = "";
                province += " " + city;
                data.area = province;
                txtArea.setText(province);
            }
        });
    }
    
    protected void doSave() {
        // Checks the four fields in screen order and shows a message only for the first blank one;
        // Str.isBlank is applied to the text shown in the views, not to data.
        if (Str.isBlank(txtName.getText().toString())) {
            GuiUtil.showMsg("请输入收货人！");
            return;
        }
        if (Str.isBlank(txtArea.getText().toString())) {
            GuiUtil.showMsg("请选择区域！");
            return;
        }
        if (Str.isBlank(txtAddr.getText().toString())) {
            GuiUtil.showMsg("请输入地址！");
            return;
        }
        if (Str.isBlank(txtPhone.getText().toString())) {
            GuiUtil.showMsg("请输入电话！");
            return;
        }
        // saving is set before the HUD appears and the background call starts, so a second tap
        // before doSave_res is ignored.
        if (!saving) {
            saving = true;
            GuiUtil.showHud("保存中...");
            doSave_bg();
        }
    }
    
    @Background
    protected void doSave_bg() {
        CallResult cr = null;
        if (data.recordId <= 0) {
            cr = ApiCall.add_address(AppEnu.roam2freeId, txtName.getText()
                    .toString(), txtAddr.getText().toString(), txtArea.getText()
                    .toString(), txtPhone.getText().toString(),data.addressType,default_address);
        } else {
            cr = ApiCall.update_address(AppEnu.roam2freeId, data.recordId, txtName.getText()
                    .toString(), txtArea.getText().toString(), txtAddr.getText()
                    .toString(), txtPhone.getText().toString(),data.addressType,default_address);
        }
        doSave_res(cr);
    }

    @UiThread
    protected void doSave_res(CallResult cr) {
        saving = false;
        GuiUtil.closeHud();
        if (cr.resultCode == 0) {
            GuiUtil.mainUi.popUi();
            if (refreshRes != null)
                refreshRes.onDone(0, true, cr.resultStr);
        }
        else
            GuiUtil.showMsg("保存失败", "原因：" + cr.resultStr);
    }
    
}
