// Stand-in for the Carto mobile SDK (used by the Neshan map SDK), not the real library; written from the app's calls.
package com.carto.styles;

public class AnimationStyleBuilder {
    private AnimationType fadeAnimationType, sizeAnimationType;
    private float phaseInDuration, phaseOutDuration;

    public void setFadeAnimationType(AnimationType type) { fadeAnimationType = type; }

    public void setSizeAnimationType(AnimationType type) { sizeAnimationType = type; }

    public void setPhaseInDuration(float duration) { phaseInDuration = duration; }

    public void setPhaseOutDuration(float duration) { phaseOutDuration = duration; }

    public AnimationStyle buildStyle() {
        return new AnimationStyle(fadeAnimationType, sizeAnimationType, phaseInDuration, phaseOutDuration);
    }
}
