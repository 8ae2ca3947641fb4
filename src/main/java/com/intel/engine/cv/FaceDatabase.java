package com.intel.engine.cv;

import android.util.Log;

/**
 * This class provides the access to the Intel(R) Recognition Library Face Database.
 * <p> Hardware prerequisites: None
 */
public class FaceDatabase 
{

	private native static int JNI_storeFace(Face faceDetailsObj, String photoPath);
	private native static Face JNI_loadFace(int FaceId);
	private native static void JNI_deleteFaces(int [] FaceId);
	private native static void JNI_deleteDatabase();
	private native static int JNI_replacePersonId(int old_pid, int new_pid);
	/**
	 * Overload of JNI_deleteFaces told apart by array type. This one deletes by photo id and
	 * returns a result code; the int[] form returns nothing.
	 */
	private native static int JNI_deleteFaces(String[] photoId);
		
	/**
	  * Saves the information of a detected face to the face database.
	  * @param faceDetailsObj the information of a detected face (a Face object from ia_cv library).
	  * @return >0 for success
	  */
	public int storeFace(Face faceDetailsObj)
	{		
		// The photo path is taken from the face itself, so a null face throws NullPointerException
		// before the native call.
		return JNI_storeFace(faceDetailsObj, faceDetailsObj.photoId);
	}
	
	/**
	  * Loads the information of a detected face from the face database.
	  * @param faceId the id of the face (a Face object from ia_cv library).
	  * @return the information of the detected face (a Face object from ia_cv library).
	  */
	public Face loadFace(int faceId)
	{
		return JNI_loadFace(faceId);
	}
	
	/**
	  * Deletes the given faces from the database.
	  * @param faceId the Ids of the Faces to delete. It is important that faceId has been previously obtained by a face detection.
	  */
	public void deleteFaces(int[] faceId)
	{
		JNI_deleteFaces(faceId);
	}

	/**
	  * Deletes the existing database. In some occasions it may be useful to delete a corrupted database.
	  */
	public void deleteDatabase()
	{
		// Logged before the native call, so the message appears even if deletion fails.
		Log.d("FaceDatabase", "DELETING DATABASE");
		JNI_deleteDatabase();
	}
	
	public int replacePersonId(int old_pid, int new_pid) {
		return JNI_replacePersonId(old_pid, new_pid);
	}
	
	public int deleteFaces(String photoId[]) {
		return JNI_deleteFaces(photoId);
	}	

	static 
	{			
		try 
		{			
			System.loadLibrary("ia_face_jni");
			Log.e("ia_face_jni", "LIBRARY LOADED SUCCESSFULLY");
		} catch (Exception e) 
		{		
			Log.e("ia_face_jni", "LIBRARY NOT LOADED" + e.getMessage());
		}


	}
}
