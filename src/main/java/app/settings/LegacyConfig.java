/*
 * Eager singleton created on first class load; it holds no fields.
 */
package app.settings;

/**
 * Single instance of the legacy configuration, read by SettingsHolder when FeatureFlags are off.
 */
public final class LegacyConfig {
  public static final LegacyConfig instance = new LegacyConfig();
}
