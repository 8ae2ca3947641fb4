package com.intel.engine.cv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Draws faces as the stand-in library sees them: a skin-coloured ellipse on white, with dark
 * round eyes (or a flat line for a closed one) and a dark U-shaped or straight mouth.
 */
class Drawing
{
	static final int SKIN = Color.rgb(224, 172, 140);
	static final int DARK = Color.rgb(40, 30, 30);

	static Bitmap canvas(int width, int height)
	{
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		return b;
	}

	/**
	 * Draws a face filling the box, with its eyes eyeGap percent of its width from the centre.
	 * @return the box, which is the face's bounding box
	 */
	static Rect face(Bitmap b, Rect box, int eyeGap, boolean leftEyeClosed, boolean smiling)
	{
		// Eyes sit 35% down the box with a radius of a tenth of its width: a box of 80 by 100 at
		// top 10 gives eyeY 45 and r 8.
		int w = box.width(), h = box.height(), eyeY = box.top + h * 35 / 100, r = w / 10;
		for (int y = box.top; y < box.bottom; y++)
			for (int x = box.left; x < box.right; x++)
			{
				// Pixel centres are scaled to -1..1 on both axes, so the ellipse just touches the
				// box edges.
				double dx = (x - box.left + 0.5) * 2 / w - 1, dy = (y - box.top + 0.5) * 2 / h - 1;
				if (dx * dx + dy * dy <= 1) b.setPixel(x, y, SKIN);
			}
		for (int side = -1; side <= 1; side += 2)
		{
			// With eyeGap 25 and width 80, the eyes are 20 pixels either side of the centre.
			int eyeX = box.centerX() + side * w * eyeGap / 100;
			for (int y = eyeY - r; y <= eyeY + r; y++)
				for (int x = eyeX - r; x <= eyeX + r; x++)
					if (side < 0 && leftEyeClosed ? y == eyeY : (x - eyeX) * (x - eyeX) + (y - eyeY) * (y - eyeY) <= r * r)
						b.setPixel(x, y, DARK);
		}
		int mouthY = box.top + h * 72 / 100, half = w / 5, depth = smiling ? h / 10 : 0;
		for (int x = -half; x <= half; x++)
		{
			// y grows downwards, so subtracting lifts the ends by depth: a U for a smile and a
			// straight line when depth is 0.
			int y = mouthY - depth * x * x / (half * half);
			b.setPixel(box.centerX() + x, y, DARK);
			b.setPixel(box.centerX() + x, y + 1, DARK);
		}
		return box;
	}
}
