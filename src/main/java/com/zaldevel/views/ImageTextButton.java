/*
 * Builds an image-over-text button in code: a vertical, centered, clickable LinearLayout whose
 * constructor adds an ImageView and then a TextView below it, filling both from the layout's
 * android attributes; setShowImage later swaps the image.
 */
package com.zaldevel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Image-over-text button of the layouts. Reads the layout's android:src (a resource) and
 * android:text (a literal or a string resource); setShowImage changes the image.
 */
public class ImageTextButton extends LinearLayout {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final ImageView imageView;
	private final TextView textView;

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);

		imageView = new ImageView(context);
		LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(imageView, imageParams);

		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(textView, textParams);

		if (attrs != null) {
			// A value of 0 means the attribute is absent or not a resource reference, so the image
			// is left empty.
			int src = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
			if (src != 0) {
				imageView.setImageResource(src);
			}
			// A string resource id wins; only when text is not a reference is its literal value
			// read, and a missing attribute leaves the text empty.
			int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
			if (textRes != 0) {
				textView.setText(context.getText(textRes));
			} else {
				String text = attrs.getAttributeValue(ANDROID_NS, "text");
				if (text != null) {
					textView.setText(text);
				}
			}
		}
	}

	/** Shows the drawable resId as the button's image. */
	public void setShowImage(int resId) {
		imageView.setImageResource(resId);
	}
}
