/*
 * Loads Bitmaps from assets, app files and external storage, and saves them as JPEG. Asset reads
 * either decode at full size, optionally through a process-wide LRU cache sized to a sixth of the
 * heap, or read the bounds first and subsample to a requested size. External files are also
 * subsampled and then turned to match their EXIF orientation. I/O failures are logged and come
 * back as null or a partly filled result, not as exceptions.
 */
package com.tellato.android.common.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;

import androidx.collection.LruCache;

import com.tellato.android.common.tools.Tools.Dimension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapTools {
	public static String TAG = "cc-common";
	
	/**
	 * The heap limit in KB; the cache size and sizeOf both use KB, so they compare in the same
	 * unit.
	 */
	static final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	/**
	 * Built lazily by the first cached getBitmapFromAsset call and kept for the life of the
	 * process, keyed by asset name.
	 */
	static LruCache<String, Bitmap> mMemoryCache = null;
	private BitmapTools() {

	}
	public static void bitmapToFile(Bitmap myBitmap, String filename){

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compresses at JPEG quality 70 into memory, then writes the whole array in one go.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        byte[] byteArray = stream.toByteArray();
        bytesToFile(byteArray, filename);
    }
	
	/**
	 * Errors are printed and swallowed, so a failed write can leave a partial file behind.
	 */
	private static void bytesToFile(byte[] byteArray, String filename){
        File file = new File(filename);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(byteArray);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turning exif report from "Rotation" field to degrees for Matrix.postRotate() method
     */
    private static int exifToDegrees(int exifOrientation) {
        // Flip and transpose orientations, NORMAL and UNDEFINED all map to 0, so those images are
        // returned unrotated.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
        return 0;
    }
	
	public static Bitmap fileToBitmap(String filename){
        Log.i(BitmapTools.TAG, "fileToBitmap: " + filename);

        // Reads the whole file into memory; decodeByteArray returns null for bytes it cannot
        // decode.
        byte[] byteArray = getFileTyByteArray(filename);
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, getDefaultOptions());
    }

    /**
     * Get Bitmap from assets without caching
     */
    public static Bitmap getBitmapFromAssetNoCache(Context context, String assetName) {
        AssetManager assetManager = context.getAssets();

        InputStream is;
        try {
            is = assetManager.open(assetName);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inSampleSize = 1;
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            is.reset();
            Bitmap bitmap = BitmapFactory.decodeStream(is,
                    new Rect(0, 0, options.outWidth, options.outHeight),
                    options);
            is.close();
            return bitmap;
        } catch (IOException e1) {
            Log.e(TAG,
                    "Error reading asset" + assetName,
                    e1);
            return null;
        }

    }
    
    /**
     * Builds new options on each call, so callers can change the result freely.
     */
    public static BitmapFactory.Options getDefaultOptions(){
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }
    
    /**
     * Allocates File.length() bytes, which is 0 for a missing file; on any exception the array is
     * still returned, zero-filled where nothing was read.
     */
    public static byte[] getFileTyByteArray(String filename){
        File file = new File(filename);
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
           FileInputStream stream = new FileInputStream(file);
           stream.read(bytes);
           stream.close();
           return bytes;
        } catch (Exception e) {
           e.printStackTrace();
           return bytes;
        }
    }

	private static void initializeCache() {
		// Use 1/6th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 6;
		
		// A 256 MB heap gives maxMemory 262144 KB and a 43690 KB cache; sizeOf reports each bitmap
		// in KB, so entries are evicted once their total passes that.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
		    @Override
		    protected int sizeOf(String key, Bitmap bitmap) {
		        return bitmap.getByteCount() / 1024;
		    }
		};
	}

    /**
     * Get bitmap from assets with caching
     */
    public static Bitmap getBitmapFromAsset(Context context, String assetName) {
        // Built lazily on the first call.
        if (mMemoryCache == null) {
            initializeCache();
        }
        AssetManager assetManager = context.getAssets();

        Bitmap retBitmap = null;
        if (mMemoryCache != null) {
            retBitmap = mMemoryCache.get(assetName);
            // A cache hit returns the same instance to every caller, so no caller may recycle it.
            if (retBitmap != null) {
                return retBitmap;
            }
        }

        InputStream is;
        try {
            is = assetManager.open(assetName);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inSampleSize = 1;
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            is.reset();
            // As in the uncached version, the empty Rect is only outPadding.
            retBitmap = BitmapFactory.decodeStream(is,
                    new Rect(0, 0, options.outWidth, options.outHeight),
                    options);
            is.close();
            if (mMemoryCache != null && retBitmap != null) {
                // A failed decode gives null, which the cache does not take.
                mMemoryCache.put(assetName, retBitmap);
            }
        } catch (IOException e1) {
            Log.e(TAG,
                    "Error reading asset" + assetName,
                    e1);
            return null;
        }

        return retBitmap;
    }

    /**
     *  Read a bitmap from assets
     */
    public static Bitmap getBitmapFromAsset(Context context, String assetName, int reqWidth, int reqHeight) {

        AssetManager assetManager = context.getAssets();

      InputStream is;
      try {
         is = assetManager.open(assetName);

         // First decode with inJustDecodeBounds=true to check dimensions
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inJustDecodeBounds = true;
         options.inPurgeable = true;
         options.inInputShareable = true;
          BitmapFactory.decodeStream(is, null, options);

         // Calculate inSampleSize
         options.inSampleSize = Tools.calculateInSampleSize(options, reqWidth, reqHeight);
         options.inScaled = true;
         // Decode bitmap with inSampleSize set
         options.inJustDecodeBounds = false;

         is.reset();
         // The Rect is outPadding here too, so reqWidth and reqHeight do not crop the result.
         Bitmap bitmap = BitmapFactory.decodeStream(is, new Rect(0, 0, reqWidth, reqHeight), options);
         is.close();
         return bitmap;
      } catch (IOException e1) {
         Log.e(TAG, "Error reading asset: " + assetName, e1);
         return null;
      }
   }

	/**
	 * Get bitmap from external SDCard/storage 
	 */
	public static Bitmap getBitmapFromExternalFile(Context context, String filename, int reqWidth, int reqHeight) {

        // Stays 0 when EXIF cannot be read, so the image is returned unrotated.
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(filename);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            rotation = exifToDegrees(exifOrientation);
        } catch (IOException e) {
            Log.e(TAG, "Failed to check rotation", e);
        }


        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

	    int actualWidth = options.outWidth;
	    int actualHeight = options.outHeight;
	    // RGB_565 uses 2 bytes per pixel and drops alpha.
	    options.inPreferredConfig=Bitmap.Config.RGB_565;
	    
	    int inSampleSize = 1;
	
	    // Height sets the sample first and width can raise it: 4000x3000 to 800x600 gives
	    // round(3000/600) = 5, and 4000/5 = 800 is not above 800, so it stays 5; 4000x1000 gives 2
	    // first, then 4000/2 = 2000 > 800 raises it to 5.
	    if (actualHeight > reqHeight) {
	        inSampleSize = Math.round((float)actualHeight / (float)reqHeight);
	    }
	    if (actualWidth / inSampleSize > reqWidth) {
	        inSampleSize = Math.round((float)actualWidth / (float)reqWidth);
	    }
	    options.inSampleSize = inSampleSize;
	
	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    
	    Log.d(TAG, "Reading: " + actualHeight + "x" + actualWidth + " versus " + options.outHeight 
	    		+ "x" + options.outWidth + " inSampleSize: " + options.inSampleSize + " rotation: " + rotation );

	    Bitmap result = BitmapFactory.decodeFile(filename, options);

        if (rotation != 0 && result != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Rotation runs after subsampling, so at 90 or 270 degrees the width and height of the
            // result swap. Filtering smooths the turned pixels, and the unrotated bitmap is
            // recycled because only the copy is returned.
            Bitmap rRotatedBitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            result.recycle();
            result = rRotatedBitmap;
        }

        return result;

	}

	/**
	 * Get dimension of the bitmap from assets without decoding whole bitmap 
	 */
	public static Dimension getBitmapSizeFromAsset(Context context, String assetName) {

        AssetManager assetManager = context.getAssets();

        Dimension returnDimension = null;

        InputStream is;
        try {
            is = assetManager.open(assetName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            options.inInputShareable = true;
            BitmapFactory.decodeStream(is, null, options);
            returnDimension = new Dimension (options.outWidth, options.outHeight);
            is.close();
        } catch (IOException e1) {
            Log.e(TAG, "Error reading asset" + assetName, e1);
        }
        return returnDimension;
    }


    
}
