/*
 * Decides where the splash screen goes next. With a stored user it opens MainActivity. Without one
 * it finds a username, stores it, and opens AutoRegisterActivity with the name in the I_USERNAME
 * extra. Either way the splash activity then finishes, so it leaves the back stack.
 */
package app.ui;

import android.content.Intent;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

import org.mivenia.xspeed.activity.AutoRegisterActivity;
import org.mivenia.xspeed.activity.MainActivity;
import org.mivenia.xspeed.activity.SplashActivity;
import org.mivenia.xspeed.model.UserVo;

import app.model.AppPrefs;
import app.util.StringHelper;
import app.util2.CryptoUtil;
import app.util4.CommonUtils;

public class SplashNavigator implements Runnable {

    public final SplashActivity activity;

    public SplashNavigator(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent;
        AppPrefs prefs = AppPrefs.getInstance(activity);

        UserVo user = prefs.getUser();

        if (user == null) {
            prefs = AppPrefs.getInstance(activity);

            String username = null;


            // Only the first line of un/gameapp under external storage is read. A missing file
            // leaves username null, and any read error is printed and ignored.
            try {
                File sdcard = Environment.getExternalStorageDirectory();

                //Get the text file
                File file = new File(sdcard, "un/gameapp");
                if(file.exists()) {
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    username = br.readLine();
                    br.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Falls back to the stored username when the file value is blank.
            if (CommonUtils.isBlank(username)) {
                username = prefs.prefs.getString("KEY_USERNAME", null);
            }

            // Reached only when both the file and the KEY_USERNAME preference give a blank name.
            // The new name starts from the builder made of "sky" and "_", then gets a hash of a
            // random UUID and "_android" appended.
            if (CommonUtils.isBlank(username)) {
                // Generate a random user name.
                username = StringHelper.newBuilderWithPair("sky", "_")
                        .append(CryptoUtil.hash(UUID.randomUUID().toString()))
                        .append("_android")
                        .toString();
            }

            // Whichever source the name came from, it is passed to both saveUsername and
            // writeToExternalFile before registration starts.
            prefs.saveUsername(username);
            CommonUtils.writeToExternalFile(username);

            intent = new Intent(activity, AutoRegisterActivity.class);
            intent.putExtra("I_USERNAME", username);
        }
        else {
            intent = new Intent(activity, MainActivity.class);
        }

        activity.startActivity(intent);
        activity.finish();
    }
}
