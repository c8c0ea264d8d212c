/*
 * Feeds GridItems to a grid view: ArrayAdapter holds the list and hands getView each position, and
 * getView fills one cell with that item's icon and text.
 */
package com.dorlatec.MiriCardVault;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each GridItem of the home grid in the given layout: its icon above its name.
 */
public class ImageAdapter extends ArrayAdapter<GridItem> {

	private final int layoutResourceId;

	public ImageAdapter(Context context, int layoutResourceId, ArrayList<GridItem> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled cell arrives in convertView; only when there is none is a new one inflated,
		// with attachToRoot false so that the grid attaches it itself.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}
		GridItem item = getItem(position);
		((ImageView) row.findViewById(R.id.item_image)).setImageBitmap(item.getIcon());
		((TextView) row.findViewById(R.id.item_text)).setText(item.getText());
		return row;
	}
}
