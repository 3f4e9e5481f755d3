/*
 * Covers app start. SplashActivity chooses registration or the main screen depending on whether a
 * user is stored, and AutoRegisterActivity registers against the stub server, showing the server's
 * refusal or a network error with a retry. The last test checks which username source splash
 * prefers.
 */
package org.mivenia.xspeed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import app.model.AppPrefs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivenia.xspeed.model.UserVo;
import org.raptorgame.gameapp.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ScreenTestBase {

    @Test
    public void freshStartRegistersAndOpensMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling runs the navigation splash posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // With no user stored, splash goes to registration and passes a username.
        Intent next = nextActivity(AutoRegisterActivity.class);

        AutoRegisterActivity register = Robolectric.buildActivity(AutoRegisterActivity.class, next).setup().get();
        // The loading view shows while the registration request is in flight.
        assertEquals(View.VISIBLE, register.loadingWrapper.getVisibility());
        waitFor(register::isFinishing);
        UserVo user = AppPrefs.getInstance(app).getUser();
        assertEquals(next.getStringExtra("I_USERNAME"), user.username);
        assertNotNull(user.token);
        nextActivity(MainActivity.class);
    }

    @Test
    public void secondStartWithSavedUserOpensMain() throws Exception {
        // A user stored by an earlier registration makes splash skip registration.
        register("sky_again_android");
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        nextActivity(MainActivity.class);
    }

    @Test
    public void refusedRegistrationShowsServerMessageAndRetries() throws Exception {
        // without a username the server refuses the registration
        AutoRegisterActivity activity = Robolectric.buildActivity(AutoRegisterActivity.class).setup().get();
        waitFor(() -> activity.retryWrapper.getVisibility() == View.VISIBLE);
        assertEquals("注册信息不完整", activity.errorText.getText().toString());
        assertEquals(View.GONE, activity.loadingWrapper.getVisibility());

        // A click hides the retry view and shows loading at once. The repeated request is refused
        // again, so no user is ever stored.
        activity.retryButton.performClick();
        assertEquals(View.VISIBLE, activity.loadingWrapper.getVisibility());
        assertEquals(View.GONE, activity.retryWrapper.getVisibility());
        waitFor(() -> activity.retryWrapper.getVisibility() == View.VISIBLE);
        assertNull(AppPrefs.getInstance(app).getUser());
    }

    @Test
    public void noServerShowsNetworkErrorRetry() throws Exception {
        // Without the preferred gateway, registration does not reach the stub server and fails as
        // it would offline.
        prefs().edit().remove("KEY_PREFER_GW").commit();
        Intent intent = new Intent(app, AutoRegisterActivity.class).putExtra("I_USERNAME", "sky_offline_android");
        AutoRegisterActivity activity = Robolectric.buildActivity(AutoRegisterActivity.class, intent).setup().get();
        waitFor(() -> activity.retryWrapper.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.network_error_retry), activity.errorText.getText().toString());
        assertEquals(View.VISIBLE, activity.retryButton.getVisibility());
    }

    @Test
    public void usernameComesFromFileThenStoredNameThenRandom() throws Exception {
        // Deleting the name file and starting with fresh prefs leaves only the random source.
        File file = new File(Environment.getExternalStorageDirectory(), "un/gameapp");
        file.delete();
        String random = splashUsername();
        // The random name is also saved in prefs under KEY_USERNAME and written to the file.
        assertTrue(random, random.matches("sky_[0-9a-f]+_android"));
        assertEquals(random, prefs().getString("KEY_USERNAME", null));
        assertEquals(random, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // With the file gone but the pref present, the stored name is used.
        file.delete();
        prefs().edit().putString("KEY_USERNAME", "sky_stored_android").commit();
        assertEquals("sky_stored_android", splashUsername());

        // The file takes precedence over the pref, and its trailing newline is dropped.
        Files.write(file.toPath(), "sky_file_android\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("sky_file_android", splashUsername());
    }

    /**
     * Starts a new splash each time and reads the name from the registration intent it starts.
     */
    private String splashUsername() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return nextActivity(AutoRegisterActivity.class).getStringExtra("I_USERNAME");
    }
}
