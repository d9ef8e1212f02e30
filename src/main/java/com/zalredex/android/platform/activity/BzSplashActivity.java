/*
 * Splash screen that shows an image set by the subclass and, after two seconds, starts the class
 * in refClass for a result. It passes on next_url and tabbar, taken from the intent extra or, for
 * ACTION_VIEW launches, from the URI's query parameters. The splash finishes as soon as any result
 * comes back, so closing the started screen also closes the splash, and back is ignored while it
 * waits.
 */
package com.zalredex.android.platform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zalredex.android.platform.R;

public abstract class BzSplashActivity extends Activity {

    protected String mURL = null;
    private String mTabBar = null;
    protected boolean mIsHideTabBar = false;

    protected Context mContext;
    protected ImageView mImageView;

    protected static Handler mHandler;
    /**
     * Static, and read only when the delayed message fires, so setActivity runs well before it is
     * used.
     */
    protected static Class<? extends Activity> refClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        mImageView = (ImageView) findViewById(R.id.splashImage);
        setImageView();
        setActivity();
        mContext = this;
        mURL = getIntent().getStringExtra("next_url");
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            try {
                // Query parameters replace the extra. Opaque URIs throw
                // UnsupportedOperationException, which clears both values.
                mURL = uri.getQueryParameter("next_url");
                mTabBar = uri.getQueryParameter("tabbar");
            } catch (UnsupportedOperationException e) {
                mURL = null;
                mTabBar = null;
            }
        }

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isDestroyed()) return; // a splash destroyed (rotated or closed) within its 2 s starts nothing
                Intent intent = new Intent(mContext, refClass);
                if (mURL != null) {
                    intent.putExtra("next_url", mURL);
                    getIntent().removeExtra("next_url");
                }
                if (mTabBar != null) {
                    intent.putExtra("tabbar", mTabBar);
                }
                // Written last, so "hide" overrides any tabbar taken from the URI.
                if(mIsHideTabBar){
                    intent.putExtra("tabbar","hide");
                }
                startActivityForResult(intent, 1);
            }
        };
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void onBackPressed() {};

    abstract protected void setImageView();

    abstract protected void setActivity();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, cancel included, ends the splash, so leaving the started screen never
        // returns here.
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    } 
}
