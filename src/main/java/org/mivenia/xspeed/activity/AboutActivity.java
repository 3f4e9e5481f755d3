/*
 * Shows the installed version name and reveals an update notice and an upgrade button when the
 * stored latest version number is higher than the installed version code. The version name and the
 * update check sit in separate try blocks, so a failure in one does not stop the other.
 */
package org.mivenia.xspeed.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.model.AppPrefs;
import app.model.VersionVo;
import androidx.appcompat.app.AppCompatActivity;
import app.ui.UpgradeClickListener;

import org.raptorgame.gameapp.R;

public class AboutActivity extends AppCompatActivity {
    public TextView versionText;
    public TextView updateText;
    public Button upgradeButton;
    public AppPrefs appPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        appPrefs = AppPrefs.getInstance(this);
        versionText = findViewById(R.id.textVersion);
        updateText = findViewById(R.id.textUpdate);
        upgradeButton = findViewById(R.id.btnUpgrade);
        // The upgrade listener gets this activity and is attached before any check decides whether
        // the button is shown.
        upgradeButton.setOnClickListener(new UpgradeClickListener(this));
        try {
            //获取版本名称
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            String versionFormat = this.getResources().getString(R.string.version_format);
            versionText.setText(String.format(versionFormat, versionName));
        } catch (Exception e) {
            // A lookup failure is only logged, and the version text keeps whatever the layout gave
            // it.
            e.printStackTrace();
        }
        try {
            //获取版本号
            int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            VersionVo latestVersion = appPrefs.getVersion();
            if (latestVersion == null) {
                // With no stored version info there is nothing to compare, so the update views
                // keep the visibility the layout gave them.
                return;
            }
            // Only a strictly higher number counts: a stored 12 against an installed 10 reveals
            // the views, while 10 against 10 leaves them as they are.
            if (latestVersion.version > versionCode) {
                updateText.setVisibility(View.VISIBLE);
                upgradeButton.setVisibility(View.VISIBLE);
                upgradeButton.setText(R.string.upgrade);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
