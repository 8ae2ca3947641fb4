/*
 * Holds everything the native library reports about one detected face: position, angles, identity
 * numbers, smile and mouth data, and two eyes with blink confidence. The detector and recognizer
 * classes in this package pass Face arrays to native code, which fills these fields, and
 * afterwards set the package-private processed flags that the public getters expose. The static
 * block loads the native library when the class is first used.
 */
package com.intel.engine.cv;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

/**
 * This class stores the information of a detected face.
 * <p> Hardware prerequisites: None
 */
public class Face 
{
	public Rect faceArea;
	int featureSize;
	byte [] feature;
	public int confidence;
	public int id;
	public int trackingId;
	public String photoId;
	public int personId;	
	public int ripAngle;
	public int ropAngle;
	public int featureId;
	public int faceCondition;
	public int similarity;
	public int coordinatesScale;
	public int version;
	public int timeStamp;
	public int smileState;
	public int smileScore;
	public Point mouth;
	public Eye leftEye;
	public Eye rightEye;
	
	/**
	 * Set only by other classes in this package after their native call returns; for example,
	 * blink and smile detection also mark eye detection as done.
	 */
	boolean faceDetectionProcessed;
	boolean eyeDetectionProcessed;
	boolean faceRecognitionProcessed;
	boolean smileDetectionProcessed;
	boolean blinkDetectionProcessed;
	
	Face()
	{
		faceArea = new Rect();
		mouth = new Point();
		// The private no-argument Eye constructor leaves position null, so an eye's toString
		// prints null until native code sets a position.
		leftEye = new Eye();
		rightEye = new Eye();
	}
	
	public boolean isFaceDetectionProcessed()
	{
		return faceDetectionProcessed;
	}
	
	public boolean isEyeDetectionProcessed()
	{
		return eyeDetectionProcessed;
	}
	
	public boolean isFaceRecognitionProcessed()
	{
		return faceRecognitionProcessed;
	}
	
	public boolean isSmileDetectionProcessed()
	{
		return smileDetectionProcessed;
	}
	
	public boolean isBlinkDetectionProcessed()
	{
		return blinkDetectionProcessed;
	}
		
	public static class Eye
	{
		/**
		 * Creates its own Point at (x, y).
		 */
		Eye(int x, int y, int blinkConfidence) 
		{
			this.position = new Point(x,y);
			this.blinkConfidence = blinkConfidence;
		}
		
		private Eye(){};
		
		public int blinkConfidence;
		public Point position;
		public String toString(){return position + ", BlinkConfidence(" + blinkConfidence +")";}
	}
	public String toString() {return faceArea + ", Confidence(" + confidence + "), FeatureID(" + featureId + "), FeatureSize(" + featureSize + "), FaceID(" + id + "), PersonID(" + personId + ")";}
	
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
