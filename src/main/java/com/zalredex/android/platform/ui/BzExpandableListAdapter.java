/*
 * Feeds an expandable list from the region tables in BzGlobalDefine. Group i is REGION_GROUPS[i]
 * and its children are the row REGION_CHILDREN[i], so both tables must match in length and order.
 * Rows are plain text views built in code, with children indented further than groups.
 */
package com.zalredex.android.platform.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalredex.android.platform.BzGlobalDefine;

/**
 * 지역설정 목록: 시·도 (REGION_GROUPS) 아래 시·군·구 (REGION_CHILDREN).
 */
public class BzExpandableListAdapter extends BaseExpandableListAdapter {

	protected Context mContext;

	public BzExpandableListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getGroupCount() {
		return BzGlobalDefine.REGION_GROUPS.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws if REGION_CHILDREN has fewer rows than REGION_GROUPS has entries.
		return BzGlobalDefine.REGION_CHILDREN[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return BzGlobalDefine.REGION_GROUPS[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return BzGlobalDefine.REGION_CHILDREN[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group, so the first child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Padding is 48 px for groups and 64 px for children; setPadding takes raw pixels, not dp.
		return getTextView(convertView, (String) getGroup(groupPosition), 48);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return getTextView(convertView, (String) getChild(groupPosition, childPosition), 64);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private TextView getTextView(View convertView, String text, int leftPadding) {
		// The cast assumes recycled views come from this adapter and are TextViews.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(mContext);
			// Height is 96 px and text size 18 sp; only new views get these.
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 96));
			view.setTextSize(18);
			view.setGravity(android.view.Gravity.CENTER_VERTICAL);
		}
		// Set on every call because a recycled view may have been a group row before and now be a
		// child row, or the reverse.
		view.setPadding(leftPadding, 0, 0, 0);
		view.setText(text);
		return view;
	}
}
