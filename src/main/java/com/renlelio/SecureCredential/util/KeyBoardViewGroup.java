/*
 * A GridLayout fixed at three columns, so the keypad buttons fill rows of three in layout order.
 */
package com.renlelio.SecureCredential.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

/**
 * The PIN keypad: a 3-column grid whose direct children are the key Buttons, laid out by the
 * pin, setpin and modpin layouts. GridLayout lets those Buttons omit layout_width/height.
 */
public class KeyBoardViewGroup extends GridLayout {

	public KeyBoardViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This runs after super() has read attrs, so it overrides any columnCount given in the
		// layout XML.
		setColumnCount(3);
	}
}
