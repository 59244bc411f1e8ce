/*
 * Builds its whole view once, in onCreate, from the fields the chained setters fill, so only
 * setters called before the first show() change the view, while the listeners are looked up at tap
 * time and may still be set later; button i takes btnTexts[i], and when fewer sizes or colours
 * than buttons are given the last one is reused.
 */
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.listener.OnBtnClickL;

/*
 * Stand-in for the FlycoDialog library's NormalDialog, written from the app's callers
 * (GuiUtil.showDialog and the setOnBtnClickL/dismiss calls). A plain Dialog built in code: an
 * optional title, the content text and one button per btnText (btnNum of them) under a
 * divider. Tapping button i calls the i-th listener given to setOnBtnClickL; a button
 * without a listener closes the dialog. Every setter returns the dialog for chaining. The
 * show and dismiss animations are accepted and not played.
 */
public class NormalDialog extends Dialog {

	private boolean titleShow = true;
	private int btnNum = 2;
	private int bgColor = Color.WHITE;
	private float cornerRadius = 3;
	private String content = "";
	private String[] btnTexts = { "取消", "确定" };
	private int contentGravity = Gravity.CENTER_VERTICAL;
	private int contentTextColor = Color.parseColor("#383838");
	private int dividerColor = Color.parseColor("#DCDCDC");
	private float[] btnTextSizes = { 15f };
	private int[] btnTextColors = { Color.parseColor("#8a000000") };
	private int btnPressColor = Color.parseColor("#E3E3E3");
	private float widthScale = 0.88f;
	private OnBtnClickL[] listeners = new OnBtnClickL[0];

	public NormalDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public NormalDialog isTitleShow(boolean titleShow) {
		this.titleShow = titleShow;
		return this;
	}

	public NormalDialog btnNum(int btnNum) {
		this.btnNum = btnNum;
		return this;
	}

	public NormalDialog bgColor(int bgColor) {
		this.bgColor = bgColor;
		return this;
	}

	public NormalDialog cornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
		return this;
	}

	public NormalDialog content(String content) {
		this.content = content;
		return this;
	}

	public NormalDialog btnText(String... btnTexts) {
		this.btnTexts = btnTexts;
		return this;
	}

	public NormalDialog contentGravity(int contentGravity) {
		this.contentGravity = contentGravity;
		return this;
	}

	public NormalDialog contentTextColor(int contentTextColor) {
		this.contentTextColor = contentTextColor;
		return this;
	}

	public NormalDialog dividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		return this;
	}

	public NormalDialog btnTextSize(float... btnTextSizes) {
		this.btnTextSizes = btnTextSizes;
		return this;
	}

	public NormalDialog btnTextColor(int... btnTextColors) {
		this.btnTextColors = btnTextColors;
		return this;
	}

	public NormalDialog btnPressColor(int btnPressColor) {
		this.btnPressColor = btnPressColor;
		return this;
	}

	public NormalDialog widthScale(float widthScale) {
		this.widthScale = widthScale;
		return this;
	}

	public NormalDialog showAnim(BaseAnimatorSet showAnim) {
		return this;
	}

	public NormalDialog dismissAnim(BaseAnimatorSet dismissAnim) {
		return this;
	}

	/** Listener i serves button i; a null or missing listener makes its button close the dialog. */
	public void setOnBtnClickL(OnBtnClickL... listeners) {
		this.listeners = listeners;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context ctx = getContext();
		float dp = ctx.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(bgColor);
		bg.setCornerRadius(cornerRadius * dp);
		root.setBackground(bg);

		if (titleShow) {
			TextView title = new TextView(ctx);
			title.setText("温馨提示");
			title.setTextColor(Color.parseColor("#383838"));
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			title.setPadding((int) (15 * dp), (int) (15 * dp), (int) (15 * dp), 0);
			root.addView(title);
		}

		TextView text = new TextView(ctx);
		text.setText(content);
		text.setGravity(contentGravity);
		text.setTextColor(contentTextColor);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		text.setMinHeight((int) (68 * dp));
		text.setPadding((int) (15 * dp), (int) (15 * dp), (int) (15 * dp), (int) (15 * dp));
		root.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		View line = new View(ctx);
		line.setBackgroundColor(dividerColor);
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) dp)));

		LinearLayout btns = new LinearLayout(ctx);
		btns.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < btnNum; i++) {
			if (i > 0) {
				View sep = new View(ctx);
				sep.setBackgroundColor(dividerColor);
				btns.addView(sep, new LinearLayout.LayoutParams(Math.max(1, (int) dp),
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			TextView btn = new TextView(ctx);
			btn.setText(btnTexts[i]);
			btn.setGravity(Gravity.CENTER);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnTextSizes[Math.min(i, btnTextSizes.length - 1)]);
			btn.setTextColor(btnTextColors[Math.min(i, btnTextColors.length - 1)]);
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(btnPressColor));
			states.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
			btn.setBackground(states);
			final int index = i;
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index < listeners.length && listeners[index] != null) {
						listeners[index].onBtnClick();
					} else {
						dismiss();
					}
				}
			});
			btns.addView(btn, new LinearLayout.LayoutParams(0, (int) (45 * dp), 1f));
		}
		root.addView(btns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		Window win = getWindow();
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		win.setLayout((int) (ctx.getResources().getDisplayMetrics().widthPixels * widthScale),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
