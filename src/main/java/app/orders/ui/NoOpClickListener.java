/*
 * A click listener that ignores every tap; each slider page's status button uses it.
 */
package app.orders.ui;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener(AddressSliderAdapter adapter) {
        // empty
    }

    @Override
    public void onClick(View view) {
        // empty
    }
}
