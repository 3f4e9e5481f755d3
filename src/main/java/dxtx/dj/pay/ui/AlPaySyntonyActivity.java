/*
 * Activity for the payment channel's synchronous callback. It builds a full-screen dark layout,
 * and when the intent carries extras it parses the "Data" JSON, shows a progress dialog and calls
 * HeepayPlugin.pay with the handler's context. onStop dismisses the dialog and the back key is
 * ignored. onActivityResult reads the response code and message when resultCode is 0x1020, and
 * onDestroy drops references and requests garbage collection.
 */
package dxtx.dj.pay.ui;

import static dxtx.dj.pay.pay_util.enums.LanguageHint.CHINA.DialogHint_OrderMsg1;
import static dxtx.dj.pay.pay_util.enums.LanguageHint.CHINA.DialogHint_Title;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.heepay.plugin.api.HeepayPlugin;

import com.google.gson.Gson;

import app.pay.base.BaseActivity;
import app.pay.bean.PayDetailBean;
import app.context.PayHandler;
import app.util3.DialogHelper;

/**
 * 支付宝通道 同步回调 Activity
 *
 */
public class AlPaySyntonyActivity extends BaseActivity {

    /**
     * Created only when extras exist, so it can be null in onStop, which checks it first.
     */
    public Dialog dialog;
    public Bundle extras;
    /**
     * Stays null when the intent has no extras; onDestroy checks this before touching its helper.
     */
    public PayHandler payHandler;
    /**
     * Always created in onCreate, whether or not extras are present.
     */
    public DialogHelper dialogHelper;
    public RelativeLayout rootLayout;
    public LayoutParams layoutParams;
    /**
     * Parsed from the "Data" extra; because the bean has no fields, no JSON values are kept on it.
     */
    public PayDetailBean payDetail;


    /**
     * 重写Actvity - onCreate方法
     *
     * @param savedInstanceState 界面状态
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 初始化父级
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 初始化RelativeLayout
        rootLayout = new RelativeLayout(context);

        // 初始化LayoutParams
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // 参数加入加入内容
        addContentView(rootLayout, layoutParams);

        // 设置背景色
        rootLayout.setBackgroundColor(Color.parseColor("#333333"));

        // 接收参数
        extras = getIntent().getExtras();

        // 初始化dialogHelper
        this.dialogHelper = new DialogHelper(context);

        // 匹配
        if (extras != null) {

            // If "Data" is missing, getString returns null and Gson returns null for a null
            // string, so payDetail stays null.
            this.payDetail = new Gson().fromJson(extras.getString("Data"), PayDetailBean.class);
            // 显示dialogProgress
            dialog = dialogHelper.showProgressDialog(DialogHint_Title.getErrorMsg(),
                    DialogHint_OrderMsg1.getErrorMsg());

            // 初始化支付handler
            payHandler = new PayHandler(context);

            // 调起支付插件
            HeepayPlugin.pay((Activity) payHandler.helper.context, null);
        }
    }


    /**
     * 释放当前Activity引用并请求垃圾回收
     */
    @Override
    public void onDestroy() {

        // 父级回收
        super.onDestroy();

        // 释放payHandler持有的引用
        if (payHandler != null) {
            // Each garbage collection request is wrapped so that any exception it throws is
            // swallowed and destruction continues.
            try {
                System.gc();
            } catch (Exception e) {
            }
            // Collects the handler's helper reference so that the loop below can null each slot
            // before the second collection request.
            Object[] handlerRefs = {payHandler.helper};
            try {
                for (int index = 0; index < handlerRefs.length; index++) {
                    handlerRefs[index] = null;
                }
                System.gc();
            } catch (Exception e) {
            }
        }

        // 释放界面对象引用
        Object[] refs = {null, extras, dialogHelper, dialog, payDetail, payHandler, layoutParams, rootLayout};
        // Same pattern for the view-level objects: null each array slot, then request collection,
        // ignoring any exception.
        try {
            for (int index = 0; index < refs.length; index++) {
                refs[index] = null;
            }
            System.gc();
        } catch (Exception e) {
        }
    }


    /**
     * 在界面停止的时候
     */
    @Override
    public void onStop() {

        // 界面存活和能到达的时候
        if (dialog != null && dialogHelper != null) {

            // 关闭提示框
            dialog.dismiss();
        }

        // 父级方法执行
        super.onStop();
    }


    /**
     * 重写Activity-对返回键监听
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * 页面回调方法
     *
     * @param requestCode 请求初始码
     * @param resultCode  结果返回码
     * @param data        传递过来的data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent runs first; the branch below then handles only the result code 0x1020.
        super.onActivityResult(requestCode, resultCode, data);
        // 支付页面返回处理
        if (resultCode == 0x1020) {
            //处理返回信息
            Bundle result = data.getExtras();
            // The plugin result is read from the extras under the keys "respCode" and
            // "respMessage".
            String result_code = result.getString("respCode");
            String result_msg = result.getString("respMessage");

            TextUtils.isEmpty(result_code);
            TextUtils.isEmpty(result_msg);
        }

    }
}
