/*
 * Pair of final booleans, autoUpdate and notifyOnChange, taken by the constructor in that order.
 */
package app.settings;

public class SettingsFlags {

    public SettingsFlags(boolean autoUpdate, boolean notifyOnChange) {
        this.autoUpdate = autoUpdate;
        this.notifyOnChange = notifyOnChange;
    }

    public final boolean notifyOnChange;
    public final boolean autoUpdate;
}
