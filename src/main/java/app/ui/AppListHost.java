/*
 * Gives the app list fragments a reference to their SmartRouteActivity, which is set once in the
 * constructor and never replaced.
 */
package app.ui;

import org.mivenia.xspeed.activity.SmartRouteActivity;

/**
 * What the app list fragments report to: the smart route screen that shows them.
 */
public class AppListHost {
    public final SmartRouteActivity activity;

    public AppListHost(SmartRouteActivity activity) {
        this.activity = activity;
    }
}
