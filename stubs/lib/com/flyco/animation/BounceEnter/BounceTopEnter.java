package com.flyco.animation.BounceEnter;

import com.flyco.animation.BaseAnimatorSet;

/*
 * Stand-in for the FlycoAnimation library's "bounce in from the top" animation. Plain here:
 * the dialog that takes it appears at once (see BaseAnimatorSet).
 */
public class BounceTopEnter extends BaseAnimatorSet {
}
