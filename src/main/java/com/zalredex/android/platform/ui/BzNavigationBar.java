/*
 * Top bar that rebuilds its content from one of two layouts on each setup call. The navigation
 * layout has a title, an optional right button and a region button; the popup layout has a close
 * button. Both layouts must contain textTitle and region_button, which setup fills after clearing
 * the previous views. Clicks go to the listener from setNavigationListener, read at click time:
 * the right button reports its type string and the close button reports back.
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
 * 상단 네비게이션 바. setupNavibar 는 제목, 오른쪽 버튼, 지역 버튼을, setupPopup 은 닫기 버튼이 있는
 * 팝업 바를 보여준다. 다시 부르면 앞의 설정을 바꾼다.
 */
public class BzNavigationBar extends FrameLayout {

	public interface OnNavigationClick {
		public void onButton(String type);
		public void onBackButton();
	}

	protected OnNavigationClick mListener = null;

	public BzNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNavigationListener(OnNavigationClick listener) {
		mListener = listener;
	}

	/**
	 * btn names the right button's type; null or an unknown type hides the button.
	 */
	public void setupNavibar(String title, final String btn, boolean region) {
		setup(R.layout.navigation_bar, title, region);

		ImageButton button = (ImageButton) findViewById(R.id.nav_btn);
		int image = getButtonImage(btn);
		if (image == 0) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setImageResource(image);
		// The type is kept as content description, so it can be read back later; AppStart prints
		// it.
		button.setContentDescription(btn);
		button.setVisibility(View.VISIBLE);
		// The click reports the type given here, e.g. "my", to onButton.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) mListener.onButton(btn);
			}
		});
	}

	public void setupPopup(String title, boolean region) {
		setup(R.layout.popup_nav_bar, title, region);

		findViewById(R.id.nav_btn_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) mListener.onBackButton();
			}
		});
	}

	/**
	 * 오른쪽 위 배지의 숫자. 비어 있으면 숨긴다.
	 */
	public void setRightButtonBadge(String badgeNumber) {
		// Looks the badge up in whatever layout the last setup inflated, so call it after that
		// setup; a later setup rebuilds the views and the badge starts over.
		TextView badge = (TextView) findViewById(R.id.nav_badge);
		if (badgeNumber == null || badgeNumber.length() == 0) {
			badge.setVisibility(View.GONE);
		} else {
			badge.setText(badgeNumber);
			badge.setVisibility(View.VISIBLE);
		}
	}

	private void setup(int layout, String title, boolean region) {
		// Clearing first leaves one layout's views only, so ids such as textTitle resolve to the
		// new layout.
		removeAllViews();
		View.inflate(getContext(), layout, this);
		((TextView) findViewById(R.id.textTitle)).setText(title);
		findViewById(R.id.region_button).setVisibility(region ? View.VISIBLE : View.GONE);
	}

	/**
	 * BzAbstractActivity.navigationButtonClick 의 버튼 종류마다 이미지, 없는 종류는 0
	 */
	private static int getButtonImage(String type) {
		if (type == null) return 0;
		if (type.equals("setting")) return R.drawable.navigation_btn_setting;
		if (type.equals("review")) return R.drawable.navigation_btn_review;
		if (type.equals("photo")) return R.drawable.navigation_btn_photo;
		if (type.equals("help")) return R.drawable.navigation_btn_help;
		// "ok" and "upload" share one image but the click still reports the type that was given.
		if (type.equals("ok") || type.equals("upload")) return R.drawable.navigation_btn_ok;
		if (type.equals("my")) return R.drawable.navigation_btn_my;
		if (type.equals("map")) return R.drawable.navigation_btn_map;
		if (type.equals("home")) return R.drawable.navigation_btn_home;
		return 0;
	}
}
