package com.flyco.animation;

/*
 * Stand-in for the FlycoAnimation library's base class of dialog animations. Here the
 * animations are plain: NormalDialog accepts them and shows and closes at once, so no
 * animation plays.
 */
public abstract class BaseAnimatorSet {
}
