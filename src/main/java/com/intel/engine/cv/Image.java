/*
 * Wraps an Android Bitmap handed to native code: the Bitmap constructor calls JNI_setBitmap, which
 * fills address, width and height, and recycle releases the native image by that address.
 */
package com.intel.engine.cv;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * This class stores an image to be processed
 * <p> Hardware prerequisites: None
 */

public class Image {	

	private native void JNI_setBitmap(Bitmap b);
	private native void JNI_destroyBitmap(int address);
	
	/**
	 * Filled in by native code: JNI_setBitmap writes the address and sizes.
	 */
	private int address;
	private int width;
	private int height;
	private int stride;
	
	/**
	 * Only logs the path; no native call is made, so address, width and height stay 0.
	 */
	public Image(String path) 
	{
		Log.d("Image", "Image path is " + path);
	}	
	
	public Image(Bitmap b) 
	{
		// Logged before the native call, so this shows the default zeros.
		Log.d("Image", "Image size before is " + width + "x" + height + " at: " + address);	
		JNI_setBitmap(b);		
		
		Log.d("Image", "Image size after is " + width + "x" + height + " at: " + address);	
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	/**
	 * Zeroing the fields after the release makes later getWidth and getHeight calls return 0.
	 */
	public void recycle()
	{
		JNI_destroyBitmap(address);
		address = 0;
		width = 0;
		height = 0;
		
		Log.d("Image", "Image after destroy is " + width + "x" + height + " at: " + address);
	}

	static 
	{			
		try 
		{			
			System.loadLibrary("ia_face_jni");
			Log.e("ia_face_jni", "LIBRARY LOADED SUCCESSFULLY IN IMAGE.JAVA");
		} catch (Exception e) 
		{		
			Log.e("ia_face_jni", "LIBRARY NOT LOADED IN IMAGE.JAVA" + e.getMessage());
		}
	}
}
