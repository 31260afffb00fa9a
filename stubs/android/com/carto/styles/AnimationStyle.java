// Stand-in for the Carto mobile SDK (used by the Neshan map SDK), not the real library; written from the app's calls.
package com.carto.styles;

public class AnimationStyle {
    private final AnimationType fadeAnimationType, sizeAnimationType;
    private final float phaseInDuration, phaseOutDuration;

    AnimationStyle(AnimationType fadeAnimationType, AnimationType sizeAnimationType, float phaseInDuration, float phaseOutDuration) {
        this.fadeAnimationType = fadeAnimationType;
        this.sizeAnimationType = sizeAnimationType;
        this.phaseInDuration = phaseInDuration;
        this.phaseOutDuration = phaseOutDuration;
    }

    public AnimationType getFadeAnimationType() { return fadeAnimationType; }

    public AnimationType getSizeAnimationType() { return sizeAnimationType; }

    public float getPhaseInDuration() { return phaseInDuration; }

    public float getPhaseOutDuration() { return phaseOutDuration; }
}
