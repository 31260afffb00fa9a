/*
 * Hook through which login steps request a named screen change with arguments.
 */
package login;

import android.os.Bundle;

public interface NavigationListener {
    void navigate(String fragmentName, Bundle args);
}
