/*
 * Bottom bar holding both a five-button tab row and a four-button action row, inflated together in
 * the constructor, with one row shown at a time. Every button reports to one listener, which each
 * setup call replaces. Tab buttons go to onTabButtonClick and action buttons to
 * onActionButtonClick. The clicked view is passed on, so the listener tells buttons apart by their
 * id. The tab badge is set separately.
 */
package com.zalredex.android.platform.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalredex.android.platform.R;

/**
 * 하단 바. 탭 바 (btn_tab_01..05) 와 액션 바 (action_btn_tab_01..04) 를 처음부터 모두 갖고,
 * setupTabBar / setupActionBar 가 그 중 하나를 보여준다.
 */
public class BzBottomBar extends FrameLayout {

	public interface OnBottomBarClick {
		public void onTabButtonClick(View v);
		public void onActionButtonClick(View v);
	}

	/**
	 * A tab's index in this array is the tabIndex used by setupTabBar and selectTabIndex.
	 */
	private static final int[] TAB_BUTTONS = { R.id.btn_tab_01, R.id.btn_tab_02, R.id.btn_tab_03, R.id.btn_tab_04, R.id.btn_tab_05 };
	private static final int[] ACTION_BUTTONS = { R.id.action_btn_tab_01, R.id.action_btn_tab_02, R.id.action_btn_tab_03, R.id.action_btn_tab_04 };

	protected OnBottomBarClick mListener = null;

	public BzBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both layouts become children of this frame; their ids must differ, since findViewById
		// returns the first match.
		View.inflate(context, R.layout.bottom_tab_bar, this);
		View.inflate(context, R.layout.bottom_action_bar, this);
		// The listeners read mListener at click time, so clicks before any setup do nothing and a
		// later setup takes effect without registering again.
		View.OnClickListener tabClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) mListener.onTabButtonClick(v);
			}
		};
		View.OnClickListener actionClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) mListener.onActionButtonClick(v);
			}
		};
		for (int id : TAB_BUTTONS) findViewById(id).setOnClickListener(tabClick);
		for (int id : ACTION_BUTTONS) findViewById(id).setOnClickListener(actionClick);
	}

	/**
	 * 탭 바를 보여준다. images 는 탭 다섯 개의 이미지, tabIndex 는 선택된 탭 (0부터, -1 이면 없음).
	 */
	public void setupTabBar(OnBottomBarClick listener, int tabIndex, int[] images) {
		mListener = listener;
		// images needs at least five entries; a tabIndex outside 0..4, such as -1, leaves every
		// tab unselected.
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			ImageButton button = (ImageButton) findViewById(TAB_BUTTONS[i]);
			button.setImageResource(images[i]);
			button.setSelected(i == tabIndex);
		}
		findViewById(R.id.tab_bar).setVisibility(View.VISIBLE);
		// GONE rather than INVISIBLE keeps the hidden row out of layout entirely.
		findViewById(R.id.action_tab_bar).setVisibility(View.GONE);
	}

	public void setupActionBar(OnBottomBarClick listener) {
		mListener = listener;
		findViewById(R.id.tab_bar).setVisibility(View.GONE);
		findViewById(R.id.action_tab_bar).setVisibility(View.VISIBLE);
	}

	public void selectTabIndex(int index, int image) {
		// Other tabs keep their selected state: after setupTabBar with tabIndex 1 then
		// selectTabIndex(3, …), tabs 2 and 4 both show as selected.
		ImageButton button = (ImageButton) findViewById(TAB_BUTTONS[index]);
		button.setImageResource(image);
		button.setSelected(true);
	}

	/**
	 * 탭 바 배지의 숫자. 0 이면 숨긴다.
	 */
	public void setBadge(int count) {
		TextView badge = (TextView) findViewById(R.id.badge01);
		// Zero and negative counts both hide the badge.
		if (count > 0) {
			badge.setText(String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}
}
