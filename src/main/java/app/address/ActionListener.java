/*
 * Callback through which a screen passes Bundle-described actions upward.
 */
package app.address;

import android.os.Bundle;

public interface ActionListener {
    void onAction(Bundle bundle);
}
