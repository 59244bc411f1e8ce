/*
 * Binds a SIM card and activates a top-up package on it, using a typed or scanned serial number
 * and a start date picked in a date dialog. setData must supply the package id before binding,
 * because doActive_topup sends it. Tapping bind shows an overlay and runs doBind_bg in the
 * background, which calls add_sim and then starts doActive_topup. doActive_ui reports the
 * activation result and clears the busy flag. The fragment registers itself as the scan receiver
 * while shown and unregisters in onDestroy.
 */
package com.r2f.ww.tab.management;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppCache;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.pick.ChangeBirthDialog;
import com.r2f.ww.util.GuiUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 套餐绑定
 *
 */
@EFragment(R.layout.binding_set)
public class BindingSetUi extends Fragment implements BaseUi, ActionResult {

    private boolean loading_catas;

    @SystemService
    protected InputMethodManager imm;
    @ViewById
    protected TextView binding_tv_date;
    @ViewById
    protected ImageView binding_img_scan, binding_img_date;
    @ViewById
    protected EditText binding_et_scan;
    @ViewById
    protected Button binding_but;
    /**
     * Blocks a second bind while one is running; doActive_ui clears it.
     */
    private boolean binding;

    private String topupId;
    private String description;// 描述

    /**
     * Picked activation date, with a 1-based month; viewInited sets it to today and the date
     * dialog updates it.
     */
    private int year;

    private int month;

    private int day;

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
        GuiUtil.setMainTitle("套餐绑定");
        GuiUtil.mainUi.setScanActRes(this);
    }

    @AfterViews
    protected void viewInited() {
        Log.i("CARDP","viewInited... ");
        // The label starts as zero-padded yyyy-MM-dd, while dialog picks are shown unpadded, so
        // month 3 and day 7 appear as -3-7.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String tv_time = formatter.format(curDate);
        binding_tv_date.setText(tv_time);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH)+1;
        day = c.get(Calendar.DAY_OF_MONTH);
        getCatas();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard and clears the scan receiver so later scans no longer reach this
        // fragment.
        closeKb();
        GuiUtil.mainUi.setScanActRes(null);
    }

    protected void getCatas() {
        if (AppCache.catas.size() <= 0 && !loading_catas) {
            loading_catas = true;
        }
    }



    private void doBindingImgScan() {
        GuiUtil.mainUi.setScanActRes(this);
        GuiUtil.mainUi.doScan();
    }

    private void doBind() {
        final String simNo = binding_et_scan.getText().toString().trim();
        if (simNo.length() == 0) {
            GuiUtil.showToast("请输入或扫描sim卡序列号！");
        } else if (!binding) {
            binding = true;
            GuiUtil.showHud("绑定中...");
            doBind_bg(simNo);
        }
    }

    @Click({R.id.binding_img_scan, R.id.binding_img_date, R.id.binding_tv_date,
            R.id.binding_but})
    public void onDoClick(View v) {
        switch (v.getId()) {
            case R.id.binding_img_scan:
                doBindingImgScan();
                break;
            case R.id.binding_img_date:
                chooseDate();
                break;
            case R.id.binding_tv_date:
                chooseDate();
                break;
            case R.id.binding_but:
                doBind();
               break;
            default:
                break;
        }
    }

    private void chooseDate() {
        // year is still 0 only if viewInited has not run; today is then used to start the dialog.
        if (year <= 0) {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH)+1;
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(GuiUtil.mainUi);
        mChangeBirthDialog.setDate(year, month, day);
        mChangeBirthDialog.show();
        mChangeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {

            @Override
            public void onClick(String year_, String month_, String day_) {

                try {
                    Calendar c = Calendar.getInstance();
                    // A year string of "1" becomes the current year. Fields are parsed in the
                    // order year, month, day, so if month fails, year has already changed while
                    // the label keeps its old text.
                    if(year_.equals("1")){
                        year = c.get(Calendar.YEAR);
                    }else{
                        year = Integer.parseInt(year_);
                    }
                    month = Integer.parseInt(month_);
                    day = Integer.parseInt(day_);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                binding_tv_date.setText(year + "-" + month + "-" + day);
            }
        });
    }

    @Background protected void doBind_bg(String simNo) {
        // doActive_topup is started once add_sim returns, whatever add_sim reported.
        ApiCall.add_sim(AppEnu.roam2freeId, 1, simNo, AppEnu.g_user.mobile);
        doActive_topup();
    }

    @Background
    protected void doActive_topup(){
        // The date label's text is sent as the binding time; only for the exact date year 1, month
        // 2, day 5 is an empty string sent instead.
        String bindingTime = binding_tv_date.getText().toString();
        if(year==1&&month==2&&day==5){
            bindingTime="";
        }
        final CallResult cr = ApiCall.active_topup(AppEnu.roam2freeId, topupId, bindingTime,1,
                binding_et_scan.getText().toString(), AppEnu.g_user.mobile);
        doActive_ui(cr);
    }

    @UiThread protected void doBind_ui(CallResult cr) {
        binding = false;
        GuiUtil.closeHud();
        if (cr.resultCode == 0) {
            GuiUtil.showToast("sim卡绑定成功！");
            GuiUtil.mainUi.getHome().getSims(true);
        } else
            GuiUtil.showToast( cr.resultStr);
    }

    @UiThread protected void doActive_ui(final CallResult cr) {
        // Clears the busy flag and overlay set in doBind whatever the outcome; on success the home
        // screen's SIM list is reloaded.
        binding = false;
        GuiUtil.closeHud();
        if (cr.resultCode == 0) {
            GuiUtil.showToast("sim卡激活成功！");
            GuiUtil.mainUi.getHome().getSims(true);
        } else
            GuiUtil.showToast( cr.resultStr);
    }


    private void closeKb() {
        // Skipped when the field was never bound, as when the fragment is destroyed before its
        // views exist.
        if (binding_et_scan != null) imm.hideSoftInputFromWindow(binding_et_scan.getWindowToken(), 0);
    }


    @Override
    public void onDone(int idx, boolean ok, String str) {
        // Called with a scan result; only a successful scan replaces the typed serial number.
        if (ok) {
            binding_et_scan.setText(str);
        }
    }

    /**
     * Package id sent by doActive_topup; it must be set before the user taps bind.
     */
    public void setData(String id) {
        topupId = id;
    }
    public void setDescription(String name){
        description = name;
    }
}
