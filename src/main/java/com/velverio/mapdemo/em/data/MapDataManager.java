/*
 * Copies bundled map data from the app's assets into a map folder under the external files
 * directory, giving each of four projects (em_1 to em_4) its map.jmk database and one image.
 * deployMap copies only when the stored version, the folder's absence or the deploy flag in
 * AppPreference calls for it, and empties or recreates the folder first. reDeployMap clears the
 * flag to force a fresh copy. getDeployProject resolves a project folder by name without checking
 * that it exists.
 */
package com.velverio.mapdemo.em.data;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MapDataManager 
{
	private Context _context;
	private AssetManager _am;
	private static final int MAP_VERSION = 1;
	private static final String MAP_FOLDER = "map";
	private byte[] _buffer = new byte[1024]; 
	public MapDataManager(Context context)
	{
		_context = context;
		_am = _context.getAssets();
	}
	
	public boolean isNeedUpdateMap(long objMask, long objId, int version)
	{
		return false;
	}
	
	public File getDeployProject(String name)
	{
		// Resolves the same path deployMap writes to, so the name em_2 gives the map/em_2 folder
		// under the external files directory.
		File externDir = _context.getExternalFilesDir(null);
    	File mapFolder = new File(externDir, MAP_FOLDER);
    	return new File(mapFolder, name);
	}
	
	public void reDeployMap() throws IOException
	{
		AppPreference.setMapDeploy(_context, false);
		deployMap();
	}
	
	public void deployMap() throws IOException
	{
		File externDir = _context.getExternalFilesDir(null);
    	File mapFolder = new File(externDir, MAP_FOLDER);
		int ver = AppPreference.getMapVer(_context);
		// Deploys when the stored version is below MAP_VERSION, the map folder is missing or
		// reDeployMap has cleared the deploy flag.
		if (ver < MAP_VERSION || !mapFolder.exists() || !AppPreference.getMapDeploy(_context))
    	{
    		// A plain file in the folder's place is replaced by a directory; an existing directory
    		// is emptied but kept.
    		if (mapFolder.isFile())
    		{
    			mapFolder.delete();
    			mapFolder.mkdir();
    		}
    		else if(mapFolder.isDirectory())
    		{
    			_cleanDir(mapFolder);
    		}
    		else
    		{
    			mapFolder.mkdir();
    		}
    		
    		//创建项目目录
			//创建项目资源目录
    		File em_1 = new File(mapFolder, "em_1");
    		File em_2 = new File(mapFolder, "em_2");
    		File em_3 = new File(mapFolder, "em_3");
    		File em_4 = new File(mapFolder, "em_4");
    		em_1.mkdir();
    		em_2.mkdir();
    		em_3.mkdir();
    		em_4.mkdir();
    		//创建项目数据库
    		File db_1 = new File(em_1, "map.jmk");
    		File db_2 = new File(em_2, "map.jmk");
    		File db_3 = new File(em_3, "map.jmk");
    		File db_4 = new File(em_4, "map.jmk");
    		
    		_copyFileToSD(db_1, "map/em_1/map.jmk");
    		_copyFileToSD(db_2, "map/em_2/map.jmk");
    		_copyFileToSD(db_3, "map/em_3/map.jmk");
    		_copyFileToSD(db_4, "map/em_4/map.jmk");
    		
    		//需要拷贝的图片
    		File if_1 = new File(em_1, "image");
    		File if_2 = new File(em_2, "image");
    		File if_3 = new File(em_3, "image");
    		File if_4 = new File(em_4, "image");
    		if_1.mkdir();
    		if_2.mkdir();
    		if_3.mkdir();
    		if_4.mkdir();
    		File img_1 = new File(if_1, "a9ea816accd48c77d53866ead23df7a3");
    		File img_2 = new File(if_2, "511598a5fd33acc79675a4834784bed4");
    		File img_3 = new File(if_3, "96be06184404a8fb654ec3fe307aa3d6");
    		File img_4 = new File(if_4, "46b2216a6e993e669a9a2c554d931fb8");
    		
    		_copyFileToSD(img_1, "map/em_1/image/a9ea816accd48c77d53866ead23df7a3");
    		_copyFileToSD(img_2, "map/em_2/image/511598a5fd33acc79675a4834784bed4");
    		_copyFileToSD(img_3, "map/em_3/image/96be06184404a8fb654ec3fe307aa3d6");
    		_copyFileToSD(img_4, "map/em_4/image/46b2216a6e993e669a9a2c554d931fb8");
    		
    		// Stored only after every copy has succeeded. If a copy throws, the version and flag
    		// stay old and the next call deploys again.
    		AppPreference.setMapVer(_context, MAP_VERSION);
    		AppPreference.setMapDeploy(_context, true);
    	}
	}
	
	/**
	 * Deletes depth first because a directory can only be removed once empty; dir itself is left
	 * in place.
	 */
	private void _cleanDir(File dir)
	{
		File[] files = dir.listFiles();
		for(File file: files)
		{
			if (file.isFile())
			{
				file.delete();
			}
			else if(file.isDirectory())
			{
				_cleanDir(file);
				file.delete();
			}
		}
	}
	
	private void _copyFileToSD(File outFile, String assetFileName) throws IOException
	{
		// Streams the asset through the instance's 1024-byte buffer until read returns -1 at end
		// of stream. Both streams are closed in finally even when the copy throws, and the
		// exception still reaches deployMap.
		OutputStream myOutput = new FileOutputStream(outFile);
		InputStream myInput = null;
		try
		{
			myInput = _am.open(assetFileName);
			int length = myInput.read(_buffer);
			while(length > 0)
			{
				myOutput.write(_buffer, 0, length);
				length = myInput.read(_buffer);
			}
			
			myOutput.flush();
		}
		finally
		{
			if (myInput != null) myInput.close();
			myOutput.close();
		}
	}
}
