package com.intel.engine.cv;

/**
 * This class detects blinks on the images with faces.
 * <p> Hardware prerequisites: None
 */
public class BlinkDetector
{
   /**
    * Detect for blinks for each face in faceInfo array. 
    * Eye positions have to be detected first (detectEyesAndMouth(faceInfo...)).
    * @param rgbImage input image. This should be the same image that was used when doing the correspondent eye detection, the one that was used to detect the eye positions.
    * @param faceInfo the faces where to search for blinks. It is highly recommendable that eye positions have already been detected and stored in each Face.leftEye and Face.rightEye position.
    * This means that this method uses the info from the correspondent detectFaces() and detectEyesAndMouth() methods to avoid the calculation of the Face 
    * landmark detection (face and eye detection).
    * The result is also stored in the faceInfo array, specifically in the Face.leftEye.blinkConfidence and Face.rightEye.blinkConfidence for the left and right eye of each Face, respectively.
    */
   public static void detect(Image rgbImage, Face[] faceInfo)
   {
      JNI_blinkDetect(rgbImage,faceInfo);
      // Runs only after the native call returns, whatever it did; a null array or null entries are
      // skipped, not rejected.
      if (faceInfo != null)
      {
         // Eye detection is also marked done, because blink detection relies on eye positions
         // being known for each face.
         for (Face f : faceInfo) if (f != null) {f.eyeDetectionProcessed = true; f.blinkDetectionProcessed = true;}
      }
   }

   /**
    * Reads the eye positions from each Face and writes leftEye and rightEye blinkConfidence back
    * into the same objects.
    */
   private native static void JNI_blinkDetect(Image rgbImage, Face[] faceInfo);

   private BlinkDetector(){}


}
