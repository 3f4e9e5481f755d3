/*
 * Lets the user choose which apps are routed. A tab layout over a view pager shows the app lists
 * from AppPagerAdapter, and AppListLoader fills them on a background thread started in onCreate
 * behind a loading dialog. appPrefs.saveAllowApps persists the choices each time the activity
 * pauses.
 */
package org.mivenia.xspeed.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import app.model.AppPrefs;
import app.ui.AppListHost;
import app.ui.AppListLoader;
import app.ui.AppPagerAdapter;
import androidx.appcompat.app.AppCompatActivity;


import com.google.android.material.tabs.TabLayout;

import org.raptorgame.gameapp.R;

public class SmartRouteActivity extends AppCompatActivity {
	public AppPrefs appPrefs;

	public CheckBox checkAllApp;

	public TabLayout tabLayout;
	public ViewPager viewPager;

	public AppPagerAdapter pagerAdapter;

	public View overlayView;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	public Handler handler = new Handler();

	public ProgressDialog progressDialog;

	public static final int defaultValue = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.smart_route);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		appPrefs = AppPrefs.getInstance(this);

		String brand = Build.BRAND;

		// The extra notice appears only when the lower-cased device brand contains the checked
		// string; a null brand is skipped.
		if (brand != null && brand.toLowerCase().contains("xiaomi")) {
			findViewById(R.id.xiaomi_notice).setVisibility(View.VISIBLE);
		}

		tabLayout = findViewById(R.id.tabLayout);
		viewPager = findViewById(R.id.pager);

		pagerAdapter = new AppPagerAdapter(this, getSupportFragmentManager(), new AppListHost(this));

		viewPager.setAdapter(pagerAdapter);

		// Give the TabLayout the ViewPager. assigns tabs (and the title of each tab)
		tabLayout.setupWithViewPager(viewPager);

		overlayView = findViewById(R.id.list_overlay);
		checkAllApp = findViewById(R.id.check_all_app);

		// Indeterminate, and shown before the loader thread starts. Apart from onDestroy, this
		// class never dismisses it.
		progressDialog = ProgressDialog.show(this, getString(R.string.loading),
				getString(R.string.loading), true);

		new Thread(new AppListLoader(this)).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismissed here in case the activity closes while the dialog is still up.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Because the save happens on pause, choices are stored every time the screen leaves the
		// foreground, not only when it is destroyed.
		appPrefs.saveAllowApps();
	}
}
