/*
 * Custom FrameLayout menu row that inflates list_menu_cell into itself and exposes its left image,
 * right image and text through getters. Callers set the public menuId and menuClickRes fields. A
 * tap on the inner top layout reports menuId as the result code with done = true and a null
 * message. While menuClickRes is null, taps are ignored.
 */
package com.r2f.ww.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.r2f.ww.R;
import com.r2f.ww.base.ActionResult;

public class ListMenuItem extends FrameLayout {
	
	/**
	 * Passed back unchanged as the result code, letting one ActionResult tell several menu rows
	 * apart.
	 */
	public int menuId;
	public ActionResult menuClickRes;
	
	private ImageView imgLogo;//左边logo
	private RelativeLayout topLayout;
	private ImageView imgRight;//右边logo
	private TextView lblText;//文字
	
	
	
	public ListMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.list_menu_cell, this);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		imgRight = (ImageView) findViewById(R.id.imgRight);
		lblText = (TextView) findViewById(R.id.lblText);
		topLayout = (RelativeLayout) findViewById(R.id.topLayout_lst);
        // The listener is on the inner top layout, not on this FrameLayout, so a click listener
        // set on the frame itself doesn't receive these taps.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(menuClickRes != null)
            		menuClickRes.onDone(menuId, true, null);
            }
        });
	}
	
	public ImageView getImgLogo() {
		return imgLogo;
	}

	public TextView getLblText() {
		return lblText;
	}
	
	public ImageView getImgRight() {
		return imgRight;
	}

}
