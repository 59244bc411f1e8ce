/*
 * A one-wheel list picker whose entries can be tied to vouchers. setDatas, setVouchers and
 * setTitle store what onCreate later shows, and setTitle also updates a title view that already
 * exists. Confirm reports the selected index, its text and a voucher code that findCode looks up
 * by name. Cancel, confirm and taps outside the inner panel close the dialog.
 */
package com.r2f.ww.pick;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.r2f.ww.R;
import com.r2f.ww.obj.Vouchers;
import com.r2f.ww.pick.views.WheelView;

import java.util.ArrayList;
import java.util.List;

//自定义dialog: 从优惠券名称列表中选择一项，并给出所选优惠券的 voucherCode
public class ChangeListDialog extends Dialog implements View.OnClickListener {
    private View vChangeList;
    private View vChangeListChild;
    private View btnSure;
    private View btnCancel;
    private TextView tvTitle;
    private WheelView wvData;

    /**
     * Both start empty and are replaced by setDatas and setVouchers with the lists passed in.
     */
    private List<String> datas = new ArrayList<String>();
    private List<Vouchers> vouchers = new ArrayList<Vouchers>();
    private String title;
    private OnDataListener onDataListener;

    public ChangeListDialog(Context context) {
        super(context, R.style.ShareDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_myinfo_lstchoose);
        vChangeList = findViewById(R.id.ly_myinfo_changeaddress);
        vChangeListChild = findViewById(R.id.ly_myinfo_changeaddress_child);
        btnSure = findViewById(R.id.btn_myinfo_sure);
        btnCancel = findViewById(R.id.btn_myinfo_cancel);
        tvTitle = (TextView) findViewById(R.id.tv_share_title);
        wvData = (WheelView) findViewById(R.id.wv_list_data);
        vChangeList.setOnClickListener(this);
        vChangeListChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // A title stored before onCreate is applied here; later setTitle calls set the view
        // directly.
        if (title != null)
            tvTitle.setText(title);
        wvData.setItems(datas);
    }

    // 设置显示的名称
    public void setDatas(List<String> datas) {
        this.datas = datas;
    }

    // 设置名称对应的优惠券
    public void setVouchers(List<Vouchers> vouchers) {
        this.vouchers = vouchers;
    }

    public void setTitle(String title) {
        this.title = title;
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    // 设置监听方法
    public void setDataListener(OnDataListener onDataListener) {
        this.onDataListener = onDataListener;
    }

    /**
     * The voucher shown as str: the one at the same index when its name matches (the names are
     * built from the vouchers in order, possibly leaving some out), else the first with that name.
     */
    private String findCode(int idx, String str) {
        // Example: datas ["A", "C"] built from vouchers [A, B, C]. idx 1 with "C" does not match
        // vouchers[1] "B", so the loop finds C. The result is null when no voucher has the name,
        // which is always the case with an empty vouchers list.
        if (idx < vouchers.size() && str.equals(vouchers.get(idx).voucherName))
            return vouchers.get(idx).voucherCode;
        for (Vouchers v : vouchers) {
            if (str.equals(v.voucherName))
                return v.voucherCode;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == vChangeListChild) {
            // a tap on the panel itself keeps the dialog open
            return;
        }
        // With empty datas the wheel shows one blank row that has no entry in datas, so the
        // listener is skipped and the dialog just closes.
        if (v == btnSure && onDataListener != null && !datas.isEmpty()) {
            int idx = wvData.getCurrentItem();
            String str = datas.get(idx);
            onDataListener.onClick(idx, str, findCode(idx, str));
        }
        dismiss();
    }

    // 自定义的一个监听器, code is the chosen voucher's voucherCode
    public interface OnDataListener {
        void onClick(int idx, String str, String code);
    }
}
