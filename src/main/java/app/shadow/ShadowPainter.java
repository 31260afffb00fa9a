/*
 * Keeps reusable paints, a path and gradient stop arrays for drawing a shadow that fades from its
 * start color through a fainter middle to transparent.
 */
package app.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public class ShadowPainter {

  public static final int[] threeStopColors = new int[3];
  public static final float[] threeStopPositions = { 0.0f, 0.5f, 1.0f };
  public static final int[] fourStopColors = new int[4];
  public static final float[] fourStopPositions = { 0.0f, 0.0f, 0.5f, 1.0f };

  public final Path path = new Path();
  public final Paint fillPaint;
  public final Paint copyPaint;
  public Paint clearPaint = new Paint();
  public final Paint colorPaint;
  public int startColor, midColor, endColor;

  public ShadowPainter() {
    colorPaint = new Paint();
    // Must follow creating colorPaint, since setShadowColor sets its color; black is the default.
    setShadowColor(Color.BLACK);

    clearPaint.setColor(Color.TRANSPARENT);
    fillPaint = new Paint(Paint.DITHER_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    // Built after fillPaint is configured so it copies the dither flag and fill style.
    copyPaint = new Paint(fillPaint);
  }

  // Derives the shadow colors from the base color with decreasing alpha.
  public void setShadowColor(int color) {
    // With black, alphas 0x44, 0x14 and 0x00 give 0x44000000, 0x14000000 and 0x00000000; RGB is
    // kept.
    startColor = ColorUtils.setAlphaComponent(color, 0x44);
    midColor = ColorUtils.setAlphaComponent(color, 0x14);
    endColor = ColorUtils.setAlphaComponent(color, 0x00);
    colorPaint.setColor(startColor);
  }

}
