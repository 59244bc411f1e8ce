/*
 * Shows a modal instructions dialog styled with ShareDialog and filled from the
 * dialog_myinfo_instructions2 layout. It closes when the user taps either the outer container view
 * or its child. setData2Listener stores a callback, but onClick here only dismisses the dialog.
 */
package com.r2f.ww.pick;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.r2f.ww.R;

//自定义dialog
public class Instructions2Dialog extends Dialog implements View.OnClickListener {
    private Context context;
    private View vChangeBirth;
    private View vChangeBirthChild;
    private OnData2Listener onBirthListener;
    public Instructions2Dialog(Context context) {
        // The ShareDialog theme sets the dialog's window look before any content is attached.
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_myinfo_instructions2);
        // The views can only be found after setContentView, so these lookups must stay below it or
        // they return null.
        vChangeBirth = findViewById(R.id.ly_myinfo_changeaddress);
        vChangeBirthChild = findViewById(R.id.ly_myinfo_changeaddress_child);
        // Both the container and its child route to the same onClick, so a tap on either one
        // closes the dialog.
        vChangeBirth.setOnClickListener(this);
        vChangeBirthChild.setOnClickListener(this);
    }

    // 设置监听方法
    public void setData2Listener(OnData2Listener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }

    @Override
    public void onClick(View v) { this.dismiss();
    }

    // 自定义的一个监听器
    public interface OnData2Listener {
        void onClick( );
    }
}
