/*
 * Creates preset view Animations for sliding in from the bottom, sliding in or out horizontally,
 * and fading in, all with an AccelerateInterpolator. Translation amounts are fractions of the
 * parent's size, so 1.0 means one full parent width or height. Callers choose the duration for the
 * bottom slide and the fade, while every horizontal slide lasts 500 ms.
 */
package com.drateto.function.util;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
    /**
     * Starts one parent height below the final position (Y fraction 1.0) and moves up to 0 over
     * time milliseconds.
     */
    public static Animation inFromBottom(int time) {
        Animation aniIn = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        aniIn.setDuration(time);
        aniIn.setInterpolator(new AccelerateInterpolator());
        return aniIn;
    }

    public static Animation alphaAnimation(int time) {
        // AlphaAnimation expects values from 0 to 1, so this fades from fully transparent
        // to fully opaque over the given time.
        Animation rotateAnimation = new AlphaAnimation(0, 1);
        rotateAnimation.setDuration(time);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());
        return rotateAnimation;
    }

    /**
     * Moves from one parent width to the left (-1.0) to the view's resting position.
     */
    public static Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * The reverse of inFromLeftAnimation: moves from rest to one parent width to the left.
     */
    public static Animation outToLeftAnimation() {
        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outToLeft.setDuration(500);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    /**
     * Mirrors inFromLeftAnimation from the right side, starting at +1.0 parent width.
     */
    public static Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Moves from rest to one parent width to the right, mirroring outToLeftAnimation.
     */
    public static Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(500);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }
}
