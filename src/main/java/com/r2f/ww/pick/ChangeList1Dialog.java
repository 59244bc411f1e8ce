/*
 * The list picker dialog with a listener that receives only the index and text; setDataListener
 * wraps it in the base listener and drops the voucher code.
 */
package com.r2f.ww.pick;

import android.content.Context;

//自定义dialog: 从一个文字列表中选择一项 (the list dialog without vouchers)
public class ChangeList1Dialog extends ChangeListDialog {

    public ChangeList1Dialog(Context context) {
        super(context);
    }

    // 设置监听方法
    public void setDataListener(final OnDataListener onDataListener) {
        super.setDataListener(new ChangeListDialog.OnDataListener() {
            @Override
            public void onClick(int idx, String str, String code) {
                onDataListener.onClick(idx, str);
            }
        });
    }

    // 自定义的一个监听器
    public interface OnDataListener {
        void onClick(int idx, String str);
    }
}
