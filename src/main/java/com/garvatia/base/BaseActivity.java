package com.garvatia.base;

import android.app.Activity;

/**
 * 扫描等界面的基类
 */
public class BaseActivity extends Activity {
}
