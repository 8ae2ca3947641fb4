/*
 * Checks that Image reports its bitmap's width and height, and that after recycle both read 0.
 */
package com.intel.engine.cv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageTest
{
	@Test
	public void imageReportsTheBitmapSizeUntilRecycled()
	{
		Image image = new Image(Drawing.canvas(40, 30));
		assertEquals(40, image.getWidth());
		assertEquals(30, image.getHeight());

		image.recycle();
		assertEquals(0, image.getWidth());
		assertEquals(0, image.getHeight());
	}
}
