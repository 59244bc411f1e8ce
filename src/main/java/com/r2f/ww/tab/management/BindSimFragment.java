/*
 * Lets the user bind a SIM card to the account by typing or scanning its serial number.
 * onCreateView binds the views with ButterKnife and onDestroyView releases them. The scan icon
 * registers this fragment as the scan receiver, and onDone writes a successful scan into the text
 * field. doBind sends the request on a plain worker thread, stores the reply in cr and signals the
 * handler, which runs doBind_ui on its own looper thread.
 */
package com.r2f.ww.tab.management;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.util.GuiUtil;

/**
 * 绑定sim卡
 */
public class BindSimFragment extends Fragment implements BaseUi, ActionResult {
    @Bind(R.id.iv_bind)
    ImageView ivBind;
    @Bind(R.id.et_bind)
    EditText etBind;
    @Bind(R.id.btn_bind)
    Button btnBind;

    /**
     * Blocks overlapping requests; set in doBind and cleared in doBind_ui.
     */
    private boolean binding;
    /**
     * Written by the worker thread before it sends the message, and read by the handler
     * afterwards.
     */
    private CallResult cr;

    @Override
    public void uiShowed() {

        GuiUtil.mainUi.resetBtnSizes();
        GuiUtil.mainUi.setLeftBtn("我的鲸鱼SIM", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GuiUtil.mainUi.popUi();
            }
        });
        GuiUtil.mainUi.setRightBtn(null, 0, null);
        GuiUtil.setMainTitle("绑定SIM卡");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_sim, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.iv_bind, R.id.btn_bind})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bind:
                GuiUtil.mainUi.setScanActRes(this);
                GuiUtil.mainUi.doScan();
                break;
            case R.id.btn_bind:
                doBind();
                break;
        }
    }

    private void doBind() {
        final String simNo = etBind.getText().toString().trim();
        // Input that is empty or only whitespace is rejected before any request.
        if (simNo.length() == 0) {
            GuiUtil.showToast("请输入或扫描sim卡序列号！");
        } else if (!binding) {
            binding = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    cr = ApiCall.add_sim(AppEnu.roam2freeId, 1, simNo, AppEnu.g_user.mobile);
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            doBind_ui(cr);
        }
    };

    protected void doBind_ui(CallResult cr) {
        binding = false;
        if (cr.resultCode == 0) {
            GuiUtil.showHud("sim卡绑定成功！");
            // On success the home screen's SIM list is reloaded, and this screen is popped only
            // while it is still visible.
            GuiUtil.mainUi.getHome().getSims(true);
            if (isVisible()) GuiUtil.mainUi.popUi(); // only this screen, if the user has not left it
            GuiUtil.closeHud();
        } else {
            GuiUtil.showToast(cr.resultStr);
        }
    }

    @Override
    public void onDone(int idx, boolean ok, String str) {
        if (ok) {
            etBind.setText(str);
        }
    }
}
