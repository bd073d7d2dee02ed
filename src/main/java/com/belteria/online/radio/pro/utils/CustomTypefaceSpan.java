/*
 * Applies a chosen Typeface to text both when drawing and when measuring, and fakes bold or italic
 * that the earlier paint style had but the new typeface lacks.
 */
package com.belteria.online.radio.pro.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface typeface;

	public CustomTypefaceSpan(String family, Typeface typeface) {
		super( family );
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint drawState) {
		applyTypeface( drawState, this.typeface );
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyTypeface( paint, this.typeface );
	}

	/**
	 * Example: old style BOLD_ITALIC (3) with a BOLD typeface gives fake = 3 & ~1 = 2, so only
	 * italic is faked with a -0.25 skew; a null old typeface fakes nothing.
	 */
	private static void applyTypeface(Paint paint, Typeface tf) {
		Typeface old = paint.getTypeface();
		int oldStyle = old == null ? 0 : old.getStyle();

		int fake = oldStyle & ~tf.getStyle();
		if ( ( fake & Typeface.BOLD ) != 0 ) {
			paint.setFakeBoldText( true );
		}

		if ( ( fake & Typeface.ITALIC ) != 0 ) {
			paint.setTextSkewX( -0.25f );
		}

		paint.setTypeface( tf );
	}

}
