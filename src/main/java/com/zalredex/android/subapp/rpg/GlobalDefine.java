package com.zalredex.android.subapp.rpg;

import com.zalredex.android.platform.BzGlobalDefine;

/**
 * 서비스를 정의하는 클래스
 *
 */
public class GlobalDefine extends BzGlobalDefine {
	
	public static String SERVICE_SEARCH_URL = null;
	public static final String CONFIG_PUSH_KEY = "PUSH_REG_ID";
	public static boolean isTStore = false;
	
	public GlobalDefine(){
		super();
		initialize();
		// Built after initialize() because it reads service_base_url. Every new GlobalDefine
		// rewrites this static field.
		SERVICE_SEARCH_URL = service_base_url + "/search?title=검색결과&type=name&left=hide&right=home&flag=location";
		SERVICE_XMLRPC_URL = service_base_url + "/xmlrpc";
	}
	
	/**
	 * 여기서 서비스 정보를 수정하면 된다.
	 */
	protected void initialize() {
		service = "game";
		
		//서비스 기본 URL을 설정
		service_base_url = "http://mobile.example";
		// Home URL follows the base URL, so changing service_base_url above changes both.
		service_home_url = service_base_url;
	}

	/**
	 * 서비스 타이틀을 얻는다.
	 */
	@Override
	public String getServiceName() {
		return service;
	}

	/**
	 * 서비스 주소 BaseURL 을 얻는다.
	 */
	@Override
	public String getServiceBaseURL() {
		return service_base_url;
	}

	/**
	 * 서비스 메인 URL을 얻는다.
	 */
	@Override
	public String getServiceHomeURL(){
		return service_home_url;
	}

	/**
	 * Server search URL
	 */
	@Override
	public String getServiceSearchURL() {
		return SERVICE_SEARCH_URL;
	}
	
}
