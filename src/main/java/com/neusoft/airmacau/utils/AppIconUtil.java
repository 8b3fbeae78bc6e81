/*
 * Switches the launcher icon by toggling activity-alias components through PackageManager, and
 * reports which alias is enabled now. switchIcon disables every IconAlias entry, then enables the
 * chosen one. It does nothing if the chosen one is already explicitly enabled. getCurrentIcon
 * walks the same list in declaration order and returns the first enabled entry. Both build
 * component names by appending each suffix to a fixed package string, so suffixes must match
 * manifest entries.
 */
package com.neusoft.airmacau.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppIconUtil {
    public enum IconAlias {
        Icon_2025(".activity.IconAlias2025"),
        Icon_Default(".activity.MainActivity");

        private final String alias;
        IconAlias(String alias) {
            this.alias = alias;
        }

        public String getAlias() {
            return alias;
        }
    }

    public static void switchIcon(Context context, IconAlias icon) {
        PackageManager packageManager = context.getPackageManager();
        String basePackage = "com.neusoft.airmacau";
        String aliasName = basePackage +  icon.getAlias();
        ComponentName newAlias = new ComponentName(context, aliasName);
        // Only an explicit ENABLED state returns early; an alias enabled merely by manifest
        // default still goes through the disable-all loop.
        if (packageManager.getComponentEnabledSetting(newAlias) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return;
        }

        // The target is disabled too, then re-enabled below, leaving exactly one enabled;
        // DONT_KILL_APP keeps the running process alive.
        for (IconAlias value : IconAlias.values()) {
            packageManager.setComponentEnabledSetting(new ComponentName(context, basePackage + value.getAlias()),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        packageManager.setComponentEnabledSetting(newAlias,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * The alias enabled now: one switched on explicitly, else the one the manifest enables; null
     * if none is.
     */
    public static IconAlias getCurrentIcon(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (IconAlias value : IconAlias.values()) {
            ComponentName component = new ComponentName(context, "com.neusoft.airmacau" + value.getAlias());
            int state = packageManager.getComponentEnabledSetting(component);
            try {
                // DEFAULT means the manifest decides, so its declared flag is read, with
                // MATCH_DISABLED_COMPONENTS letting disabled components resolve.
                if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                        && packageManager.getActivityInfo(component, PackageManager.MATCH_DISABLED_COMPONENTS).enabled)) {
                    return value;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not in the manifest: not enabled
            }
        }
        return null;
    }

}
