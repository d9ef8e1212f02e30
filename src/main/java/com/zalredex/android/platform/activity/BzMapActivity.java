package com.zalredex.android.platform.activity;

import android.app.Activity;

/**
 * 지도 화면의 기본 클래스 (getMapActivityClass 의 타입). 이 앱에는 지도 화면이 없다.
 */
public abstract class BzMapActivity extends Activity {
}
