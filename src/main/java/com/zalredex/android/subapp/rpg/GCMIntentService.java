/*
 * Adapts the platform push receiver to this app: it takes the service name and base URL from a new
 * GlobalDefine and names MainActivity as the push service activity.
 */
package com.zalredex.android.subapp.rpg;

import com.zalredex.android.platform.activity.BzSplashActivity;
import com.zalredex.android.platform.network.BzGCMReceiver;

/**
 * 푸쉬 관련 기능은 해당 클래스에서 처리
 */
public class GCMIntentService extends BzGCMReceiver{

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	
	@Override
    protected String getServiceName(){
    	// Each call builds a new GlobalDefine, whose constructor runs initialize to set these
    	// values.
    	GlobalDefine prop = new GlobalDefine();
    	return prop.getServiceName();
    }
    
    @Override
    protected String getServiceBaseUrl(){
    	GlobalDefine prop = new GlobalDefine();
    	return prop.getServiceBaseURL();
    }

	@Override
	protected Class<? extends BzSplashActivity> getPushServiceActivity() {
		return MainActivity.class;
	}
}
