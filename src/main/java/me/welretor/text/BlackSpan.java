package me.welretor.text;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Draws the plain (not clickable) parts of an activity feed line in black, next to the coloured
 * link spans.
 */
public class BlackSpan extends CharacterStyle {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.BLACK);
	}
}
