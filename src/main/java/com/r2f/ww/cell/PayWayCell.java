/*
 * Custom FrameLayout that shows one payment option as an image with a check mark. Clicks on an
 * inner overlay are forwarded, with this cell as the view, to the listener stored by the
 * setOnClickListener override. The drawable id given to setImgId is kept so a listener can tell
 * which option was tapped through getImgId.
 */
package com.r2f.ww.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.r2f.ww.R;
import com.r2f.ww.obj.Package_;
import com.r2f.ww.util.GuiUtil;

public class PayWayCell extends FrameLayout implements android.view.View.OnClickListener{
	
	private ImageView image;
	private View overlay;
	private ImageView check_img;
	private Package_ data;
	private int img_id;
	
	public PayWayCell(Context context){
		super(context);
		initViews(context);
	}
	
	public PayWayCell(Context context, AttributeSet attrs){
		super(context, attrs);
		initViews(context);
	}
	
	private void initViews(Context context){
		LayoutInflater.from(context).inflate(R.layout.pay_way_layout, this);
		image = (ImageView) findViewById(R.id.image);
        overlay = findViewById(R.id.overlay_btn);
        check_img = (ImageView) findViewById(R.id.check_img);
        overlay.setOnClickListener(this);
	}
	
	public Package_ getData(){
		return data;
	}
	
	public void showChk(boolean show){
		if(show)
			check_img.setVisibility(View.VISIBLE);
		else
			check_img.setVisibility(View.GONE);
	}
	
	/**
	 * Stores the resource id before loading it, and getImgId returns that same id later to
	 * identify the option.
	 */
	public void setImgId(int id){
		img_id = id;
		image.setImageDrawable(GuiUtil.mainUi.getResources().getDrawable( id ));
	}
	
	public int getImgId(){
		return img_id;
	}
	
	private OnClickListener clkLntr;
    @Override
    public void setOnClickListener(OnClickListener l) {
    	clkLntr = l;
    }

	@Override
	public void onClick(View v) {
		if(clkLntr != null){
			clkLntr.onClick(this);
		}
	}
}
