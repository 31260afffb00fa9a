package app.address;

import t1.Request;
import t1.Settings2;

/**
 * Errors are only printed; nothing here re-enables the address screen.
 */
public final class ErrorListener implements Request.ErrorCallback {
    public static final ErrorListener INSTANCE = new ErrorListener();


    @Override
    public final void onErrorResponse(Settings2 error) {
        error.printStackTrace();
    }
}
