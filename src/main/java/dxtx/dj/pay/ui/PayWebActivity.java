/*
 * Builds its UI entirely in code: a full-screen WebView plus a centered, outlined close button
 * that starts hidden. It then posts message code 1, which onMessage uses to hide both views. When
 * the intent has extras it reads the URLs, pay type, H5 flag and JSON payload and finishes at
 * once. onMessage sets visibility by code (1 hides both views, 2 shows only the button). onPause
 * sets the paused flag that onResume tests, and onDestroy removes and destroys the WebView and
 * requests garbage collection.
 */
package dxtx.dj.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.gson.Gson;

import app.pay.base.BaseActivity;
import app.pay.bean.PayDetailBean;
import app.context.PayLoader;
import app.util3.Constants;
import app.util3.DialogHelper;
import app.util3.MessageCallback;
import app.util3.WeakHandler;

/**
 * Webview界面
 *
 */
public class PayWebActivity extends BaseActivity implements MessageCallback {

    /**
     * Null when the activity starts without extras; in that case none of the URL or pay fields
     * below are set.
     */
    public Bundle extras;
    public Button closeButton;
    public WebView webView;
    public PayLoader loader;
    public WeakHandler messageHandler;
    public RelativeLayout rootLayout;
    public LayoutParams webLayoutParams;
    public LayoutParams buttonLayoutParams;
    /**
     * True from onPause until onDestroy resets it; onResume acts only when it is set.
     */
    public boolean paused = false;
    /**
     * Boxed from getInt, which yields 0 when the "payType" key is absent.
     */
    public Integer payType;
    public DialogHelper dialogHelper;
    public PayDetailBean payDetail;
    public String httpUrl;
    public String httpRequestUrl;
    /**
     * Kept as a string; onResume only tests whether it is null.
     */
    public String isH5;


    /**
     * Suppresses the warning for setBackgroundDrawable, which is used on the close button below.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 初始化父级
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 初始化extras
        extras = getIntent().getExtras();

        // 初始化webview
        webView = new WebView(context);

        // 初始化closeButton
        closeButton = new Button(context);

        // 初始化rootLayout
        rootLayout = new RelativeLayout(this);

        // 初始化messageHandler
        messageHandler = new WeakHandler(context);

        // 初始化回调
        messageHandler.callback = this;

        // 初始化 webLayoutParams
        webLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // The button background has a 10px corner radius, a 1px green stroke and a fill whose
        // alpha is zero, so only the outline shows.
        GradientDrawable closeButtonBackground = new GradientDrawable();
        closeButtonBackground.setCornerRadius(10);
        closeButtonBackground.setStroke(1, Color.parseColor("#33cc33"));
        closeButtonBackground.setColor(Color.parseColor("#00000000"));

        closeButton.setBackgroundDrawable(closeButtonBackground);
        closeButton.setText("完成 / 返回");
        closeButton.setTextColor(Color.parseColor("#33cc33"));
        // The float overload of setTextSize uses scaled pixels, so the label follows the user's
        // font scale.
        closeButton.setTextSize(22);
        closeButton.setClickable(true);

        // The root layout and the WebView share one MATCH_PARENT params object, so both fill the
        // window.
        addContentView(rootLayout, webLayoutParams);
        webView.setLayoutParams(webLayoutParams);

        rootLayout.addView(webView);
        // The button is added after the WebView, so it is drawn on top of it when visible.
        rootLayout.addView(closeButton);

        // 获得当前窗体
        Activity activity = (Activity) context;

        // 初始化显示屏幕对象
        DisplayMetrics metric = new DisplayMetrics();

        // 获得当前屏幕 metrics
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

        // 得到宽度
        int buttonWidth = metric.widthPixels / 2;

        //屏幕密度
        float density = context.getResources().getDisplayMetrics().density;

        // 获得当前窗体
        activity = (Activity) context;

        // 初始化显示屏幕对象
        metric = new DisplayMetrics();

        // 获得当前屏幕 metrics
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

        // 得到宽度
        int screenSize = metric.widthPixels;

        // Every branch computes 50 dp plus a small offset before truncating. For example, a 1080px
        // wide screen with density 3.0 takes the last branch: 50*3.0+0.5 = 150.5, which truncates
        // to 150px; with a 540px button width this gives a 540x150 button.
        int buttonHeight = 0;

        // Widths above 720 and up to 900 use a 0.3 offset; density 2.0 gives 100.3, which
        // truncates to 100px.
        if (screenSize <= 900 && screenSize > 720) {

            buttonHeight = (int) (50 * density + 0.3f);
        } else if (screenSize <= 720 && screenSize > 550) {

            buttonHeight = (int) (50 * density + 0.2f);
        } else if (screenSize <= 550) {

            buttonHeight = (int) (50 * density + 0.2f);
        } else {

            buttonHeight = (int) (50 * density + 0.5f);
        }

        // 初始化按钮样式
        buttonLayoutParams = new LayoutParams(buttonWidth, buttonHeight);

        // Centers the half-width button both horizontally and vertically in the root layout.
        buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        //载入
        closeButton.setLayoutParams(buttonLayoutParams);
        closeButton.setGravity(Gravity.CENTER_HORIZONTAL);
        // Hidden here and shown only by message code 2 in onMessage.
        closeButton.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        // 初始化message
        Message message = messageHandler.obtainMessage();
        // Code 1 matches the branch in onMessage that hides both the WebView and the button. It is
        // sent with zero delay, so it is queued rather than handled inline during onCreate.
        message.what = 1;
        messageHandler.sendMessageDelayed(message, 0);

        // 初始化dialogHelper
        dialogHelper = new DialogHelper(context);

        // 校验bundle是否为空
        if (extras != null) {

            // 初始化loader
            loader = new PayLoader(context);

            // 初始化httpUrl
            httpUrl = extras.getString("httpUrl");

            // 初始化httpRequestUrl
            httpRequestUrl = extras.getString("httpRequestUrl");

            // 获得支付类别
            payType = extras.getInt("payType");

            // 是否H5参数
            isH5 = extras.getString("isH5");

            // 初始化payInfo信息
            payDetail = new Gson().fromJson(
                    extras.getString("jsonData"), PayDetailBean.class);

            // 设置点击
            webView.setClickable(true);

            // 读取配置值（未使用）
            int mode = Constants.mode;

            // 关闭当前界面
            finish();
        }
    }


    /**
     * 释放当前Activity引用并请求垃圾回收
     */
    @Override
    public void onDestroy() {

        // 父级回收
        super.onDestroy();

        // 重置暂停
        paused = false;

        // 销毁webview
        rootLayout.removeView(webView);
        // The WebView is detached from its parent before destroy is called.
        webView.destroy();

        // 释放loader持有的引用
        if (loader != null) {
            // Runs only when extras created a loader; its connector is gathered and nulled in the
            // same way as AlPaySyntonyActivity's handler helper.
            try {
                System.gc();
            } catch (Exception e) {
            }
            Object[] loaderRefs = {loader.connector};
            try {
                for (int index = 0; index < loaderRefs.length; index++) {
                    loaderRefs[index] = null;
                }
                System.gc();
            } catch (Exception e) {
            }
        }

        // 释放界面对象引用
        Object[] refs = {webView, extras, httpUrl, httpRequestUrl, webLayoutParams, loader, null, dialogHelper, null};
        // Nulls each array slot and requests collection, swallowing any exception so that
        // destruction completes.
        try {
            for (int index = 0; index < refs.length; index++) {
                refs[index] = null;
            }
            System.gc();
        } catch (Exception e) {
        }
    }


    /**
     * Webview 回调方法
     *
     * @param message 结果信息
     * @param context 上下文对象
     */
    @Override
    public void onMessage(Message message, Context context) {

        // 匹配类型
        switch (message.what) {

            // 不做处理
            case 0:

                // Code 0 leaves visibility unchanged.
                break;

            // 隐藏webview和按钮
            case 1:

                // 设置为不显示界面
                webView.setVisibility(View.GONE);

                // 阻止显示按钮
                closeButton.setVisibility(View.GONE);

                // After this case neither view is visible, so only the root layout's background
                // shows.
                break;

            // 显示完成按钮
            case 2:

                // 阻止显示webview
                webView.setVisibility(View.GONE);

                // 显示按钮
                closeButton.setVisibility(View.VISIBLE);

                // Code 2 is the only branch that makes the close button visible.
                break;

            // Any other code is ignored.
            default:
                break;
        }
    }


    /**
     * 重写Activity-对返回键监听
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * 重载Activity-onActivityResult回调数据
     *
     * @param requestCode 请求初始码
     * @param resultCode  结果返回码
     * @param data        传递过来的data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // 父级方法执行
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 重写Activity-Pause方法
     */
    @Override
    public void onPause() {

        // 父级pause方法执行
        super.onPause();

        // 标记已暂停
        paused = true;
    }


    /**
     * 重写Activity-Resume方法
     */
    @Override
    public void onResume() {

        // 父级resume方法执行
        super.onResume();

        // 如果页面跌落
        if (paused) {

            // 如果存在h5链接
            if (isH5 != null) {

            } else {

                // Reached only after an earlier onPause when isH5 is null; httpRequestUrl is set
                // only if the activity had extras.
                if (httpRequestUrl != null) {

                }
            }
        }
    }
}
