/*
 * A list cell that shows a brand or SIM image, darkens while pressed, and on SIM cells lets a
 * horizontal swipe switch between the check mark and a delete control. onTouch records where a
 * press starts and ends, and drawTouch compares the two positions to pick which views to show.
 * Tapping the delete view opens a confirmation dialog. doUnbind then sends the removal request off
 * the UI thread, and doUnbind_ui shows the result and asks the home fragment to reload its SIM
 * list.
 */
package com.r2f.ww.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.r2f.ww.R;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.http.HttpUtil;
import com.r2f.ww.obj.Brand;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.obj.Sim;
import com.r2f.ww.tab.rateOfFlow.HomeFragment;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.Str;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.UiThread;

@EView
public class SimCell extends FrameLayout implements View.OnTouchListener, View.OnClickListener {

	private ImageView image;
	private ImageView image2;
	private View delView;
	private ImageView check;
	private View overlay;
	private OnClickListener clickLntnr;
	
	/**
	 * True between the first DOWN and the release or cancel, so the pressed overlay and the click
	 * dispatch each happen once per gesture.
	 */
	private boolean down;
	/**
	 * Set while an unbind request is pending and cleared by doUnbind_ui, so repeated confirmations
	 * do not send duplicate requests.
	 */
	private boolean doing;
	private boolean toDel;

	private Brand brand;
	public Brand getBrand() {
		return brand;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
		if (brand != null) {
			// Loaded images are cached in memory and on disk and decoded as RGB_565, which uses
			// two bytes per pixel and has no alpha channel.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			
			String t_logo = "";
			if(!Str.isBlank(brand.promotionIconUrl)) {
				t_logo = HttpUtil.imgFullUrl(brand.promotionIconUrl);
			}else {
				t_logo = HttpUtil.imgFullUrl(brand.promotionIconUrl);
			}
			ImageLoader.getInstance().displayImage(t_logo, image, options);
		}
	}

	private boolean choosed;
	public boolean isChoosed() {
		return choosed;
	}

	/**
	 * Only changes the check mark's visibility. drawTouch and the unbind steps also show or hide
	 * the check directly, so choosed and the visible state can differ.
	 */
	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
		if(choosed) {
			check.setVisibility(View.VISIBLE);
		}else {
			check.setVisibility(View.GONE);
		}
	}

	private Sim sim;
	public Sim getSim() {
		return sim;
	}

	/**
	 * Loads into the same ImageView as setBrand, so whichever setter runs last decides the image.
	 * A null sim is stored but leaves the current image in place.
	 */
	public void setSim(Sim sim) {
		this.sim = sim;
		if (sim != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			
			String t_logo = "";
			if(!Str.isBlank(sim.brandIconUrl)) {
				t_logo = HttpUtil.imgFullUrl(sim.brandIconUrl);
			}else {
				t_logo = HttpUtil.imgFullUrl(sim.brandIconUrl);
			}
			ImageLoader.getInstance().displayImage(t_logo, image, options);
		}
	}

	/**
	 * Inflates the cell layout into this frame and keeps references to its children. The cell
	 * handles its own touches, and the delete view's taps come back to onClick.
	 */
	public SimCell(Context context) {
		super(context);
		
        LayoutInflater.from(context) .inflate(R.layout.sim_card_cell, this);
        image = (ImageView) findViewById(R.id.image);
        image2 =  (ImageView) findViewById(R.id.image_delete);
        delView = findViewById(R.id.delView); delView.setOnClickListener(this);
        check =  (ImageView) findViewById(R.id.check_selected);
        overlay = findViewById(R.id.overlay);
        
        this.setOnTouchListener(this);
	}

	public boolean isSim() {
		return sim != null;
	}

	/**
	 * x is the press position and upx is the latest move or release position, both taken from
	 * MotionEvent.getX in this view's coordinates.
	 */
	private float x = 0;
	private float upx;

	public void setClickLntnr(OnClickListener clickLntnr) {
		this.clickLntnr = clickLntnr;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			// Ignores repeated DOWN events during a press, so only the first one sets the pressed
			// colour and marks a SIM cell as chosen.
			if (!down) {
				down = true;
				overlay.setBackgroundColor(getContext().getResources().getColor(R.color.overlay_down));
				
				if(isSim()) {
					setChoosed(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (down) {
				down = false;
				
				overlay.setBackgroundColor(getContext().getResources().getColor(R.color.overlay_up));
				
				// The listener given through setClickLntnr runs before performClick, which then
				// dispatches any listener set on the view in the usual way.
				if(clickLntnr != null) {
					clickLntnr.onClick(this);
				}
				v.performClick();
			}
			// falls through to evaluate the swipe on release
		case MotionEvent.ACTION_CANCEL:
			// Swipes are only evaluated for SIM cells. On UP this runs after the block above has
			// already cleared down, so the reset below does nothing in that case.
			if(isSim()) {
				upx = event.getX();
				drawTouch();
			}
			
			// Reached with down still true only for CANCEL, which restores the normal overlay
			// without firing a click.
			if (down) {
				down = false;
				overlay.setBackgroundColor(getContext().getResources().getColor(R.color.overlay_up));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Keeps the latest horizontal position during the drag. For SIM cells the release
			// handler overwrites it with the exact release point.
			upx = event.getX();
			break;

		case MotionEvent.ACTION_OUTSIDE:
			break;
		}
		// Returning true consumes each event, so the view's own onTouchEvent never runs for these
		// touches.
		return true;
	}
	
	/**
	 * Uses a 10-pixel dead zone. With a press at x=100, releasing at 115 counts as a right swipe
	 * and restores the check mark, releasing at 85 counts as a left swipe and shows the delete
	 * views, and releasing between 90 and 110 changes nothing.
	 */
	private void drawTouch() {
		
		if((upx - x) > 10){
			System.out.println("向右滑动 x:" + x + "  upx:" + upx);
			check.setVisibility(View.VISIBLE);
			image2.setVisibility(View.GONE);
			delView.setVisibility(View.GONE);
			
			toDel = false;
		}else if((x - upx) > 10){
			toDel = true;
			System.out.println("向左滑动 x:" + x + "  upx:" + upx);
			
			check.setVisibility(View.GONE);
			image2.setVisibility(View.VISIBLE);
			delView.setVisibility(View.VISIBLE);
		}		
	}

	@Override
	public void onClick(View v) {
		// In the constructor only the delete view is given this listener, and the id check limits
		// the unbind to that view.
		if(v.getId() == R.id.delView) {
			doUnbind_cfm();
		}
	}
	
	/**
	 * Hides the delete controls before the dialog appears, so cancelling leaves the cell in its
	 * normal state. Confirming runs doUnbind and then dismisses the dialog.
	 */
	private void doUnbind_cfm() {
		check.setVisibility(View.VISIBLE);
		image2.setVisibility(View.GONE);
		delView.setVisibility(View.GONE);
		
		final NormalDialog dialog = GuiUtil.showDialog(getContext(), 2, "确认要解除绑定当前sim卡吗？", "解绑", "取消");
		
		dialog.setOnBtnClickL(new OnBtnClickL() {
			
			@Override
			public void onBtnClick() {
				doUnbind();
				dialog.dismiss();
			}
		}, null);
	}
	
	/**
	 * Shows the check mark again and starts the background call only when no other unbind is in
	 * flight.
	 */
	private void doUnbind() {
		if(!doing) {
			doing = true;
			
			check.setVisibility(View.VISIBLE);
			image2.setVisibility(View.GONE);
			
			doUnbind_bg();
		}
	}

	@Background
	protected void doUnbind_bg() {

		// sim is non-null here because the delete view is only revealed on SIM cells. The account
		// id comes from AppEnu.roam2freeId and the card is identified by its ICCID.
		CallResult cr = ApiCall.remove_sim(AppEnu.roam2freeId, 1, sim.iccid, null);
		doUnbind_ui(cr);
	}

	@UiThread
	protected void doUnbind_ui(CallResult cr) {
		// doing is cleared before the result is checked, so another attempt is possible after
		// either a success or a failure.
		doing = false;
		// A resultCode of 0 counts as success and reloads the home SIM list, which needs setHome
		// to have been called. Any other code shows the server's resultStr as a toast.
		if (cr.resultCode == 0) {
			home.getSims(true);
			GuiUtil.showToast("解绑成功");
			
		}else {
			GuiUtil.showToast(cr.resultStr);
		}
	}
	
	private HomeFragment home;
	public void setHome(HomeFragment home) {
		this.home = home;
	}

}
