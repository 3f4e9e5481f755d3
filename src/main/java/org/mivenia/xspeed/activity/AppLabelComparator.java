/*
 * Sorts installed applications alphabetically by their visible label, ignoring case, using the
 * given PackageManager.
 */
package org.mivenia.xspeed.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.ui.AppListLoader;

import java.util.Comparator;

public class AppLabelComparator implements Comparator<ApplicationInfo> {
	public final AppListLoader loader;

	@Override
	public int compare(ApplicationInfo o1, ApplicationInfo o2) {
		// Labels are loaded again on every comparison, and lower-casing uses the device's default
		// locale.
		String s1 = o1.loadLabel(pm).toString();
		String s2 = o2.loadLabel(pm).toString();

		return s1.toLowerCase().compareTo(s2.toLowerCase());
	}

	public final PackageManager pm;

	public AppLabelComparator(AppListLoader loader, PackageManager pm) {
		this.loader = loader;
		this.pm = pm;
	}
}
