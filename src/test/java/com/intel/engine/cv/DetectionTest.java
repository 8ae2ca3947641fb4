/*
 * Draws synthetic faces into a bitmap, wraps it in an Image, and checks what FaceDetector finds
 * and what SmileDetector and BlinkDetector then write into the same Face objects. The face limit
 * set through setMaxFaces is static state that outlives a test, so it is put back in a finally
 * block.
 */
package com.intel.engine.cv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetectionTest
{
	@Test
	public void findsFacesLargestFirstUpToTheLimit()
	{
		Bitmap b = Drawing.canvas(200, 120);
		Rect small = Drawing.face(b, new Rect(120, 20, 170, 80), 25, false, false);
		Rect large = Drawing.face(b, new Rect(10, 10, 90, 110), 25, false, true);
		Image image = new Image(b);

		Face[] faces = FaceDetector.findFaces(image);
		assertEquals(2, faces.length);
		// The 80 by 100 face comes before the 50 by 60 one, although it was drawn second, so order
		// follows size, not drawing order.
		assertEquals(large, faces[0].faceArea);
		assertEquals(small, faces[1].faceArea);
		assertTrue(faces[1].isFaceDetectionProcessed());

		try
		{
			FaceDetector.setMaxFaces(1);
			faces = FaceDetector.findFaces(image);
			assertEquals(1, faces.length);
			assertEquals(large, faces[0].faceArea);
		}
		finally
		{
			// Runs even when an assertion fails, so the limit of one face cannot leak into other
			// tests that expect several faces.
			FaceDetector.setMaxFaces(0);
		}
		// An image without pixels gives null rather than an empty array.
		assertNull(FaceDetector.findFaces(new Image("no-pixels.png")));
	}

	@Test
	public void smileDetectorTellsAUShapedMouthFromAStraightOne()
	{
		Bitmap b = Drawing.canvas(200, 120);
		Drawing.face(b, new Rect(10, 10, 90, 110), 25, false, true);
		Drawing.face(b, new Rect(110, 10, 180, 100), 25, false, false);
		Image image = new Image(b);
		Face[] faces = FaceDetector.findFaces(image);

		SmileDetector.detect(image, faces);
		// The smiling face is larger (80 by 100 against 70 by 90), so it is index 0.
		assertEquals(1, faces[0].smileState);
		assertEquals(0, faces[1].smileState);
		assertTrue(faces[0].isSmileDetectionProcessed());
	}

	@Test
	public void blinkDetectorSeesTheClosedEye()
	{
		Bitmap b = Drawing.canvas(100, 120);
		// The left eye is drawn as a flat line, the right as a filled circle.
		Drawing.face(b, new Rect(10, 10, 90, 110), 25, true, false);
		Image image = new Image(b);
		Face[] faces = FaceDetector.findFaces(image);

		BlinkDetector.detect(image, faces);
		assertTrue(faces[0].leftEye.blinkConfidence > 80);
		assertTrue(faces[0].rightEye.blinkConfidence < 20);
		// The left eye is the one on the image's left, the side drawn at the smaller x.
		assertTrue(faces[0].leftEye.position.x < faces[0].rightEye.position.x);
	}
}
