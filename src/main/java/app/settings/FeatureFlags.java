/*
 * Mutable static switch that starts false, so the legacy path is chosen unless it is set first.
 */
package app.settings;

/**
 * Feature switch SettingsHolder reads: when enabled, the Providers path is initialized, else LegacyConfig.
 */
public final class FeatureFlags {
  public static boolean enabled;
}
