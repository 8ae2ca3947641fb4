package com.intel.engine.cv;

import android.util.Log;

/**
 * This class detects the faces contained in the images.
 * <p> Hardware prerequisites: None
 */
public class FaceDetector
{
	private native static Face[] JNI_findFaces(Image rgb_image);
	private native static int JNI_setMaxFacesNumber(int num_face_limit);
	
	/**
	 * Kept only on the Java side as a shared static. setOrientation stores any int unchecked, so
	 * callers should pass one of the IMAGE_ORIENTATION_* values.
	 */
	static int orientation = FaceDetector.IMAGE_ORIENTATION_NORMAL;
	public final static int IMAGE_ORIENTATION_NORMAL = 0;  // the image is in its normal position
	public final static int IMAGE_ORIENTATION_CW90 = 1; // the image is rotated by 90 degrees clockwise
	public final static int IMAGE_ORIENTATION_CW180 = 2; // the image is rotated by 180 degrees clockwise
	public final static int IMAGE_ORIENTATION_CW270 = 3; // the image is rotated by 270 degrees clockwise
	
	/**
	 * Never assigned in this class.
	 */
	static float minFaceSize;
	static int maxFaceNum;

	/**
	 * Sets the orientation of the images that will be processed sequently for detecting faces.
	 * @param orientation_param the orientation of the images. Orientation of images has to be IMAGE_ORIENTATION_NORMAL, IMAGE_ORIENTATION_CW90, IMAGE_ORIENTATION_CW180, IMAGE_ORIENTATION_CW270.
	 */
	public static void setOrientation(int orientation_param)
	{
		orientation = orientation_param;
	}
	
	
	/**
	 * Returns the orientation setup for processing images. 
	 * <p>When detecting faces on images not placed in their initial setup, 
	 * this method can be used by apps to know in which orientation are facing the images that will be processed next.
	 * @return the orientation of the images that will be processed for detecting faces. Orientation of images is IMAGE_ORIENTATION_NORMAL, IMAGE_ORIENTATION_CW90,
	 *  IMAGE_ORIENTATION_CW180, IMAGE_ORIENTATION_CW270.
	 */
	public static int getOrientation()
	{
		return orientation;
	}
	
	/**
	* Finds and describes faces in the images.
	* @param rgbImage input image to be processed. <p>NOTE: Images must be in RGBA_8888 format.
	* @return information about the detected face/s (Face objects from ia_cv library).
	*/
	public static Face[] findFaces(Image rgbImage)
	{
		// The native call may return null. Entries are also null-checked before they are flagged.
		Face[] faceInfo = JNI_findFaces(rgbImage);
		
		if (faceInfo != null)
		{
			// Flags are set only on returned faces, so the caller can tell which objects went
			// through detection.
			for (Face f : faceInfo) if (f != null) f.faceDetectionProcessed = true;
		}
		
		return faceInfo;
	}

	/**
	 * Sets the maximum number of faces to find in the images. 
	 * <p> If a negative number or a number larger than the number of faces is given, then the maximum number of faces that can be detected depends on the memory consumptions. 
	 * In order to maintain better performance of the face recognition functions, it is recommended to limit this number to above values.
	 * @param maxFaceNum_param the maximum number of faces to find.
	 * @return 0 if Face Detection successfully initialized.
	 */
	public static int setMaxFaces(int maxFaceNum_param)
	{
		// Stored before the native call, so the Java copy keeps the requested value even when the
		// native side reports an error.
		maxFaceNum = maxFaceNum_param;
		return JNI_setMaxFacesNumber(maxFaceNum);
	}
	
	
	// disable constructor
	private FaceDetector(){};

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
