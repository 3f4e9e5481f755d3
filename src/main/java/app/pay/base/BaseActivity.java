/*
 * Abstract base for the payment screens: on creation it removes the title bar, stores the activity
 * in the public context field for subclasses, and locks the screen to portrait.
 */
package app.pay.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

/**
 * Java基础抽象Activity类
 *
 */
public abstract class BaseActivity extends Activity {

    /**
     * Holds this activity once onCreate has run and is null before that, so subclasses may use it
     * only after calling super.onCreate.
     */
    public Context context;


    /**
     * 重写Actvity-onCreate方法
     *
     * @param savedInstanceState 界面状态
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 删除头部样式
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 初始化Context
        this.context = this;

        // 设置竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
