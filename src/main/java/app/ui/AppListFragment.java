package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.raptorgame.gameapp.R;

import app.model.AppInfo;
import app.ui.adapter.AppListAdapter;

/**
 * Shows the app list; host must be set before onCreateView.
 */
public class AppListFragment extends Fragment {
    public AppListAdapter adapter;
    public AppListHost host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Not attached here because the fragment attaches the returned view itself.
        View root = inflater.inflate(R.layout.smart_route_app_fragment, container, false);

        // Create the ListView which is used to display all apps.
        ListView list = root.findViewById(R.id.list_app);

        // The adapter starts empty, and the host is copied once, so later changes to
        // host do not reach it.
        adapter = new AppListAdapter(getActivity(), new ArrayList<AppInfo>());
        adapter.host = host;
        list.setAdapter(adapter);

        return root;
    }
}
