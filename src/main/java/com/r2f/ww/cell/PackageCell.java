/*
 * Custom FrameLayout cell that displays one Package_ as an icon, a traffic label, a point cost, a
 * price and an optional description. Both constructors inflate the same layout through initViews.
 * Clicks land on an inner overlay view and are forwarded to the listener given to
 * setOnClickListener, with this cell as the view. That lets the listener read the package back
 * through getData.
 */
package com.r2f.ww.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.r2f.ww.R;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.obj.Package_;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.NumUtil;
import com.r2f.ww.util.Str;

public class PackageCell extends FrameLayout implements android.view.View.OnClickListener{
	
	private ImageView image;
	private View overlay;
	private TextView lblTraffic;
	private TextView lblIntro;
	private TextView lblPoint;
	private TextView lblPrice;
	private ImageView check_img;
	private Package_ data;
	
	public PackageCell(Context context){
		super(context);
		initViews(context);
	}
	
	public PackageCell(Context context, AttributeSet attrs){
		super(context, attrs);
		initViews(context);
	}
	
	private void initViews(Context context){
		LayoutInflater.from(context).inflate(R.layout.package_cell_layout, this);
		image = (ImageView) findViewById(R.id.image);
        overlay = findViewById(R.id.overlay_btn);
        
        lblTraffic = (TextView) findViewById(R.id.lblTraffic);
        lblIntro = (TextView) findViewById(R.id.lblIntro);
        lblPoint = (TextView) findViewById(R.id.lblPoint);
        lblPrice = (TextView) findViewById(R.id.lblPrice);
        check_img = (ImageView) findViewById(R.id.check_img);
        overlay.setOnClickListener(this);
	}
	
	public Package_ getData(){
		return data;
	}
	
	/**
	 * GONE removes the check mark from layout as well as hiding it.
	 */
	public void showChk(boolean show){
		if(show)
			check_img.setVisibility(View.VISIBLE);
		else
			check_img.setVisibility(View.GONE);
	}
	
	public void setData(Package_ data_){
		data = data_;
		// Icon tiers by volume are: zero or less uses cup4, 1 to 100 uses cup1, 101 to 1024 uses
		// cup2, and above 1024 uses cup3.
		if(data.dataVolume <= 0){
			image.setImageDrawable(GuiUtil.mainUi.getResources().getDrawable( R.drawable.icon_pckg_cup4 ));
		}else if(data.dataVolume <= 100){
			image.setImageDrawable(GuiUtil.mainUi.getResources().getDrawable( R.drawable.icon_pckg_cup1 ));
		}else if(data.dataVolume <= 1024){
			image.setImageDrawable(GuiUtil.mainUi.getResources().getDrawable( R.drawable.icon_pckg_cup2 ));
		}else{
			image.setImageDrawable(GuiUtil.mainUi.getResources().getDrawable( R.drawable.icon_pckg_cup3 ));
		}
		 
		// Type 1 is shown as a volume in MB, or in whole GB from 1024 up by integer division, so
		// 1536 shows as 1GB. Zero or less shows a fixed unlimited label, and every other type
		// shows a fixed per-day label.
		if(data.dataPackageType == 1){
			if(data.dataVolume > 0){
				long dv = data.dataVolume;
				String pStr = "MB";
				if(data.dataVolume >= 1024){
					pStr = "GB";
					dv = data.dataVolume / 1024;
				}
				lblTraffic.setText(dv + pStr);
			}else{
				lblTraffic.setText("不限流量");
			}
		}else{
			lblTraffic.setText("包天");
		}
		
		if(AppEnu.r2fPointRMBValue <= 0){
			
		}
		
		// The point cost comes from the price through NumUtil and is shown with a points suffix.
		int point = NumUtil.getPricePoint(data.price);
		lblPoint.setText(point + "积点");
		
		lblPrice.setText("¥" + NumUtil.numfmt.format(data.price));
		
		// A blank description hides the intro label rather than showing empty text.
		if(Str.isBlank(data.description))
			lblIntro.setVisibility(View.GONE);
		else
			lblIntro.setText(data.description);
	}
	
	/**
	 * Holds the outside listener, because the override below stores it instead of attaching it to
	 * this frame.
	 */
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
