package com.flyco.animation.SlideExit;

import com.flyco.animation.BaseAnimatorSet;

/*
 * Stand-in for the FlycoAnimation library's "slide out at the bottom" animation. Plain here:
 * the dialog that takes it closes at once (see BaseAnimatorSet).
 */
public class SlideBottomExit extends BaseAnimatorSet {
}
