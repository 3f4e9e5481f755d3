/*
 * Measures the speed of one line against each of its gateways. The constructor finds the line in
 * the activity's locations list by equality and keeps that list element, so results land on the
 * object the list displays. Each run requests the speed-test file through every gateway in turn
 * and passes each stream to LocationActivity.measureSpeed together with that element.
 */
package app.ui;

import java.io.InputStream;

import org.mivenia.xspeed.activity.LocationActivity;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.model.GatewayVo;
import app.model.LocationVo;
import app.model.SpeedTestVo;

/**
 * 线路测速
 */
public class SpeedTestTask implements Runnable {
    public final LocationActivity activity;
    public SpeedTestVo item;
    /**
     * Stays null when the line is not in the activity's list; the run then does nothing.
     */
    public LocationVo speedRecord;

    // constructor
    public SpeedTestTask(LocationActivity activity, SpeedTestVo item) {
        this.activity = activity;
        this.item = item;

        // indexOf compares with equals, so an equal but distinct location object still resolves to
        // the list's own instance.
        int index = activity.locations.indexOf(this.item.location);
        if (index != -1) {
            this.speedRecord = activity.locations.get(index);
        }
    }

    @Override
    public void run() {
        if (this.speedRecord == null) {
            return;
        }

        // 线路所有可用的网关 测速
        for (GatewayVo gw : this.item.gateways) {
            ApiRequest request = new ApiRequest();
            request.addGateway(gw.address);
            request.setPath("/api/speedTest.file");

            // A null stream skips that gateway, and the loop moves on to the next one.
            InputStream inputStream = ApiUtil.getRequestStreamRaw(request);
            if (inputStream != null) {
                try {
                    // 进行测速
                    LocationActivity.measureSpeed(this.activity, inputStream, this.speedRecord);
                } catch (Exception e) {
                    // A failure on one gateway is printed and the loop goes on to the remaining
                    // gateways.
                    e.printStackTrace();
                }
            }
        }
    }
}
