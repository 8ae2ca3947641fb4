/*
 * Tests FaceRecognizer's persons, face registration and matching, and FaceDatabase's stored faces.
 * The database is emptied before each test, and after each the emptied database is loaded into the
 * recognizer so nothing registered in memory reaches the next test. Pictures come from annAndBob,
 * which draws the same two faces at swapped sizes, so the largest-first order puts Ann first in
 * the first picture and second in the later one. Faces must pass through prepareMatching before
 * they are registered or matched.
 */
package com.intel.engine.cv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Rect;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest
{
	private final FaceDatabase database = new FaceDatabase();

	@Before
	public void startEmpty()
	{
		database.deleteDatabase();
	}

	@After
	public void leaveMemoryEmpty()
	{
		// Loading the emptied database replaces whatever is registered in memory with nothing.
		database.deleteDatabase();
		FaceRecognizer.loadFaceFeatureDatabase();
	}

	/** Ann (eyes apart, smiling) drawn larger than Bob (eyes close together), or the other way round. */
	private static Face[] annAndBob(boolean annLarger, boolean prepared)
	{
		Bitmap b = Drawing.canvas(220, 140);
		// Ann is 80 by 100 against Bob's 50 by 60 when annLarger, else 50 by 60 against Bob's 100
		// by 130, so Ann's index is 0 or 1.
		Drawing.face(b, annLarger ? new Rect(10, 10, 90, 110) : new Rect(150, 70, 200, 130), 25, false, true);
		Drawing.face(b, annLarger ? new Rect(120, 30, 170, 90) : new Rect(20, 5, 120, 135), 14, false, false);
		Image image = new Image(b);
		Face[] faces = FaceDetector.findFaces(image);
		// prepareMatching returns 0 on success.
		if (prepared) assertEquals(0, FaceRecognizer.prepareMatching(image, faces));
		return faces;
	}

	/** The first picture, prepared, with Ann's and Bob's faces given their person ids. */
	private static Face[] firstPicture(int ann, int bob)
	{
		Face[] faces = annAndBob(true, true);
		faces[0].personId = ann;
		faces[1].personId = bob;
		return faces;
	}

	@Test
	public void registeredPersonsAreRecognizedInAnotherPicture()
	{
		int ann = FaceRecognizer.addPerson("Ann", "ann-key"), bob = FaceRecognizer.addPerson("Bob", "bob-key");
		Face[] first = firstPicture(ann, bob);
		assertEquals(0, FaceRecognizer.registerFace(first[0]));
		assertEquals(0, FaceRecognizer.registerFace(first[1]));

		// Bob is larger here, so later[0] is Bob and later[1] is Ann.
		Face[] later = annAndBob(false, true);
		assertEquals(0, FaceRecognizer.matchMultiple(later));
		assertEquals(bob, later[0].personId);
		assertEquals(ann, later[1].personId);
		// Cleared so the assertion below proves matchSingle set the id itself.
		later[1].personId = 0;
		assertEquals(0, FaceRecognizer.matchSingle(later[1]));
		assertEquals(ann, later[1].personId);
		// The match carries the featureId of the registered face it matched.
		assertEquals(first[0].featureId, later[1].featureId);

		// A face that skipped prepareMatching fails with -1.
		assertEquals(-1, FaceRecognizer.matchSingle(annAndBob(false, false)[1]));

		assertEquals(0, FaceRecognizer.unregisterFace(first[0].featureId));
		// A second unregister of the same feature fails with -1.
		assertEquals(-1, FaceRecognizer.unregisterFace(first[0].featureId));
		// With Ann's only feature gone, her face matches Bob's, the one feature left.
		FaceRecognizer.matchSingle(later[1]);
		assertEquals(bob, later[1].personId);
		FaceRecognizer.unregisterAllFaces(bob);
		// With no features registered, matching fails with -1.
		assertEquals(-1, FaceRecognizer.matchSingle(later[0]));
	}

	@Test
	public void personsAreAddedReadUpdatedAndDeleted()
	{
		int ann = FaceRecognizer.addPerson("Ann", "ann-key"), bob = FaceRecognizer.addPerson("Bob", "bob-key");
		// Person ids are handed out one after the other.
		assertEquals(ann + 1, bob);
		assertEquals("Ann", FaceRecognizer.getPersonName(ann));
		assertEquals("bob-key", FaceRecognizer.getPersonLookupKey(bob));

		assertEquals(0, FaceRecognizer.updatePersonData(ann, "Anna", "anna-key"));
		assertEquals("Anna", FaceRecognizer.getPersonName(ann));
		assertEquals("anna-key", FaceRecognizer.getPersonLookupKey(ann));

		assertEquals(0, FaceRecognizer.deletePerson(ann));
		assertNull(FaceRecognizer.getPersonName(ann));
		assertNull(FaceRecognizer.getPersonLookupKey(ann));
		// Deleting or updating a person that no longer exists returns -1.
		assertEquals(-1, FaceRecognizer.deletePerson(ann));
		assertEquals(-1, FaceRecognizer.updatePersonData(ann, "Ann", "ann-key"));
		assertEquals("Bob", FaceRecognizer.getPersonName(bob));
	}

	@Test
	public void facesAreStoredLoadedMovedAndDeleted()
	{
		// Storing needs no prepareMatching.
		Face[] first = annAndBob(true, false), later = annAndBob(false, false);
		first[0].personId = 1;
		first[1].personId = later[0].personId = 2;
		first[0].photoId = first[1].photoId = "first.png";
		later[0].photoId = "later.png";
		int ann = database.storeFace(first[0]), bob = database.storeFace(first[1]), bobLater = database.storeFace(later[0]);
		// storeFace returns the new id and also writes it into the face.
		assertEquals(bob, first[1].id);

		Face loaded = database.loadFace(ann);
		assertEquals(first[0].faceArea, loaded.faceArea);
		assertEquals(first[0].confidence, loaded.confidence);
		assertEquals(1, loaded.personId);
		assertEquals("first.png", loaded.photoId);

		// Both faces with person 2 move to person 3, and the count is returned.
		assertEquals(2, database.replacePersonId(2, 3));
		assertEquals(3, database.loadFace(bobLater).personId);

		// The unknown id 999 is skipped without stopping the delete.
		database.deleteFaces(new int[] {ann, 999});
		assertNull(database.loadFace(ann));
		// Deleting by photo id returns the count of faces removed.
		assertEquals(1, database.deleteFaces(new String[] {"later.png"}));
		assertNull(database.loadFace(bobLater));

		database.deleteDatabase();
		assertNull(database.loadFace(bob));
	}

	@Test
	public void storedFacesAreMatchedAndFoundAgain()
	{
		int ann = FaceRecognizer.addPerson("Ann", "ann-key"), bob = FaceRecognizer.addPerson("Bob", "bob-key");
		Face[] first = firstPicture(ann, bob);
		int stored = database.storeFace(first[0]);
		database.storeFace(first[1]);
		// Loading reports the number of stored faces it registered.
		assertEquals(2, FaceRecognizer.loadFaceFeatureDatabase());

		Face annLater = annAndBob(false, true)[1];
		assertEquals(0, FaceRecognizer.matchSingle(annLater));
		// Features loaded from the database take the stored face's id.
		assertEquals(stored, annLater.featureId);
		assertEquals(ann, annLater.personId);

		Face[] similar = FaceRecognizer.getSimilarFaces(annLater, 50, 5);
		// Of the two stored faces only Ann's comes back.
		assertEquals(1, similar.length);
		assertEquals(stored, similar[0].id);
		assertEquals(ann, similar[0].personId);
	}
}
