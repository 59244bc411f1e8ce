package com.flyco.dialog.listener;

/*
 * Stand-in for the FlycoDialog library's button listener: NormalDialog calls onBtnClick()
 * when the button it was registered for is tapped.
 */
public interface OnBtnClickL {
	void onBtnClick();
}
