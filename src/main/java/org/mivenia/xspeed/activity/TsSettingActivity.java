/*
 * Shows the on/off state of the shared TsManager instance and lets one button change it. onCreate
 * gets the manager, attaches a TsSettingToggleListener to the button and calls updateStatus to set
 * the status text and button label.
 */
package org.mivenia.xspeed.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import androidx.appcompat.app.AppCompatActivity;
import app.ui.TsSettingToggleListener;
import app.util2.TsManager;

import org.raptorgame.gameapp.R;

public class TsSettingActivity extends AppCompatActivity {
	public TextView statusText;
	public Button toggleButton;
	public TsManager tsSettingManager;

	/**
	 * The flag is read inside a block synchronized on the manager, so it shares a lock with any
	 * other code that locks that object. The views are updated after the lock is released. Each
	 * call sets both texts from the current flag, so repeated calls are harmless.
	 */
	public final void updateStatus() {
		boolean enabled;
		synchronized (this.tsSettingManager) {
			enabled = this.tsSettingManager.enabled;
		}

		if (enabled) {
			statusText.setText(R.string.ts_status_enable);
			toggleButton.setText(R.string.ts_status_close);
		} else {
			statusText.setText(R.string.ts_status_disable);
			toggleButton.setText(R.string.ts_status_open);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ts_setting);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		tsSettingManager = TsManager.getInstance(this);
		statusText = this.findViewById(R.id.txtTsStatus);
		toggleButton = this.findViewById(R.id.btnTsSet);
		toggleButton.setOnClickListener(new TsSettingToggleListener(this));

		this.updateStatus();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
