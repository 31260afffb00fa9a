/*
 * Eager singleton created when the class is first loaded; it carries no state.
 */
package app.settings;

/**
 * Single instance of the default configuration, read by SettingsHolder.
 */
public final class DefaultConfig {
  public static final DefaultConfig instance = new DefaultConfig();
}
