// Stand-in for the Carto mobile SDK (used by the Neshan map SDK), not the real library; written from the app's calls.
package com.carto.styles;

public class AnimationStyleBuilder {
    public void setFadeAnimationType(AnimationType type) { }

    public void setSizeAnimationType(AnimationType type) { }

    public void setPhaseInDuration(float duration) { }

    public void setPhaseOutDuration(float duration) { }

    /**
     * The setters above are ignored, so the style carries none of them, unlike Carto's builder.
     */
    public AnimationStyle buildStyle() {
        return new AnimationStyle();
    }
}
