/*
 * Queues page script calls per WebView while its page loads and runs them in order once it has
 * loaded. A view counts as loaded from its start call until the next stop. While loaded, calls run
 * at once; otherwise they wait in that view's list. Both maps hold views weakly.
 */
package com.zalredex.android.platform.util;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 페이지 함수 호출 대기열. 페이지를 읽는 동안의 호출은 모아 두었다가 읽기가 끝나면 순서대로 실행한다.
 * BzWebViewClient 가 페이지 시작마다 stop(), 끝날 때마다 start(view) 를 부른다.
 */
public class BzJavascriptPool {

	private static BzJavascriptPool mInstance = null;

	/**
	 * Weak keys so the pool does not keep a discarded WebView, or its waiting scripts, in memory.
	 */
	private final Map<WebView, List<String>> mWaiting = new WeakHashMap<WebView, List<String>>();
	private final Set<WebView> mLoaded = Collections.newSetFromMap(new WeakHashMap<WebView, Boolean>());

	public static synchronized BzJavascriptPool getInstance() {
		if (mInstance == null) mInstance = new BzJavascriptPool();
		return mInstance;
	}

	public synchronized void add(WebView view, String script) {
		if (mLoaded.contains(view)) {
			// A loaded view runs the script at once: add(v, "f(1)") loads "javascript:f(1)".
			view.loadUrl("javascript:" + script);
			return;
		}
		List<String> scripts = mWaiting.get(view);
		if (scripts == null) {
			scripts = new ArrayList<String>();
			mWaiting.put(view, scripts);
		}
		scripts.add(script);
	}

	public synchronized void start(WebView view) {
		mLoaded.add(view);
		// Removing the list means each queued script runs exactly once.
		List<String> scripts = mWaiting.remove(view);
		if (scripts == null) return;
		for (String script : scripts) {
			view.loadUrl("javascript:" + script);
		}
	}

	public synchronized void stop() {
		// Clears every view, not only the one starting a page, so all views queue until their next
		// start call.
		mLoaded.clear();
	}
}
