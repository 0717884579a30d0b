/*
 * Draws strings of digit glyphs cut from one horizontal strip bitmap. The constructor slices the
 * strip into one bitmap per entry of glyphWidths. measureText and drawText map each character to a
 * glyph index with Character.getNumericValue and scale it by textHeight divided by the strip
 * height. Both advance by the same truncated scaled width plus spacing, so centred text matches
 * its measured width.
 */
package com.belririo.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class FontDrawer {

	Bitmap[] glyphBitmaps;
	int glyphHeight;
	int[] glyphWidths;
	float scale;
	int spacing;
	Paint paint;
	Matrix matrix = new Matrix();

	public FontDrawer(Bitmap glyphsBitmap, int[] glyphWidths, int textHeight,
			int spacing) {

		this.glyphHeight = glyphsBitmap.getHeight();
		this.glyphWidths = glyphWidths;
		scale = (float) textHeight / glyphHeight;
		this.spacing = spacing;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		splitGlyphs(glyphsBitmap, glyphWidths);

	}

	private void splitGlyphs(Bitmap glyphsBitmap, int[] glyphWidths) {

		int offset = 0;
		int density = glyphsBitmap.getDensity();
		int length = glyphWidths.length;

		glyphBitmaps = new Bitmap[length];

		for (int i = 0; i < length; i++) {

			glyphBitmaps[i] = Bitmap.createBitmap(glyphWidths[i], glyphHeight,
					glyphsBitmap.getConfig());
			glyphBitmaps[i].setDensity(density);
			// Drawing the whole strip shifted left by offset leaves only glyph i's slice inside
			// the new bitmap: with widths 10 and 12, glyph 1 receives strip columns 10 to 21.
			new Canvas(glyphBitmaps[i]).drawBitmap(glyphsBitmap, -offset, 0,
					paint);
			offset += glyphWidths[i];

		}

	}

	public int measureText(String text) {

		int length = text.length();
		int width = 0;

		for (int i = 0; i < length; i++) {
			width += (int) (glyphWidths[Character.getNumericValue(text
					.charAt(i))] * scale) + spacing;

		}
		return width;

	}

	public void drawText(Canvas canvas, String text, int x, int y,
			Paint.Align align) {

		// Any other alignment treats x as the left edge.
		if (align == Paint.Align.CENTER)
			x = x - (measureText(text) / 2);

		int length = text.length();

		for (int i = 0; i < length; i++) {

			int d = Character.getNumericValue(text.charAt(i));
			int gw = (int) (glyphWidths[d] * scale);
			int gh = (int) (glyphHeight * scale);

			matrix.reset();
			// Scaling about the glyph centre and then shifting back by half the shrinkage puts the
			// top-left corner near (x, y). For width 30 at scale 0.5 the left edge lands at 7.5,
			// and subtracting (30 - 15) / 2 = 7 moves it to within a pixel of x.
			matrix.postScale(scale, scale, glyphWidths[d] >> 1,
					glyphHeight >> 1);
			matrix.postTranslate(x - (glyphWidths[d] - gw) / 2, y
					- (glyphHeight - gh) / 2);

			canvas.drawBitmap(glyphBitmaps[d], matrix, paint);

			x += gw + spacing;

		}

	}

}
