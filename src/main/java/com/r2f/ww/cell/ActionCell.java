/*
 * Builds one row of one or two Activity tiles and appends it to a parent LinearLayout, all inside
 * the constructor. The one-tile or two-tile layout is chosen by whether the second Activity is
 * null, and the row height is derived from the screen width. After it is added, showData loads
 * each tile's image through the shared ImageLoader. Touch events tint an overlay while it is
 * pressed. A click resets the tint and passes the tile's Activity to the ObjSelected listener, so
 * setObjSeled must be called before clicks report anything.
 */
package com.r2f.ww.cell;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.r2f.ww.R;
import com.r2f.ww.base.ObjSelected;
import com.r2f.ww.http.HttpUtil;
import com.r2f.ww.obj.Activity;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.Str;

public class ActionCell implements View.OnTouchListener, android.view.View.OnClickListener{
	private View selfRoot;
	
	private ImageView img1;
	private ImageButton overlay1;
	/**
	 * True while overlay1 shows the pressed tint, so repeated DOWN or UP events don't recolor it
	 * again.
	 */
	private boolean down1;
	
	private ImageView img2;
	private ImageButton overlay2;
	private boolean down2;
	/**
	 * Used by showData as the sign that the two-tile layout was inflated.
	 */
	private TextView name2;
	
	private Activity data1;
	private Activity data2;

	private LinearLayout pView;
	
	private ObjSelected objSeled;
	/**
	 * When true, tiles show the icon image even if a banner URL exists.
	 */
	private boolean atHome;
	
	public  ActionCell(LinearLayout parentView, Activity d1, Activity d2)
	{
		this(parentView, d1, d2, false);
	}
	
	public  ActionCell(LinearLayout parentView, Activity d1, Activity d2, boolean isHome){
		
		pView = parentView;
		data1 = d1;
		data2 = d2;
		atHome = isHome;
		
		// Inflation uses GuiUtil.mainUi as its context, so that must be set before any cell is
		// built.
		LayoutInflater li = LayoutInflater.from(GuiUtil.mainUi);
		
		if (data2 == null){
			selfRoot = li.inflate(R.layout.action_cell_one, null);
		}
		else{
			selfRoot = li.inflate(R.layout.action_cell_two, null);
		}

		img1 = (ImageView)selfRoot.findViewById(R.id.img1);
		overlay1 = (ImageButton)selfRoot.findViewById(R.id.overlay1);

		img2 = (ImageView)selfRoot.findViewById(R.id.img2);
		overlay2 = (ImageButton)selfRoot.findViewById(R.id.overlay2);
		
		name2 = (TextView)selfRoot.findViewById(R.id.name2);
	
		// Views from the one-tile layout are handled as possibly lacking overlay2, hence the null
		// checks on the second overlay.
		overlay1.setOnTouchListener(this);
		
		if (overlay2 != null)
			overlay2.setOnTouchListener(this);
		
		overlay1.setOnClickListener(this);
		if (overlay2 != null)
			overlay2.setOnClickListener(this);
        
        // Height: half the screen width for the image plus room for the caption
        int w, h;
		w = GuiUtil.getScreenWidth();
        // For example, with w = 1080 and dip2px(30) returning 90, h = 540 + 10 + 90 = 640 pixels.
        h = (int)(0.5 * w ) + 10 + GuiUtil.dip2px(30);
        android.view.ViewGroup.LayoutParams lp =
        	    new android.view.ViewGroup.LayoutParams(
        	    		LinearLayout.LayoutParams.MATCH_PARENT, h);

		selfRoot.setLayoutParams(lp);
		
		// The row is attached before showData runs, and images fill in later when the loader
		// finishes.
		pView.addView(selfRoot);
		
		showData();
	}
	
	/**
	 * Null disables reporting; clicks then only reset the overlay tint.
	 */
	public void setObjSeled(ObjSelected oSeled){
		objSeled = oSeled;
	}
	

	/**
	 * showData runs only in the constructor, so changing this afterwards doesn't alter images
	 * already shown.
	 */
	public void setAtHome(boolean atHome) {
		this.atHome = atHome;
	}

	/**
	 * Picks the banner URL when it is non-blank and the cell is not at home, and otherwise the
	 * icon URL; data1 must be non-null.
	 */
	private void showData(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		String url;
		if (!Str.isBlank(data1.banUrl) && !atHome)
			url = HttpUtil.imgFullUrl(data1.banUrl);
		else
			url = HttpUtil.imgFullUrl(data1.iconUrl);
		
		ImageLoader.getInstance().displayImage(url, img1, options);
		
		// name2 exists only in the two-tile layout, which is chosen only when data2 is non-null,
		// so data2 is safe to read here.
		if (name2 != null){
			name2.setText(data2.name);
			
			if (!Str.isBlank(data2.banUrl) && !atHome)
				url = HttpUtil.imgFullUrl(data2.banUrl);
			else
				url = HttpUtil.imgFullUrl(data2.iconUrl);
			
			ImageLoader.getInstance().displayImage(url, img2, options);		
		}	
	}
	
	/**
	 * Only the touch listeners are removed; click listeners stay attached, so clicks still reach
	 * doUp.
	 */
	public void close(){
		overlay1.setOnTouchListener(null);
		if (overlay2 != null)
			overlay2.setOnTouchListener(null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        int touchAction = event.getAction();
        
        System.out.println("onTouch1:" + v.getId() + "  action:" + touchAction);
        
        switch (v.getId()) {
                case R.id.overlay1:
                        if (touchAction == MotionEvent.ACTION_DOWN){
                        	if (!down1){
                        		down1 = true;
                        		overlay1.setBackgroundColor(GuiUtil.mainUi.getResources().getColor(R.color.overlay_down));
                        	}
                        }
                        else if (touchAction == MotionEvent.ACTION_UP || touchAction == MotionEvent.ACTION_CANCEL){
                        	// Both UP and CANCEL restore the released tint, so a touch taken over
                        	// by scrolling doesn't leave the tile dark.
                        	if (down1){
                        		down1 = false;
                        		overlay1.setBackgroundColor(GuiUtil.mainUi.getResources().getColor(R.color.overlay_up));
                        	}
                        }
                        break;
                case R.id.overlay2:
	                if (touchAction == MotionEvent.ACTION_DOWN){
	                	if (!down2){
	                		down2 = true;
	                		overlay2.setBackgroundColor(GuiUtil.mainUi.getResources().getColor(R.color.overlay_down));
	                	}
	                }
	                else if (touchAction == MotionEvent.ACTION_UP || touchAction == MotionEvent.ACTION_CANCEL){
	                	if (down2){
	                		down2 = false;
	                		overlay2.setBackgroundColor(GuiUtil.mainUi.getResources().getColor(R.color.overlay_up));
	                	}
	                }            	
                	break;
        }		
        return false;
	}

	/**
	 * Tile 1 maps to data1 and tile 2 to data2; any other number, or a null listener, does
	 * nothing.
	 */
	private void doUp(int up_n){
		if (objSeled != null){
			if (up_n == 1){
				objSeled.objectSelected(data1);				
			}
			else if (up_n == 2){
				objSeled.objectSelected(data2);
			}
		}
	}
		
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.overlay1:
	                down1 = false;
	        		overlay1.setBackgroundColor(GuiUtil.mainUi.getResources().getColor(R.color.overlay_up));
	        		doUp(1);
	        		break;
	        case R.id.overlay2:
	                down2 = false;
	                overlay2.setBackgroundColor(GuiUtil.mainUi.getResources().getColor(R.color.overlay_up));
	        		doUp(2);
	        		break;
        }
	}
	
}
