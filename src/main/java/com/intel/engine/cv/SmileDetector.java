package com.intel.engine.cv;

/**
 * This class detects smiles on the images with faces.
 * <p> Hardware prerequisites: None
 */
public class SmileDetector
{
	/**
	* Detect for smiles for each face in faceInfo array. Eye position has to be detected first (detectEyesAndMouth(faceInfo...)).
	* @param rgbImage input image. This should be the same image that was used when doing the correspondent detectFaces() and detectEyesAndMouth(),
	*  the one that was used to detect the eye positions.
	* @param faceInfo the faces where to search for smiles. It is highly recommendable that eye positions have already been detected and stored in each Face.
	*  This means that this method uses the info from the correspondent detectFaces() and detectEyesAndMouth() sequence. The result is also stored in the faceInfo array.
	*/
	public static void detect(Image rgbImage, Face[] faceInfo)
	{
		// Reads the eye positions already stored in each face and writes the smile result back
		// into the same array.
		JNI_smileDetect(rgbImage,faceInfo);
		
		if (faceInfo != null)
		{
			// Both eye and smile detection are marked done after the native call. A null array or
			// null entries are skipped.
			for (Face f : faceInfo) if (f != null) {f.eyeDetectionProcessed = true; f.smileDetectionProcessed = true;}
		}
	}
	
	private native static void JNI_smileDetect(Image rgbImage, Face[] faceInfo);
	
	// disable constructor
	private SmileDetector(){};
}
