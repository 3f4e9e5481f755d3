/*
 * Drives two payment activities through Robolectric, once with the intent extras they read and
 * once without. With extras, PayWebActivity reads httpUrl, payType and jsonData during create and
 * finishes, and AlPaySyntonyActivity shows a progress dialog it keeps in a field. Without extras,
 * both skip that work and leave those fields null. Back presses are checked not to finish either
 * screen, and the dialog test relies on stopping the activity to dismiss it.
 */
package dxtx.dj.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The embedded SDK's payment screens, started from an intent with their extras.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPayScreensTest {

    @Test
    public void payWebActivityReadsItsExtrasAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayWebActivity.class)
                .putExtra("httpUrl", "http://pay.example/h5")
                .putExtra("payType", 2)
                .putExtra("jsonData", "{\"token_id\":\"t1\"}");
        // Only create() runs here, not setup(), so start and resume never happen. The activity is
        // already finishing after onCreate.
        ActivityController<PayWebActivity> controller = Robolectric.buildActivity(PayWebActivity.class, intent).create();
        PayWebActivity activity = controller.get();

        assertTrue(activity.isFinishing());
        // payType is compared as an Integer object, so the field holds a boxed value.
        assertEquals(Integer.valueOf(2), activity.payType);
        assertEquals("http://pay.example/h5", activity.httpUrl);
        assertNotNull(activity.payDetail);
        // A loader with a connector exists only when extras were given. Without them, loader stays
        // null, as the next test checks.
        assertNotNull(activity.loader.connector);
        controller.destroy();
    }

    @Test
    public void payWebActivityWithoutExtrasStaysWithItsViewsHidden() {
        PayWebActivity activity = Robolectric.buildActivity(PayWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayWebActivity.class)).setup().get();
        // Idling the main looper runs the posted messages before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // message 1 hides the page and the close button; the button sits centred at half the screen width
        assertEquals(View.GONE, activity.webView.getVisibility());
        // Both views must be GONE, not merely INVISIBLE.
        assertEquals(View.GONE, activity.closeButton.getVisibility());
        // getRules() is indexed by the rule verb, and RelativeLayout.TRUE at CENTER_IN_PARENT
        // means that rule is set.
        assertEquals(RelativeLayout.TRUE, activity.buttonLayoutParams.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        // The width uses integer division: on a 480-pixel-wide display the button is 240 pixels
        // wide.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, activity.buttonLayoutParams.width);
        assertNull(activity.loader);

        activity.onBackPressed();
        // Back is swallowed on this screen, so the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void alPaySyntonyShowsTheOrderDialogUntilStopped() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlPaySyntonyActivity.class)
                .putExtra("Data", "{\"token_id\":\"t1\"}");
        // setup() runs create, start and resume, after which the dialog is already showing.
        ActivityController<AlPaySyntonyActivity> controller = Robolectric.buildActivity(AlPaySyntonyActivity.class, intent).setup();
        AlPaySyntonyActivity activity = controller.get();
        // the plug-in's (unpaid) answer arrives through onActivityResult and changes nothing on screen
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestDialog returns the most recent dialog created in this test. The cast holds only
        // because the activity builds a ProgressDialog.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertSame(activity.dialog, dialog);
        assertTrue(dialog.isShowing());
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("正在提交订单，请稍候...", shadowOf(dialog).getMessage().toString());
        // The helper inside payHandler keeps the activity itself as its context, checked by
        // identity.
        assertSame(activity, activity.payHandler.helper.context);

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Pausing and then stopping is enough to dismiss the dialog. Destroy is not needed for
        // that.
        controller.pause().stop();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alPaySyntonyWithoutExtrasShowsNothing() {
        AlPaySyntonyActivity activity = Robolectric.buildActivity(AlPaySyntonyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlPaySyntonyActivity.class)).setup().get();

        assertNull(activity.dialog);
        // No dialog was created at all during this test, not merely one that is hidden.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(activity.payHandler);
    }
}
