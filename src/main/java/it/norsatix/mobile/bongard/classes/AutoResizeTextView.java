/*
 * Runs on every layout pass. The width left between the compound paddings goes to the resize step,
 * which measures the whole text on a copied paint and only ever lowers the size, then applies it
 * in pixels and reports it.
 */
package it.norsatix.mobile.bongard.classes;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, 1 px at a time, until it fits the width of its box, and tells
 * its OnTextResizeListener the old and the new size.
 */
public class AutoResizeTextView extends TextView {

	public interface OnTextResizeListener {
		public void onTextResize(TextView textView, float oldSize, float newSize);
	}

	private OnTextResizeListener mTextResizeListener;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnTextResizeListener listener) {
		mTextResizeListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
	}

	private void resizeText(int width) {
		String text = getText().toString();
		if (width <= 0 || text.isEmpty()) {
			return;
		}
		float oldSize = getTextSize();
		float newSize = oldSize;
		// A copy, so the view's own paint keeps its size until setTextSize applies the result; a
		// text that never fits stops once the size is 1 px or below.
		TextPaint paint = new TextPaint(getPaint());
		while (newSize > 1 && paint.measureText(text) > width) {
			newSize--;
			paint.setTextSize(newSize);
		}
		if (newSize != oldSize) {
			// Setting the size lays the view out again; that pass finds the text fitting and
			// leaves the size as it is.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
			if (mTextResizeListener != null) {
				mTextResizeListener.onTextResize(this, oldSize, newSize);
			}
		}
	}
}
