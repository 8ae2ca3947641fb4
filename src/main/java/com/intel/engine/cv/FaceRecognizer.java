package com.intel.engine.cv;

import android.util.Log;

public class FaceRecognizer 
{
	/**
	 * Set by loadFaceFeatureDatabase and not read anywhere in this class.
	 */
	private static boolean isFaceFeatureDatabaseLoaded;
	
	private native static int JNI_loadFaceFeatureDatabase();
	private native static int JNI_prepareMatching(Image rgbImage, Face[] faceInfo);
	private native static int JNI_matchSingle(Face faceRequest);
	private native static int JNI_matchMultiple(Face[] faceInfo);
	private native static int JNI_registerFace(Face face, int pid);
	private native static int JNI_unregisterFace(int featureId);
	private native static int JNI_unregisterAllFaces(int pid);
	private native static String JNI_getPersonName(int pid);
	private native static int JNI_deletePerson(int pid);		
	private native static int JNI_addPerson(String name, String lookupkey);
	private native static int JNI_updatePersonData(int pid, String name, String lookupkey);
	private native static String JNI_getPersonLookupKey(int pid) ;
	private native static Face[] JNI_getSimilarFaces(Face face, int similarity, int max_faces);
	
	/**
	* Loads to memory the features from the faces contained in the Intel(R) Recognition Library Face Feature Database.
	* @return >0 for success.
	*/
	public static int loadFaceFeatureDatabase()
	{
		int ret = JNI_loadFaceFeatureDatabase();
		// Set to true whatever ret is, so it means a load was attempted, not that it worked; check
		// ret for success.
		isFaceFeatureDatabaseLoaded = true;
		
		return ret;
	}
	
	/**
	* Prepares the detected faces for recognition. 
	* <p>This function would prepare internal data to the recognition module to make the following subsequent Face Recognition calls efficient.
	* after calling prepareMatching(), it is possible to call in any order any of the following functions:<br>
		* matchSingle(): for recognizing when the prepared face is involved in the matching (as face1) <br>
		* matchMultiple(): for recognizing when no information of the prepared face is left in the Face struct for later use.
	* @param rgbImage input image to be processed. <p>NOTE: Images must be in RGBA_8888 format.
	* @param faceInfo the faces to recognize. It is highly recommendable that eye positions have already been detected and stored in each Face.leftEye and Face.rightEye position.
	* This means that this method uses the info from the correspondent detectFaces() and detectEyesAndMouth() methods to avoid the calculation of the Face 
	* landmark detection (face and eye detection).<p>
	* When the function returns, the value FeatureInfo in the faceInfo struct is stored in the heap.
	* @return zero for success
	*/
	public static int prepareMatching (Image rgbImage, Face[] faceInfo)
	{
		// The native side reads eye positions from faceInfo and keeps matching data for later
		// matchSingle and matchMultiple calls, so prepare before matching.
		int res = JNI_prepareMatching(rgbImage,faceInfo);
		
		if (faceInfo != null)
		{
			// Only eye detection is flagged here; faceRecognitionProcessed waits for a match call.
			for (Face f : faceInfo) if (f != null) f.eyeDetectionProcessed = true;
		}
		
		return res;
	}
	
	
	/**
	* Recognizes a single face to see if it matches against the previously prepared faces.
	* <p> This function detects the similarity between a single face and all faces against it.
	* @param faceRequest input face to be matched against any face in the internal buffer
	* @return zero for success, error otherwise
	*/
	public static int matchSingle(Face faceRequest)
	{
		int res = JNI_matchSingle(faceRequest);
		
		if (faceRequest != null)
		{
			// Flagged even if res is an error code, so this flag does not mean the match
			// succeeded.
			faceRequest.faceRecognitionProcessed = true;
		}
		
		return res;
	}
		
	
	/**
	* Recognizes a single or multiple faces to see if they match against the previously prepared faces. 
	* <p> This function can be used to detect similarity between multiple faces.
	* @param faceInfo input face(s)
	* @return zero for success, error otherwise
	*/
	public static int matchMultiple(Face[] faceInfo)
	{
		int res = JNI_matchMultiple(faceInfo);
		
		if (faceInfo != null)
		{
			// Same rule as matchSingle: every non-null face is flagged whatever the result, and
			// null entries are skipped.
			for (Face f : faceInfo) if (f != null) f.faceRecognitionProcessed = true;
		}
		
		return res;
	}
	
	
	/**
	* Register a face to be added to internal data base.
	* <p>This function adds a single face to internal buffer, so it can be matched against future faces for recognition.
	* @param faceDetails the detected face to add to Face Feature Database (a Face object from ia_cv library). <p>Remarks:
		* faceDetails has to be the result of a Feature Extraction call, so it must contain faceDetails.personId value 
		* faceDetails is of type Face. <p>When matching a face with a face stored in face feature database,  the int var: Face.featureId will be populated. 
		* The function would prepare internal data to the recognition module to make the following subsequent Face Recognition calls efficient. <p>This function can be called independently from matchSingle(), matchMultiple(), or prepareMatching().
		* It adds the face to memory but not to the face feature database.
	* @return zero for success
	*/
	public static int registerFace(Face faceDetails)
	{
		// personId is read from the face, so a null face throws NullPointerException before the
		// native call. The face goes to memory only, not to the stored database.
		return JNI_registerFace(faceDetails, faceDetails.personId);
	}
	
	
	/**
	* Unregister a face previously registered.
	* <p>This function deletes the face from memory.
	* @param featureId The featureId of the Face to delete, can be obtained with matchSingle, matchMultiple.
	* @return zero for success. Error(<0) if the face cannot be found in memory.
	*/
	public static int unregisterFace(int featureId)
	{
		return JNI_unregisterFace(featureId);
	}
	
	
	/**
	* Unregister all the faces already registered for a person
	* <p>This function deletes all the faces already registered for a person from memory, so they do not appear anymore in the matchings. 
	* @param personId the Id of the Person to delete.
	* @return zero for success
	*/
	public static int unregisterAllFaces(int personId)
	{
		return JNI_unregisterAllFaces(personId);
	}
	
	/**
	* Finds the name of the Person identified by personId.
	* @param personId the Id of the Person to search.
	* @return the name of the person. Returns null if not found.
	*/
	public static String getPersonName(int personId)
	{
		return JNI_getPersonName(personId);
	}
	
	
	/**
	  * Finds the lookup-key of the person identified by personId.
	  * @param personId the Id of the person to search.
	  * @return the lookup-key of the person. Returns null if not found.
	  */
	public static String getPersonLookupKey(int personId)
	{
		return JNI_getPersonLookupKey(personId);
	}
	
	/**
	  * Updates the name and lookup-key of the person identified by personId.
	  * @param personId the Id of the person to be updated.
	  * @param name the name of the person to be updated.
	  * @param lookupkey the lookup-key of the person to be updated.
	  * @return zero for success.
	  */
	public static int updatePersonData(int personId, String name, String lookupkey)
	{
		return JNI_updatePersonData(personId, name, lookupkey);
	}
	
	
	/**
	  * Inserts a new person with the name and lookup-key specified by value.
	  * @param name the name of the new person.
	  * @param lookupkey The lookup-key of the new person.
	  * @return >0 for success, the value of the person created.
	  */
	public static int addPerson(String name, String lookupkey)
	{
		return JNI_addPerson(name, lookupkey);
	}
	
	
	/**
	  * Deletes the person identified by personId.
	  * @param personId the Id of the person to be deleted.
	  * @return zero for success. Error(<0) if the person cannot be found in memory.
	  */
	public static int deletePerson(int personId)
	{
		return JNI_deletePerson(personId);
	}
	
	
	/**
	  * Returns the similar faces of a Face.
	  * @param face the detected face to search for similars (a Face object from ia_cv library).
	  * @param threshold the similarity threshold of the comparison.
	  * @param max_faces the maximum number of similar faces that the method shall return.
	  * @return The n similar faces found in the database as they were detected (i.e. as Face objects from ia_cv library) 
	  * with average similarity above the given threshold. If nothing is found, it returns null.
	  */
	public static Face[] getSimilarFaces(Face face, int threshold, int max_faces)
	{
		// Can return null when nothing is found, so callers must check before looping.
		return JNI_getSimilarFaces(face, threshold, max_faces);
	}
	

	//disable constructor
	private FaceRecognizer(){};
	
	static 
	{			
		try 
		{			
			System.loadLibrary("ia_face_jni");
			Log.i("ia_face_jni", "LIBRARY LOADED SUCCESSFULLY");
		} catch (Exception e) 
		{		
			Log.e("ia_face_jni", "LIBRARY NOT LOADED" + e.getMessage());
		}
	}
}
