package providers;

import app.settings.Settings2;

/**
 * Single instance of the providers, holding the shared Settings2 that SettingsHolder hands out.
 */
public final class Providers {
  public static final Providers instance = new Providers();
  public static final Settings2 shared = new Settings2();
}
