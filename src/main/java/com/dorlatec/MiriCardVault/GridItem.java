package com.dorlatec.MiriCardVault;

import android.graphics.Bitmap;

/**
 * One entry of the home grid: its name and icon.
 */
public class GridItem {

	private final String text;
	private final Bitmap icon;

	public GridItem(String text, Bitmap icon) {
		this.text = text;
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	public Bitmap getIcon() {
		return icon;
	}
}
