package example;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.intel.engine.cv.BlinkDetector;
import com.intel.engine.cv.Face;
import com.intel.engine.cv.FaceDatabase;
import com.intel.engine.cv.FaceDetector;
import com.intel.engine.cv.FaceRecognizer;
import com.intel.engine.cv.Image;
import com.intel.engine.cv.SmileDetector;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library on pictures: finds the faces of each, with their smiles and blinks; the faces of the
 * first picture become persons, those of the later ones are recognized. Runs only when asked:
 * mvn -q test -Dtest=FaceExample -Dimages=a.png,b.png (without -Dimages, the two sample pictures).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceExample
{
	@Test
	public void run()
	{
		FaceDatabase database = new FaceDatabase();
		// Every run starts from an empty store.
		database.deleteDatabase();
		boolean first = true;
		// Paths are split on bare commas, so a space after a comma becomes part of the next path.
		for (String path : System.getProperty("images", "example/first.png,example/later.png").split(","))
		{
			// Robolectric's decodeFile makes an empty file where there is none, so a missing one isn't opened.
			Bitmap bitmap = new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
			if (bitmap == null)
			{
				System.out.println(path + ": can't be read");
				continue;
			}
			Image image = new Image(bitmap);
			Face[] faces = FaceDetector.findFaces(image);
			// findFaces may return null, which is printed as 0 faces.
			System.out.println(path + ": " + (faces == null ? 0 : faces.length) + " faces");
			if (faces == null) continue;
			SmileDetector.detect(image, faces);
			BlinkDetector.detect(image, faces);
			// Matching and registering below need prepared faces; the result is not checked.
			FaceRecognizer.prepareMatching(image, faces);
			for (Face face : faces)
				System.out.println("  " + face.faceArea + " smile " + face.smileState + " (" + face.smileScore + "), blink "
						+ face.leftEye.blinkConfidence + " / " + face.rightEye.blinkConfidence);
			if (first)
			{
				for (Face face : faces)
				{
					// The face id keeps names and lookup keys distinct within the first picture.
					face.personId = FaceRecognizer.addPerson("Person " + face.id, path + "#" + face.id);
					FaceRecognizer.registerFace(face);
					// Set before storing so that the stored face records its picture.
					face.photoId = path;
					database.storeFace(face);
					System.out.println("  new person: " + FaceRecognizer.getPersonName(face.personId));
				}
				// Cleared only here, so a picture without faces doesn't count as the first one.
				first = false;
			}
			else
			{
				FaceRecognizer.matchMultiple(faces);
				for (Face face : faces)
					System.out.println("  " + face.faceArea + " is " + FaceRecognizer.getPersonName(face.personId)
							+ " (similarity " + face.similarity + ")");
			}
			image.recycle();
		}
	}
}
