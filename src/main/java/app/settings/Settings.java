package app.settings;

/**
 * The app's shared settings object, handed out as SettingsHolder.settings; its callers use no members.
 */
public class Settings {
}
