/*
 * Holds two eager singletons created together when the class is first initialized.
 */
package providers;

import app.settings.Settings;

/**
 * Single instance of the providers, holding the shared Settings that SettingsHolder hands out.
 */
public final class Providers {
  public static final Providers instance = new Providers();
  public static final Settings shared = new Settings();
}
