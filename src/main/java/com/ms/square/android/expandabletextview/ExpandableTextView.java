/*
 * Shows a block of text that can be clamped to a few lines and then expanded or collapsed, with an
 * animated change of height, when the text or its button is clicked. setText asks for a fresh
 * measure. onMeasure then lays the text out in full to record its full height. Only when the text
 * has more lines than maxCollapsedLines does it clamp the text, show the button, and save the
 * collapsed height and the gap below the text. onClick flips the state and runs
 * ExpandCollapseAnimation, which sets the view's height and the text's max height from those saved
 * values on each frame and fades the text in. While the animation runs, touches are kept from the
 * children, and the listener hears the new state when it ends.
 */
package com.ms.square.android.expandabletextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnodex.user.R;

/**
 * This view contains a textView and an {@link ImageButton}, this ImageButton
 * can expand or contract the textView by click it.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    /**
     * Starts true, so the first measure clamps long text and the button shows the expand drawable;
     * onClick toggles it.
     */
    public boolean collapsed = true;
    public TextView expandableText;
    public ImageButton expandCollapseButton;
    public  interface OnExpandStateChangeListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    /**
     * May be null, in which case no one is told when an animation ends.
     */
    public OnExpandStateChangeListener listener;

    public Drawable expandDrawable;
    public Drawable collapseDrawable;

    /**
     * Text with this many lines or fewer is never clamped and shows no button.
     */
    public int maxCollapsedLines;
    public int animationDuration;
    /**
     * Text alpha when an animation starts; a value of 1 turns the fade off in applyTransformation.
     */
    public float collapsedAlpha;


    /**
     * Set by setText and cleared at the start of the next full measure pass, so later layouts take
     * the plain path.
     */
    public boolean needsMeasure;
    /**
     * True from onClick until the animation ends; while it is true, onInterceptTouchEvent takes
     * every touch.
     */
    public boolean animating;


    /**
     * Measured height of the whole view with the text clamped; it is the target when collapsing.
     */
    public int collapsedHeight;

    /**
     * Height of the view minus the height of the text, i.e. the room below the text; it is
     * subtracted from each animated height to get the text's max height.
     */
    public int heightOffset;

    /**
     * Height of every line of the text plus its compound top and bottom padding.
     */
    public int fullTextHeight;

    public ExpandableTextView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);

        // The defaults are 8 lines, 300 ms and alpha 0.7.
        TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.ExpandableTextView);
        this.maxCollapsedLines = a.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, 8);
        this.animationDuration = a.getInt(R.styleable.ExpandableTextView_animDuration, 300);
        this.collapsedAlpha =  a.getFloat(R.styleable.ExpandableTextView_animAlphaStart, 0.7f);
        this.expandDrawable = a.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
        this.collapseDrawable = a.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);
        // Falls back to built-in icons when the layout attributes give none.
        if (expandDrawable == null) {
            Context c = getContext();
            expandDrawable = c.getResources().getDrawable(R.drawable.ic_expand_small_holo_light, c.getTheme());
        }

        if (collapseDrawable == null) {
            Context c = getContext();
            collapseDrawable = c.getResources().getDrawable(R.drawable.ic_collapse_small_holo_light, c.getTheme());
        }
        a.recycle();

        setOrientation(LinearLayout.VERTICAL);
        setVisibility(GONE);
    }

    @Override
    public void onFinishInflate() {
        // Needs children with the ids expandable_text and expand_collapse; clicks on either one go
        // to onClick.
        this.expandableText = (TextView) findViewById(R.id.expandable_text);
        this.expandableText.setOnClickListener(this);
        this.expandCollapseButton = (ImageButton) findViewById(R.id.expand_collapse);
        this.expandCollapseButton.setImageDrawable(collapsed ? expandDrawable : collapseDrawable);
        this.expandCollapseButton.setOnClickListener(this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A GONE view skips the pass but keeps needsMeasure set, so it is measured properly once
        // it becomes visible.
        if (!needsMeasure  || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        needsMeasure = false;




        // Hide the button and lift the line limit so that this measure shows how many lines the
        // full text needs.
        expandCollapseButton.setVisibility(GONE);
        expandableText.setMaxLines(Integer.MAX_VALUE);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Short text returns here with no button and no clamp; with the default of 8, a 5-line
        // text stops here.
        if (expandableText.getLineCount() <= maxCollapsedLines) {
            return;
        }

        // Saves the text height w/ max lines
        TextView tv = expandableText;
        // The top of the line after the last one is the bottom of the text, so this is the height
        // of all the lines.
        int textHeightWithMaxLines = tv.getLayout().getLineTop(tv.getLineCount());
        int paddings = tv.getCompoundPaddingTop() + tv.getCompoundPaddingBottom();
        fullTextHeight = textHeightWithMaxLines + paddings;

        // Only the collapsed state is clamped; an expanded view keeps all the lines when its text
        // changes.
        if (collapsed) {
            expandableText.setMaxLines(maxCollapsedLines);
        }
        expandCollapseButton.setVisibility(VISIBLE);

        // Measure again with the clamp on and the button visible, so that getMeasuredHeight gives
        // the collapsed height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (collapsed) {
            // Gets the margin between the TextView's bottom and the ViewGroup's bottom
            expandableText.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after layout, when both heights are real; a 300 px view holding 240 px
                    // of text gives an offset of 60.
                    heightOffset = getHeight() - expandableText.getHeight();

                }
            });

            // Saves the collapsed height of this ViewGroup
            collapsedHeight = getMeasuredHeight();
        }
    }


    /**
     * Call only after inflation, since it writes to the inner TextView.
     */
    public void setText(CharSequence text) {


        needsMeasure = true;
        expandableText.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }


    public CharSequence getText() {
        // Returns empty text until inflation has found the TextView.
        return expandableText == null ? "" : expandableText.getText();
    }


    @Override
    public void onClick(View view) {
        // Short text ignores clicks, because the button is visible only for text longer than
        // maxCollapsedLines.
        if (expandCollapseButton.getVisibility() != View.VISIBLE) {
            return;
        }

        // Flip the state first so the drawable and the target height below follow the new state.
        collapsed = !collapsed;
        expandCollapseButton.setImageDrawable(collapsed ? expandDrawable : collapseDrawable);

        animating = true;

        Animation animation;
        // An expand grows the view by the missing text height: a 300 px view with 240 px of text
        // and a fullTextHeight of 600 animates to 300 + 600 − 240 = 660.
        if (collapsed) {
            // Collapse back to the saved collapsed height
            animation = new ExpandCollapseAnimation(this, getHeight(), collapsedHeight);
        } else {
            // Expand to the height needed for the full text
            animation = new ExpandCollapseAnimation(this, getHeight(), getHeight()
                    + fullTextHeight
                    - expandableText.getHeight());

        }
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Set alpha = start alpha translate to alpha = 1
                expandableText.setAlpha(collapsedAlpha);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the animation is cleared, the view keeps the height that the last frame
                // wrote into its layout params.
                clearAnimation();
                animating = false;

                if (listener != null) {
                    // Passes true when the view is now expanded.
                    listener.onExpandStateChanged(expandableText, !collapsed);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Cancel any running animation before the new one starts.
        clearAnimation();
        startAnimation(animation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return animating;
    }

    /**
     * Set callback
     */
    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * An inner class, so it can read animationDuration, collapsedAlpha, heightOffset and the text
     * view of the enclosing view.
     */
    public class ExpandCollapseAnimation extends Animation {
        public final View view;
        public final int startHeight;
        public final int endHeight;

        public ExpandCollapseAnimation(View view, int startHeight, int endHeight) {
            this.view = view;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animationDuration);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // A linear blend of the two heights; from 300 to 660 at time 0.5 it gives 480.
            int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            expandableText.setMaxHeight(newHeight - heightOffset);

            if (Float.compare(collapsedAlpha, 1.0f) != 0) {
                // Alpha rises from collapsedAlpha at time 0 to 1 at time 1; with a start of 0.7,
                // time 0.5 gives 0.85.
                expandableText.setAlpha(collapsedAlpha + (interpolatedTime * (1.0f - collapsedAlpha)));
            }

            // Writing the layout height and requesting a new layout is what resizes the view on
            // each frame.
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
    @Override
    public void setOrientation(int orientation) {
        // The constructor sets vertical orientation through this same method.
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }
}
