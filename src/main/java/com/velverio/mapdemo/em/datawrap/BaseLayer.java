/*
 * Wraps one map layer image: the file is decoded into a drawable once, in the constructor, and
 * kept with the file and an integer id for the getters.
 */
package com.velverio.mapdemo.em.datawrap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

public class BaseLayer {
	public static final String COL_FEATURE_ID = "JCFeatureId";
	public static final String COL_LAYER_NAME = "JCName";
	public static final String BASE_LAYER_NAME = "base";
	
	private Drawable _img;	
	private File _imageFile;
	private int _id;
	
	public BaseLayer(Context context, File imageFile, int id) {
		_imageFile = imageFile;
		_img = _loadImg(context, imageFile);
		_id = id;
	}
	
	public Drawable getImg() {
		return _img;
	}
	public File getImageFile() {
		return _imageFile;
	}
	public int getId() {
		return _id;
	}
	
	/*-----[ Private Methods ]-----*/
	private Drawable _loadImg(Context context, File imageFile) {
		// BitmapFactory.decodeFile returns null when the file can't be read or decoded, so the
		// drawable may hold no bitmap.
		Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
		Drawable db = new BitmapDrawable(context.getResources(), bmp);
		return db;
	}	
	
}
