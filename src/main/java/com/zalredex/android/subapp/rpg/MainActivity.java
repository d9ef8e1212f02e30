/*
 * Splash activity that fills the image view with the splash drawable and sets refClass to
 * RpgFirstActivity.
 */
package com.zalredex.android.subapp.rpg;

import android.os.Bundle;

import com.zalredex.android.platform.activity.BzSplashActivity;

/**
 * 스플래시 엑티비티입니다.
 *
 */
public class MainActivity extends BzSplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Assigned before super.onCreate, so the value is already set when the base onCreate runs.
    	mIsHideTabBar = false;
        super.onCreate(savedInstanceState);
    }
	
	@Override
	protected void setImageView(){
		mImageView.setImageDrawable(getResources().getDrawable(R.drawable.splash));
	}	
	
	@Override
	protected void setActivity(){		
		refClass = RpgFirstActivity.class;
	}
}
