/*
 * Lists the connect locations saved in prefs and measures the download speed for each. The
 * constructor starts a background thread named "speed". onCreate fills the list and asks the
 * server for speed test data, and the callback queues one SpeedTestTask per entry on that thread.
 * measureSpeed reads a stream, writes the rate into the location and posts an adapter refresh to
 * the main thread. onDestroy quits the thread's looper.
 */
package org.mivenia.xspeed.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.model.AppPrefs;
import app.model.LocationVo;
import app.model.SpeedTestListVo;
import app.model.SpeedTestVo;
import app.ui.LocationActivityHolder;
import app.ui.LocationAdapterRefreshTask;
import app.ui.SpeedTestTask;
import androidx.appcompat.app.AppCompatActivity;
import app.ui.adapter.LocationAdapter;
import app.util.StringHelper;
import app.util2.AppUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.api.ApiCallback;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiResult;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.model.UserVo;

/**
 * Select connect location and run speed test.
 *
 */
public class LocationActivity extends AppCompatActivity {
    /**
     * Synchronized because the adapter shares this list while the speed work runs on another
     * thread; onCreate clears and refills it.
     */
    public List<LocationVo> locations = Collections.synchronizedList(new ArrayList<LocationVo>());
    public ListView listView;
    public LocationAdapter adapter;
    public HandlerThread speedThread = new HandlerThread("speed");
    public Handler speedHandler;
    public Handler mainHandler;
    /**
     * Highest final rate seen so far, written from the speed thread; a run that beats it closes
     * its stream.
     */
    public double bestSpeed;
    /**
     * Static, so every instance shares it and it outlives any one activity.
     */
    public static AppPrefs configManager;
    public static SelectListener selectListener;
    public ApiCallback speedCallback;

    /**
     * Told of the location the user taps; MainActivity sets it before opening this screen.
     */
    public interface SelectListener {
        void onLocationSelected(LocationVo location);
    }


    public LocationActivity() {
        speedThread.start();
        // getLooper waits until the just-started thread has its looper, so speedHandler can be
        // built right away.
        speedHandler = new Handler(speedThread.getLooper());
        // A no-arg Handler binds to the looper of the thread running the constructor, which is the
        // main thread for an activity, so refresh tasks run on the UI thread.
        mainHandler = new Handler();
        // speed list callback, sent from onCreate
        speedCallback = new ApiCallback() {
            @Override
            public void onResult(ApiResult result) {
                if (result.isSuccess()) {
                    // A HandlerThread runs one message at a time, so the tests run one after
                    // another, not in parallel.
                    for (SpeedTestVo speedTest : (List<SpeedTestVo>) ((SpeedTestListVo) result.getData()).speedTests) {
                        speedHandler.post(new SpeedTestTask(LocationActivity.this, speedTest));
                    }
                }
            }

            @Override
            public void onNetworkError() {
                Toast.makeText(LocationActivity.this, "网络异常，测试失败", Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * SneakyThrows lets an IOException from read or close escape without a throws clause.
     */
    @SneakyThrows
    public static void measureSpeed(LocationActivity aty , InputStream is, LocationVo loc) {
        long preTime = Calendar.getInstance().getTimeInMillis();
        long totalSize = 0;
        double speed = 0;

        byte[] buffer = new byte[2048];
        int bytesRead = -1;

        // read data from input stream
        while ((bytesRead = is.read(buffer)) != -1) {
            totalSize += bytesRead;
            // calculate speed each time receives the data
            long intervalTime = Calendar.getInstance().getTimeInMillis() - preTime;
            // exit in six seconds, without a final speed
            if(intervalTime > 6000L) {
                speed = 0;
                break;
            }
            // This is skipped while no millisecond has passed, which avoids a division by zero.
            if ((intervalTime) > 0) {
                // The rate is in bits per second: 500,000 bytes after 2000 ms give 500000 × 8 ×
                // 1000 / 2000 = 2,000,000.
                speed = ((totalSize * 8.000 * 1000.000) / (intervalTime));
                loc.speed = speed;
                // The adapter must be refreshed on the UI thread, so the task is posted to
                // mainHandler.
                aty.mainHandler.post(new LocationAdapterRefreshTask(aty));
            }
        }
        if (speed > aty.bestSpeed) {
            aty.bestSpeed = speed;
            // close the stream to cancel server from sending data
            is.close();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        configManager = AppPrefs.getInstance(LocationActivity.this);
        locations.clear();
        // The stored locations replace any left from an earlier onCreate.
        locations.addAll(configManager.getLocationList());
        listView = findViewById(R.id.listLocation);
        adapter = new LocationAdapter(this, locations, new LocationActivityHolder(this));

        listView.setAdapter(adapter);

        // A saved user is required, and its username and token go with the request.
        UserVo user = configManager.getUser();
        ApiRequest req = new ApiRequest();
        StringHelper.applyGatewayAndPath(configManager, req, ApiRequest.PATH_GET_SPEED_TEST_DATA);
        req.addParam("username", user.username);
        req.addParam("token", user.token);
        req.addParam("platform", "android");
        req.addParam("channel", AppUtil.getChannel(this));
        req.addParam("alias", "sky");
        ApiUtil.sendRequest(req, speedCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the speed thread's looper, so the thread and this activity are released.
        speedThread.quit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_location, menu);
        return super.onCreateOptionsMenu(menu);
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
