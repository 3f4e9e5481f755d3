/*
 * Pairs a display name with an Android ApplicationInfo, both set directly by callers.
 */
package app.model;

import android.content.pm.ApplicationInfo;

public class AppInfo {
    public String name;
    public ApplicationInfo appInfo;
}
