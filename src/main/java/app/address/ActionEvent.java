/*
 * Wraps a Bundle so it can be posted as an event object.
 */
package app.address;

import android.os.Bundle;

public class ActionEvent {
    public Bundle bundle;
    public ActionEvent(Bundle bundle){
        this.bundle=bundle;
    }
}
