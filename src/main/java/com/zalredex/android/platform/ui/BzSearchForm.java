/*
 * Text field that passes keys arriving before the input method handles them, such as back while
 * the keyboard is open, to a listener that may consume them.
 */
package com.zalredex.android.platform.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 검색어 입력창. 소프트 키보드보다 먼저 받은 키 (onKeyPreIme) 를 setOnIMEListener 의 리스너에 넘긴다.
 */
public class BzSearchForm extends EditText {

	protected OnKeyListener mIMEListener = null;

	public BzSearchForm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnIMEListener(OnKeyListener listener) {
		mIMEListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// A listener returning true consumes the key; false lets the normal handling go on.
		if (mIMEListener != null && mIMEListener.onKey(this, keyCode, event)) {
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
