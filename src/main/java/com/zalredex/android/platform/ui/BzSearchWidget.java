/*
 * A search bar that inflates its layout into itself, starts hidden, and slides in and out on
 * request. Text submitted by the editor action or the search button goes through searchTo, which
 * closes the soft keyboard and then hands the text to the registered OnSearchListener, if there is
 * one. A Back key-up inside the form hides the bar instead of submitting. showSearchBar and
 * hideSearchBar both clear the text first. The keyboard opens only when the slide-in animation
 * ends, while hiding closes it at once and sets the view GONE only when the slide-out ends.
 */
package com.zalredex.android.platform.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalredex.android.platform.R;

public class BzSearchWidget extends LinearLayout {

	/**
	 * Receives the raw form text on each submission; nothing trims or checks it, so it can be
	 * empty.
	 */
	public interface OnSearchListener {
		public void onQuery(String keyword);
	}

	protected InputMethodManager mKeyboard = null;
	protected BzSearchForm mSearchForm = null;
	protected OnSearchListener mListener = null;

	public BzSearchWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflation must come first, because the findViewById lookups below only find the form and
		// buttons once the layout is attached to this view.
		View.inflate(context, R.layout.search_bar, this);
		mKeyboard = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		mSearchForm = (BzSearchForm) findViewById(R.id.search_form);
		mSearchForm.setText("");
		// Returns true only for a Back key-up, which consumes that event and hides the bar. All
		// other keys return false and keep their normal handling.
		mSearchForm.setOnIMEListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isProcessed = true;
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					hideSearchBar();
				} else {
					isProcessed = false;
				}
				return isProcessed;
			}
		});
		mSearchForm
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(final TextView v,
							final int actionId, final KeyEvent event) {
						// Any editor action submits the current text, whatever its actionId. A
						// hardware Enter comes as key-down and key-up: only the key-up submits.
						if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) return true;
						searchTo(mSearchForm.getText().toString());
						return true;
					}
				});

		// 모두 지우기 버튼
		ImageButton clearButton = (ImageButton) findViewById(R.id.search_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchForm.setText("");
			}
		});

		// 검색 버튼
		ImageButton searchButton = (ImageButton) findViewById(R.id.search_btn_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchTo(mSearchForm.getText().toString());
			}
		});

		// The bar starts hidden, so isShowing is false until showSearchBar runs.
		setVisibility(View.GONE);
	}

	public void setOnSearchListener(final OnSearchListener listener) {
		mListener = listener;
	}

	protected void searchTo(final String keyword) {
		// The keyboard is closed before the listener is called, whether or not a listener is set.
		mKeyboard.hideSoftInputFromWindow(mSearchForm.getApplicationWindowToken(), 0);
		if (mListener != null) {
			mListener.onQuery(keyword);
		}
	}

	public boolean isShowing() {
		// This is true from the moment showSearchBar sets VISIBLE. During a slide-out it stays
		// true until the animation ends, so a toggle in that window calls hideSearchBar again
		// rather than showing.
		return getVisibility() == View.VISIBLE;
	}

	public void showSearchBar() {
		mSearchForm.setText("");

		final Animation animation = AnimationUtils.loadAnimation(
				getContext(), R.anim.slidein);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs after the slide-in ends: the form is selected, takes focus, and the
				// keyboard is toggled open with SHOW_FORCED.
				mSearchForm.setSelected(true);
				mSearchForm.requestFocus();
				mKeyboard.toggleSoftInputFromWindow(
						mSearchForm.getApplicationWindowToken(),
						InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		startAnimation(animation);
		// Visibility is set right after the animation starts, so isShowing is already true during
		// the slide-in.
		setVisibility(View.VISIBLE);
	}

	public void hideSearchBar() {
		mSearchForm.setText("");

		final Animation animation = AnimationUtils.loadAnimation(
				getContext(), R.anim.slideout);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Until this runs the view stays VISIBLE, so it still counts as showing during the
				// slide-out.
				setVisibility(View.GONE);
			}
		});
		startAnimation(animation);

		// The keyboard closes at once, without waiting for the slide-out to finish.
		mKeyboard.hideSoftInputFromWindow(mSearchForm.getApplicationWindowToken(), 0);
	}

	public void toggleSearchBar() {
		if (isShowing()) {
			hideSearchBar();
		} else {
			showSearchBar();
		}
	}
}
