/*
 * Personal management screen that shows the logged-in user's mobile number and offers logout.
 * uiShowed sets the back button and title and registers this fragment as the WeChat result
 * receiver. onDestroy unregisters it. The logout button asks for confirmation, then logs out and
 * opens the login screen.
 */
package com.r2f.ww.tab.management;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.util.GuiUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.personal_management)
public class PersonalManagementUi extends Fragment implements BaseUi,
        ActionResult {

    // ---------------------- 防止双击 ----------------------

    private static long lastClickTime;

    /**
     * Same 800 ms rule as the other screens, with a separate static timestamp for this class.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    // ---------------------- 定义变量 ----------------------

    private LayoutInflater inflater;
    @ViewById
    protected TextView personal_tv_name1;
    @ViewById
    protected Button user_replace;
    private boolean loading;

    // ---------------------- 生命周期函数 ----------------------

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

        GuiUtil.setMainTitle("个人管理");
        // Because onDone does nothing, any result delivered while this screen is registered is
        // dropped.
        GuiUtil.mainUi.setWxActRes(this);
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        GuiUtil.mainUi.setWxActRes(null);
    }

    @AfterViews
    protected void viewInited() {
        inflater = LayoutInflater.from(GuiUtil.mainUi);

        // AppEnu.g_user must already be set when this view is built.
        personal_tv_name1.setText(AppEnu.g_user.mobile);

    }

    // ---------------------- 事件处理 ----------------------

    public void doUserAddressLst() {
        UserAddressLstUi ui = new UserAddressLstUi_();
        GuiUtil.mainUi.pushUi(ui);
    }

    public void doLogin() {
        // Reached only after a confirmed logout.
        LoginUi ui = new LoginUi_();
        GuiUtil.mainUi.pushUi(ui);
    }

    @Override
    public void onDone(int idx, boolean ok, String str) {

    }

    @Click({ R.id.user_replace, })
    public void onDoClick(View v) {
        // Only the logout button is bound, so every other id falls through.
        switch (v.getId()) {
            case R.id.user_replace:
                // Checked before the dialog opens, so a quick double tap cannot open two
                // confirmations.
                if (isFastDoubleClick()) {
                    return;
                }
                // Only the "退出" button has a listener. "取消" passes null and only closes the
                // dialog.
                GuiUtil.showMsg("确认注销", "确认要注销么？", "退出", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Logout state is cleared first, then the login screen is pushed.
                                GuiUtil.mainUi.after_logout();
                                doLogin();
                            }
                        }, null);

                break;
            default:
                break;
        }
    }
    
    

}
