/*
 * Base activity that registers each new instance with the application singleton when constructed
 * and gives subclasses a shared HTTP client, whose timeout is set to 20000 in onCreate.
 */
package com.callezo.exam.activity.base;

import android.app.Activity;
import android.os.Bundle;

import net.tsz.afinal.FinalHttp;

/**
 * 基础activity类
 * 提供网络通讯类
 */
public class BCActivity extends Activity {
    /* 网络通信类 */
    protected FinalHttp http = new FinalHttp();

    /*
     * 初始化，并把activity存到Application类中，方便在其他地方调用
     */
    public BCActivity() {
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        http.configTimeout(20000);

    }

}
