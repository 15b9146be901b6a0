/*
 * Shrinks a bitmap to fit a box while keeping its aspect ratio, and never enlarges it.
 */
package com.elvatix.stm;

import android.graphics.Bitmap;

public class BitmapUtils
{
	public static Bitmap resizeBitmap(Bitmap input,
									  int destWidth, int destHeight) {
		int srcWidth = input.getWidth();
		int srcHeight = input.getHeight();
		boolean needsResize = false;
		float scale;
		if (srcWidth > destWidth || srcHeight > destHeight) {
			needsResize = true;
			// The side that overflows its bound the most sets the scale.
			if ((float) srcWidth / destWidth > (float) srcHeight / destHeight) {
				scale = (float) destWidth / (float) srcWidth;
				destHeight = (int) (srcHeight * scale);
			} else {
				scale = (float) destHeight / (float) srcHeight;
				destWidth = (int) (srcWidth * scale);
			}
		} else {
			destWidth = srcWidth;
			destHeight = srcHeight;
		}
		if (needsResize) {
			return Bitmap.createScaledBitmap(input,
					destWidth, destHeight, true);
		} else {
			// A bitmap that already fits comes back as the same instance.
			return input;
		}
	}
}
