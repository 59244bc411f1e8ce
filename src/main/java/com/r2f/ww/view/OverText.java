/*
 * Shows a text view under an overlay and turns taps on the overlay into calls to the listener set
 * by setClickLntnr. The down flag tracks one press: DOWN sets it and switches the overlay to the
 * pressed color. UP fires the listener and CANCEL does not, and both reset the flag and the color.
 */
package com.r2f.ww.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.r2f.ww.R;

public class OverText extends FrameLayout implements View.OnTouchListener {

    private TextView text;
    private View overlay;

    private boolean down;
    private OnClickListener clickLntnr;

    public OverText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.over_text, this);
        this.text = (TextView) findViewById(R.id.text);
        this.overlay = findViewById(R.id.overlay);
        // Touches are caught on the overlay, but the listener always receives this frame as its
        // view.
        this.overlay.setOnTouchListener(this);
    }

    public TextView getTextView() {
        return text;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }

    public void setClickLntnr(OnClickListener clickLntnr) {
        this.clickLntnr = clickLntnr;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ok = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!down) {
                down = true;
                // Only a DOWN that starts a press returns true, which is what lets the later UP
                // reach this listener.
                ok = true;
                this.overlay.setBackgroundColor(getContext().getResources().getColor(R.color.overlay_down));
            }
            break;
        case MotionEvent.ACTION_UP:
            ok = true;
            if (down) {
                if (clickLntnr != null) {
                    clickLntnr.onClick(this);
                }
                down = false;
                this.overlay.setBackgroundColor(getContext().getResources().getColor(R.color.overlay_up));
            }
            break;
        // A cancelled press clears the pressed color without calling the listener.
        case MotionEvent.ACTION_CANCEL:
            ok = true;
            if (down) {
                down = false;
                this.overlay.setBackgroundColor(getContext().getResources().getColor(R.color.overlay_up));
            }
        default:
            ok = true;
        }
        return ok;
    }

}
