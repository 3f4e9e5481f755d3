/*
 * Keeps an elapsed-connection clock on the main screen up to date. On each run, if the
 * MainActivity's connectionStartTime is positive, it formats the time since then as HH:mm:ss and
 * writes it into the connectVpn text view, in statusOnColor. It then re-posts itself on the
 * activity's handler, so the view is refreshed roughly every 200 ms.
 */
package app.ui;

import android.widget.TextView;

import org.mivenia.xspeed.activity.MainActivity;
import app.util2.TimeUtil;

public class ConnectionTimerTask implements Runnable {
    public final MainActivity activity;

    public ConnectionTimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A start time of zero or less means no connection is being timed, so the view is left as
        // it is.
        if (this.activity.connectionStartTime > 0) {
            TextView timeView = this.activity.connectVpn;
            Long elapsed = System.currentTimeMillis() - this.activity.connectionStartTime;
            String timeText;
            // format the elapsed time as HH:mm:ss
            synchronized (TimeUtil.class) {
                // A negative difference, for example after the system clock moves back, shows
                // "00:00:00".
                if (elapsed != null && elapsed >= 0L) {
                    long seconds = elapsed / 1000L;
                    StringBuffer buffer = new StringBuffer("");
                    long hours = seconds / 3600L;
                    // Example: an elapsed time of 3,725,000 ms is 3725 s. That gives 1 hour
                    // ("01"), a remainder of 125 s, then 2 minutes ("02") and 5 seconds ("05"), so
                    // the text is "01:02:05". Hours above 99 simply take more digits.
                    if (hours < 10L) {
                        buffer.append("0");
                    }
                    buffer.append(hours);
                    buffer.append(":");
                    long rest = seconds % 3600L;
                    long minutes = rest / 60L;
                    if (minutes < 10L) {
                        buffer.append("0");
                    }
                    buffer.append(minutes);
                    buffer.append(":");
                    long secs = rest % 60L;
                    if (secs < 10L) {
                        buffer.append("0");
                    }
                    timeText = buffer.append(secs).toString();
                } else {
                    timeText = "00:00:00";
                }
            }
            timeView.setText(timeText);
            timeView.setTextColor(this.activity.statusOnColor);
        }
        // The task is re-posted whether or not the time was shown, so the tick keeps running while
        // no connection is timed.
        this.activity.handler.postDelayed(this, 200);
    }
}
