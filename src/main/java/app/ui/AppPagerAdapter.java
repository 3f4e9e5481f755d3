/*
 * Supplies the smart route ViewPager with two prebuilt AppListFragment tabs that share one
 * AppListHost, and titles them from string resources.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.activity.SmartRouteActivity;

/**
 * The smart route tabs: the common (listed) apps first, then all apps.
 */
public class AppPagerAdapter extends FragmentPagerAdapter {
    public final SmartRouteActivity activity;
    public final AppListFragment[] fragments = new AppListFragment[2];

    public AppPagerAdapter(SmartRouteActivity activity, FragmentManager fm, AppListHost host) {
        super(fm);
        this.activity = activity;
        // Both fragments exist from construction, so other code can index fragments[0] and
        // fragments[1] before the pager has shown them.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = new AppListFragment();
            fragments[i].host = host;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only for positions its FragmentManager holds no fragment for yet,
        // and it gets the prebuilt instance.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets the all-apps title.
        return activity.getString(position == 0 ? R.string.smart_route_tab_common : R.string.smart_route_tab_all);
    }
}
