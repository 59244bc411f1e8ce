/*
 * Wraps an image with an overlay view and turns taps on that overlay into calls to the listener
 * given by setClickLntnr. The touch listener sits on the overlay rather than on the frame, so only
 * touches the overlay receives are counted. down tracks one press from DOWN to UP or CANCEL, and
 * during it the overlay shows the pressed color.
 */
package com.r2f.ww.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.r2f.ww.R;

public class OverImage extends FrameLayout implements View.OnTouchListener {

    private ImageView image;
    private View overlay;

    private boolean down;
    private OnClickListener clickLntnr;

    public OverImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.over_image, this);
        this.image = (ImageView) findViewById(R.id.image);
        this.overlay = findViewById(R.id.overlay);
        // Because of this registration, onTouch receives the overlay as v, yet the listener is
        // still called with this frame as the clicked view.
        this.overlay.setOnTouchListener(this);
    }

    public ImageView getImage() {
        return image;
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
                // Returning true for DOWN keeps the rest of the gesture coming to this listener; a
                // second DOWN during a press returns false.
                ok = true;
                this.overlay.setBackgroundColor(getContext().getResources().getColor(R.color.overlay_down));
            }
            break;
        // Only UP fires the click, once per press. CANCEL ends the press without a click; MOVE falls
        // to default and leaves down unchanged.
        case MotionEvent.ACTION_CANCEL:
            ok = true;
            down = false;
            this.overlay.setBackgroundColor(getContext().getResources().getColor(R.color.overlay_up));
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
        default:
            ok = true;
        }
        return ok;
    }

}
