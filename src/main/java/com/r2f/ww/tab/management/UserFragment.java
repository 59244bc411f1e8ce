/*
 * Shows the signed-in user's account page: an identity line, a points total and a voucher count,
 * plus rows that push other screens onto GuiUtil.mainUi. Each time the page is shown, uiShowed
 * starts doR2fPoint on a background thread. That method fetches points and vouchers and hands the
 * results to doR2fPoint_ui on the UI thread. If setAdd_user(0) was called before the views are
 * bound, viewInited also fetches vouchers through getData_bg, and toVouchers may offer a dialog
 * that leads to the voucher list. The phone row asks for the call permission at runtime and dials
 * a fixed number once it is granted.
 */
package com.r2f.ww.tab.management;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.r2f.ww.R;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.obj.Vouchers;
import com.r2f.ww.obj.VouchersResult;
import com.r2f.ww.util.GuiUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.user_layout)
public class UserFragment extends Fragment implements BaseUi {
    @ViewById
    protected TextView user_phone,tv_vouchers;
    @ViewById(R.id.tv4)
    protected TextView tv4;
    @ViewById
    protected LinearLayout LL1,LL2,LL4,LL5,LL6;

    /**
     * Holds the points total from the last successful fetch. A failed fetch leaves it at 0, or at
     * an earlier value.
     */
    public int r2fPoint = 0;
    /**
     * Any value other than 0 skips the voucher fetch in viewInited. It starts at 1, so only a
     * setAdd_user(0) call made before the views are bound turns the fetch on.
     */
    private int add_user=1;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare the returned code
     * against it.
     */
    private static final int REQUESTCODE = 8;
    List <Vouchers> datas = new ArrayList<>();
    /**
     * Written by doR2fPoint on the background thread and read by doR2fPoint_ui, which is queued
     * only after the field is set.
     */
    VouchersResult vouchers_cr;

    @Override
    public void uiShowed() {
        GuiUtil.setMainTitle("我的鲸鱼");
        // Passing nulls clears any buttons another screen left on the shared title bar.
        GuiUtil.mainUi.setLeftBtn(null, 0, null);
        GuiUtil.mainUi.setRightBtn(null, 0, null);
        doR2fPoint();
    }


    @AfterViews
    protected void viewInited() {
        // Shows the mobile number, or the account's roam2freeId when the number is the empty
        // string. The first setText is always overwritten by one of the two branches.
        user_phone.setText("" + AppEnu.g_user.mobile);
        if (AppEnu.g_user.mobile.equals("")){
            user_phone.setText(""+ AppEnu.g_user.roam2freeId);
        }else{
            user_phone.setText("" + AppEnu.g_user.mobile);
        }
        if (add_user==0){
            getData_bg();
        }
    }

    @Background
    protected void getData_bg() {
        VouchersResult cr = ApiCall.get_all_vouchers(AppEnu.roam2freeId);
        // On failure datas keeps whatever it held, so toVouchers gets that older size. For a
        // fragment that has not loaded before, that size is 0 and no dialog appears.
        if (cr.resultCode == 0) {
            datas.clear();
            datas.addAll(cr.vouchers);
        }
        toVouchers(datas.size());
    }

    /**
     * count is the number of vouchers; zero shows nothing. Only the first button has a listener:
     * it opens the voucher list and then dismisses. The second button is passed null.
     */
    @UiThread protected void toVouchers(int count) {
        if (count!=0){
            final NormalDialog dialog = GuiUtil.showDialog(getActivity(), 2, "恭喜您获得了10元优惠券!", "前去查看", "稍后查看");
            dialog.setOnBtnClickL(
                    new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            // VouchersFragment_ is the subclass AndroidAnnotations generates for
                            // the annotated fragment. It is pushed first and the dialog is
                            // dismissed afterwards.
                            VouchersFragment ui = new VouchersFragment_();
                            GuiUtil.mainUi.pushUi(ui);
                            dialog.dismiss();
                        }
                    },null
            );
        }
    }

    /**
     * The title is set before the push, so the order list has it when it first shows. LL2 and LL7
     * reuse this screen with different titles.
     */
    public void doOrderList(String titleName) {
        OrderListFragment ui=new OrderListFragment_();
        ui.setTitleName(titleName);
        GuiUtil.mainUi.pushUi(ui);
    }

    public void doPersonalManagement() {
        PersonalManageFragment ui = new PersonalManageFragment_();
        GuiUtil.mainUi.pushUi(ui);
    }

    public void doVouchersLst() {
        VouchersFragment ui=new VouchersFragment_();
        GuiUtil.mainUi.pushUi(ui);
    }

    public void doLogin() {
        LoginUi ui = new LoginUi_();
        GuiUtil.mainUi.pushUi(ui);
    }

    public void doWhale_sim() {
        // The first button pushes MySimCardFragment and the second pushes WhaleSimFragment_; each
        // dismisses the dialog after pushing.
        final NormalDialog dialog = GuiUtil.showDialog(getActivity(), 2, "是否拥有鲸鱼sim卡","有","没有");
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        MySimCardFragment mySimCard = new MySimCardFragment();
                        GuiUtil.mainUi.pushUi(mySimCard);
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        WhaleSimFragment ui=new WhaleSimFragment_();
                        GuiUtil.mainUi.pushUi(ui);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Clicks on LL3, LL4 and user_phone fall to the default branch and do nothing. Every handled
     * branch is skipped when isFastDoubleClick reports a quick repeat tap.
     */
    @Click(
            {R.id.LL1,R.id.LL2,R.id.LL4,R.id.LL5,R.id.LL6,R.id.LL7,R.id.LL3,R.id.user_phone,R.id.user_layout_phone}
    )
    public void onDoClick(View v) {
        switch (v.getId()) {
            case R.id.LL1:
                if (!GuiUtil.mainUi.isFastDoubleClick()) {
                    doWhale_sim();
                }
                break;
            case R.id.LL2:
                if (!GuiUtil.mainUi.isFastDoubleClick()) {
                    doOrderList("我的订单");
                }
                break;
            case R.id.LL7:
                if (!GuiUtil.mainUi.isFastDoubleClick()) {
                    doOrderList("余量查询");
                }
                break;
            case R.id.LL5:
                if (!GuiUtil.mainUi.isFastDoubleClick()) {
                    doVouchersLst();

                }
                break;
            case R.id.LL6:
                if (!GuiUtil.mainUi.isFastDoubleClick()) {
                    doPersonalManagement();

                }
                break;
            case R.id.user_layout_phone:
                if (!GuiUtil.mainUi.isFastDoubleClick()) {
                    callPhone();
                }
                break;
            default:
                break;
        }
    }


    /**
     * If permission is granted, the call is placed at once. If it was denied before and a
     * rationale is due, a dialog offers the app's system settings page. Otherwise permission is
     * requested with REQUESTCODE, and a grant from that request places the call.
     */
    public void callPhone() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {

                new AlertDialog.Builder(getActivity())
                        .setMessage("app需要开启权限才能使用此功能")
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                // The package: URI points the settings action at this app's own
                                // details page, where the user can grant the permission.
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                startActivity(intent);
                            }
                        })

                        .setNegativeButton("取消",null)
                        .create().show();

            } else {
                // Fragment.requestPermissions routes the answer back to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUESTCODE);
            }
        } else {
            call();
        }

    }

    private void call() {
        // ACTION_CALL dials without user confirmation and needs CALL_PHONE. For that reason it is
        // reached only after callPhone finds the permission held or onRequestPermissionsResult
        // sees it granted.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:4005550100");
        intent.setData(data);
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // There is one entry per requested permission, and only CALL_PHONE is requested, so this
        // places one call or shows one toast. An empty array, as when the request is cancelled,
        // does neither.
        for (int i = 0; i < grantResults.length; i++) {
            int result = grantResults[i];
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "您未授予电话权限,请在权限设置中授予权限", Toast.LENGTH_SHORT).show();
            } else {
                call();
            }
        }
    }


    @Background
    protected void doR2fPoint() {
        CallResult cr = ApiCall.get_r2f_point(AppEnu.roam2freeId);
        // A failed points call leaves r2fPoint unchanged. The voucher fetch runs either way and
        // its result is stored for the UI step.
        if (cr.resultCode == 0) {
            r2fPoint = cr.r2fPoint;
        }
        vouchers_cr = ApiCall.get_all_vouchers(AppEnu.roam2freeId);
        doR2fPoint_ui(cr);
    }

    @UiThread
    protected void doR2fPoint_ui(CallResult cr) {
        // Shows the points with a unit suffix and the size of vouchers_cr's list. Only the points
        // call's resultCode decides whether a toast with its resultStr appears; the voucher call's
        // code is not checked.
        tv4.setText(r2fPoint + "分");
        tv_vouchers.setText(vouchers_cr.vouchers.size()+"张");
        GuiUtil.closeHud();
        if (cr.resultCode != 0) {
            GuiUtil.showToast(cr.resultStr);
        }
    }

    /**
     * Takes effect only if called before the views are bound; 0 turns on the voucher fetch in
     * viewInited.
     */
    public void setAdd_user(int i){
        add_user = i;
    }

}
