/*
 * Shrinks each pager page vertically by its distance from the centre, so the current page is full
 * height.
 */
package app.orders.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.welnodex.user.ui.order.RequestActivity;

public class CarouselPageTransformer implements ViewPager2.PageTransformer {
    public CarouselPageTransformer(RequestActivity activity) {
        //empty
    }

    @Override
    public void transformPage(@NonNull View view, float position) {
        // Position 0 gives scale 1.0, position ±1 gives 0.85, and position 2 gives 0.85 − 0.15 =
        // 0.70.
        view.setScaleY(0.85f + (1f - Math.abs(position)) * 0.15f);
    }
}
