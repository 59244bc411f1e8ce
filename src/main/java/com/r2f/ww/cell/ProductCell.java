/*
 * Builds one row of product tiles and appends it to a parent LinearLayout during construction. The
 * oneCol flag picks a single-tile layout or a two-tile layout, and the height is derived from
 * screen width. showData fills each tile's point cost, price and name, adding keywords in the
 * single-tile layout. It hides the point label when AppEnu.g_dh1.get_payGoodsByPoint() returns 0.
 * Images load through the shared ImageLoader, using a banner or a thumbnail. Touches tint the
 * overlay while pressed, and clicks report the tile's Product to the ObjSelected listener.
 */
package com.r2f.ww.cell;

import android.graphics.Bitmap;
import android.util.TypedValue;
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
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.HttpUtil;
import com.r2f.ww.obj.Product;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.NumUtil;
import com.r2f.ww.util.Str;

public class ProductCell implements View.OnTouchListener, android.view.View.OnClickListener{
	
	/**
	 * Read by showData; changing it after construction neither re-inflates nor redraws the row.
	 */
	public boolean oneCol;
	private View selfRoot;
	
	private ImageView img1;
	private ImageButton overlay1;
	private boolean down1;
	
	private TextView lblPrice1;
	private TextView lblPoint1;
	private TextView lblName1;
	private TextView lblDescr1;
	
	private ImageView img2;
	private ImageButton overlay2;
	private boolean down2;
	
	private TextView lblPrice2;
	private TextView lblPoint2;
	private TextView lblName2;
	
	private Product data1;
	/**
	 * Can be null; the two-tile layout then hides the second tile's image and labels.
	 */
	private Product data2;

	private LinearLayout pView;
	
	private ObjSelected objSeled;
	/**
	 * When true, tiles use goods_thumb even if a banner image exists.
	 */
	private boolean atHome;
	
	public  ProductCell(LinearLayout parentView, Product d1, Product d2)
	{
		this(parentView, d1, d2, false, false);
	}
	
	public  ProductCell(LinearLayout parentView, Product d1, Product d2, boolean isHome, boolean oneCol){
		
		pView = parentView;
		data1 = d1;
		data2 = d2;
		atHome = isHome;
		this.oneCol = oneCol;
		
		LayoutInflater li = LayoutInflater.from(GuiUtil.mainUi);
		
		// Unlike ActionCell, the layout depends on oneCol and not on whether d2 is null.
		if (oneCol){
			selfRoot = li.inflate(R.layout.prod_cell_one, null);
		}
		else{
			selfRoot = li.inflate(R.layout.prod_cell_two, null);
		}

		img1 = (ImageView)selfRoot.findViewById(R.id.img1);
		overlay1 = (ImageButton)selfRoot.findViewById(R.id.overlay1);
		lblPrice1 = (TextView)selfRoot.findViewById(R.id.lblPrice1);
		lblPoint1 = (TextView)selfRoot.findViewById(R.id.lblPoint1);
		lblName1 = (TextView)selfRoot.findViewById(R.id.lblName1);
		
		lblDescr1 = (TextView)selfRoot.findViewById(R.id.lblDescr1);
		
		img2 = (ImageView)selfRoot.findViewById(R.id.img2);
		overlay2 = (ImageButton)selfRoot.findViewById(R.id.overlay2);
		
		lblPrice2 = (TextView)selfRoot.findViewById(R.id.lblPrice2);
		lblPoint2 = (TextView)selfRoot.findViewById(R.id.lblPoint2);
		lblName2 = (TextView)selfRoot.findViewById(R.id.lblName2);
	
		overlay1.setOnTouchListener(this);
		
		if (overlay2 != null)
			overlay2.setOnTouchListener(this);
		
		overlay1.setOnClickListener(this);
		if (overlay2 != null)
			overlay2.setOnClickListener(this);
		
        // Height: half the screen width for the image plus room for the labels
        int w, h;
		w = GuiUtil.getScreenWidth();
        // For example, with w = 1080 and dip2px(40) returning 120, h = 540 + 10 + 120 = 670
        // pixels.
        h = (int)(0.5 * w ) + 10 + GuiUtil.dip2px(40);
        android.view.ViewGroup.LayoutParams lp =
        	    new android.view.ViewGroup.LayoutParams(
        	    		LinearLayout.LayoutParams.MATCH_PARENT, h);

		selfRoot.setLayoutParams(lp);
		
		// Attached before showData, so the labels and images fill in on a row that is already in
		// the parent.
		pView.addView(selfRoot);
		
		showData();
	}
	
	public void setObjSeled(ObjSelected oSeled){
		objSeled = oSeled;
	}

	/**
	 * Text fields are filled only when goods_name is non-null, but the image is loaded from data1
	 * either way, so data1 itself must be non-null.
	 */
	private void showData(){
		if(oneCol){
			// The one-tile branch checks that lblPoint1 exists and then treats the price, name and
			// description labels as present too.
			if(lblPoint1!=null && data1.goods_name != null){
				lblPoint1.setText(data1.needPoint() + "积点");
				lblPrice1.setText("¥ " + NumUtil.numfmt2.format(data1.shop_price));
				lblName1.setText(data1.goods_name);
				lblDescr1.setText(data1.keywords);
				
				// When the check returns 0, the point label is hidden; only the two-tile branch
				// also shrinks the price to 10sp.
				if(AppEnu.g_dh1.get_payGoodsByPoint() == 0){
					lblPoint1.setVisibility(View.GONE);
				}
			}
		}else{
			if(data1.goods_name != null){
				lblPoint1.setText(data1.needPoint() + "积点");
				lblPrice1.setText("¥ " + NumUtil.numfmt2.format(data1.shop_price));
				lblName1.setText(data1.goods_name);
				
				if(AppEnu.g_dh1.get_payGoodsByPoint() == 0){
					lblPoint1.setVisibility(View.GONE);
					lblPrice1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				}
			}
			
			// data2 may be null here, so the second tile's labels are filled only for a named
			// product.
			if(data2 != null && data2.goods_name != null){
				lblPoint2.setText(data2.needPoint() + "积点");
				lblPrice2.setText("¥ " + NumUtil.numfmt2.format(data2.shop_price));
				lblName2.setText(data2.goods_name);
				
				if(AppEnu.g_dh1.get_payGoodsByPoint() == 0){
					lblPoint2.setVisibility(View.GONE);
					lblPrice2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				}
			}
		}
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		String url;
		// Banner is used only if non-blank and the cell is not at home; otherwise the thumbnail is
		// used.
		if (!Str.isBlank(data1.ban_img) && !atHome)
			url = HttpUtil.imgFullUrl(data1.ban_img);
		else
			url = HttpUtil.imgFullUrl(data1.goods_thumb);
		
		ImageLoader.getInstance().displayImage(url, img1, options);
		
		// lblName2 exists only in the two-tile layout, which marks whether a second tile is shown.
		if (lblName2 != null){
			if(data2!=null){
				if (!Str.isBlank(data2.ban_img) && !atHome)
					url = HttpUtil.imgFullUrl(data2.ban_img);
				else
					url = HttpUtil.imgFullUrl(data2.goods_thumb);
				
				ImageLoader.getInstance().displayImage(url, img2, options);
			}else{
				// With no second product, its image and labels are hidden, but overlay2 keeps its
				// listeners.
				img2.setVisibility(View.GONE);
				lblPoint2.setVisibility(View.GONE);
				lblPrice2.setVisibility(View.GONE);
				lblName2.setVisibility(View.GONE);
			}
		}	
	}
	
	/**
	 * Touch listeners are removed but click listeners stay, so clicks still reach doUp.
	 */
	public void close(){
		overlay1.setOnTouchListener(null);
		if (overlay2 != null)
			overlay2.setOnTouchListener(null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        int touchAction = event.getAction();
        
        System.out.println("onTouch2:" + v.getId() + "  action:" + touchAction);
        
        switch (v.getId()) {
                case R.id.overlay1:
                        if (touchAction == MotionEvent.ACTION_DOWN){
                        	if (!down1){
                        		down1 = true;
                        		overlay1.setBackgroundColor(GuiUtil.mainUi.getResources().getColor(R.color.overlay_down));
                        	}
                        }
                        else if (touchAction == MotionEvent.ACTION_UP || touchAction == MotionEvent.ACTION_CANCEL){
                        	// UP and CANCEL both restore the released tint, so a touch taken over
                        	// by scrolling doesn't leave the overlay dark.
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
	 * Tile 1 reports data1 and tile 2 reports data2; other numbers, or no listener, do nothing.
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
		System.out.println("onClick ..." +  v.getId());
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
