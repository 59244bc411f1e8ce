/*
 * Shows an image and a label from an inflated layout, topped by an overlay view whose background
 * switches between two colors during a press. The frame handles its own touch events and keeps the
 * press state in down between them. When a press ends with a lift, it calls the listener set
 * through setClickLntnr.
 */
package com.r2f.ww.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.r2f.ww.R;

public class OverButton extends FrameLayout {

    private ImageView imgLeft;
    private TextView lblLeft;
    private View overlay;

    private boolean down;
    private OnClickListener clickLntnr;

    public OverButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this frame, so the three ids looked up below must exist in
        // it.
        LayoutInflater.from(context).inflate(R.layout.over_button, this);
        this.imgLeft = (ImageView) findViewById(R.id.imgLeft);
        this.lblLeft = (TextView) findViewById(R.id.lblLeft);
        this.overlay = findViewById(R.id.overlay);
    }

    public ImageView getImgLeft() {
        return imgLeft;
    }

    public TextView getLblLeft() {
        return lblLeft;
    }

    public void setClickLntnr(OnClickListener clickLntnr) {
        this.clickLntnr = clickLntnr;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ok = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!down) {
                down = true;
                // Returning true for DOWN makes Android send the rest of the gesture here; a
                // repeated DOWN while already pressed returns false.
                ok = true;
                this.overlay.setBackgroundColor(getContext().getResources().getColor(R.color.overlay_down));
            }
            break;
        // UP after a DOWN fires clickLntnr once; UP or CANCEL restores the overlay color. MOVE
        // changes nothing.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (down) {
                if (clickLntnr != null && event.getAction() == MotionEvent.ACTION_UP) {
                    clickLntnr.onClick(this);
                }
                down = false;
                this.overlay.setBackgroundColor(getContext().getResources().getColor(R.color.overlay_up));
            }
            ok = true;
            break;
        default:
            ok = true;
        }
        return ok;
    }

}
