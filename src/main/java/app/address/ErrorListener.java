/*
 * One shared instance handles the failed requests it is given by printing the stack trace, without
 * any UI change.
 */
package app.address;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ErrorListener implements Response.ErrorListener {
    public static final ErrorListener INSTANCE = new ErrorListener();


    @Override
    public final void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
