/*
 * Adds nothing to LinearLayout; the constructor taking an AttributeSet lets XML layouts inflate
 * it.
 */
package com.zalredex.android.platform.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 대화 입력줄 (tabbar=talk). 입력창 talk_edit 과 보내기 버튼 (onClickSend) 은 main 레이아웃에 있다.
 */
public class BzChattingInput extends LinearLayout {

	public BzChattingInput(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
