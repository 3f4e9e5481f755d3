/*
 * Builds the list of installed apps for the smart-route screen and hands it back to the UI thread.
 * run queries the package manager, sorts the result with AppLabelComparator, wraps each kept app
 * in an AppInfo, and fills two lists: every kept app, and those whose package is in
 * PackageLists.restrictedPackages. Both lists go to an AppListResultTask posted with
 * runOnUiThread, so views are touched only there.
 */
package app.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.mivenia.xspeed.activity.SmartRouteActivity;
import org.mivenia.xspeed.activity.AppLabelComparator;

import app.model.AppInfo;
import app.util2.PackageLists;

public class AppListLoader implements Runnable {

    public final SmartRouteActivity activity;

    public AppListLoader(SmartRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PackageManager pm = activity.getPackageManager();

        // Get a list of all the apps installed on this device.
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        // Sorting happens before the loop, so items and selectedItems keep the comparator's order.
        Collections.sort(apps, new AppLabelComparator(this, pm));

        final List<AppInfo> items = new ArrayList<AppInfo>();
        final List<AppInfo> selectedItems = new ArrayList<AppInfo>();

        final Set<String> restrictedPackages = PackageLists.restrictedPackages;

        for (ApplicationInfo app : apps) {
            final String name = app.loadLabel(pm).toString();

            // Skip system apps whose label looks like a package name.
            boolean isSystemApp = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (isSystemApp && (name.startsWith("com.") || name.startsWith("org."))) {
                continue;
            }

            AppInfo info = new AppInfo();
            info.appInfo = app;
            info.name = name;
            items.add(info);
            // selectedItems holds the same AppInfo objects as items, not copies, so it is always a
            // subset of items.
            if (restrictedPackages.contains(app.packageName)) {
                selectedItems.add(info);
            }
        }

        activity.runOnUiThread(new AppListResultTask(this,selectedItems,items));
    }

}
