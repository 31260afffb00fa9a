package app.settings;

import providers.Providers;

public final class SettingsHolder {
  public static final Settings settings;

  static {
    // Reading these fields makes sure their classes are initialized first
    if (FeatureFlags.enabled) {
      Providers providers = Providers.instance;
    } else {
      LegacyConfig legacyConfig = LegacyConfig.instance;
    }
    DefaultConfig defaultConfig = DefaultConfig.instance;
    // Assigned only after the instances above are read, so their classes initialize first.
    settings = Providers.shared;
  }
}
