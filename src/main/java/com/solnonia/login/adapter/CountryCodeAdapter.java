/*
 * Adapter base that holds one flat list in which headers and country rows are interleaved in
 * insertion order. Header positions are tracked separately so the list view can tell the two view
 * types apart. Subclasses supply getView, and ViewHolder provides two text view slots.
 */
package com.solnonia.login.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * List of country rows ("short code;name;dial code") and section headers; the screen that uses it
 * builds the row views.
 */
public abstract class CountryCodeAdapter extends BaseAdapter {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;

	protected final Context mContext;
	protected final List<String> mData = new ArrayList<String>();
	/**
	 * Holds the mData indexes of header rows; the TreeSet keeps them unique and sorted.
	 */
	private final TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

	public CountryCodeAdapter(Context context) {
		mContext = context;
	}

	public void addItem(final String item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	public void addSectionHeaderItem(final String item) {
		mData.add(item);
		// The header's index is its position right after the add. For example, the third item
		// added is recorded as 2.
		sectionHeader.add(mData.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Any position not in the header set is a country row.
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values that getItemViewType returns, which here are 0
		// and 1.
		return 2;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView leftTextView;
		public TextView rightTextView;
	}
}
