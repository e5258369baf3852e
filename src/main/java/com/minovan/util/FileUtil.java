/*
 * Small file helpers: recursive deletion, free space through StatFs, the app files directory,
 * subdirectory creation and plugin path building.
 */
package com.minovan.util;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class FileUtil {  
	// 删除指定目录下文件及目录
	public static void deleteRecursive(String strFolder) { 
		File folder = new File(strFolder); 
		if (!folder.exists()) {
			return;
		}
	    int i = 0;
	    String fileArr[] = folder.list();
	    while (true) {
	        if (i < fileArr.length) { 
	            try {  
	                // Checking the trailing separator avoids a doubled separator when building a
	                // child path for files.
	                if (strFolder.endsWith(File.separator)) {
	    	            File file = new File(strFolder + fileArr[i]); 
	    	            if (file.isFile())
	    	                file.delete(); 
	    	            if (file.isDirectory()) {
	    	                deleteRecursive(strFolder + "/" + fileArr[i]); 
	    	                deleteAll(strFolder + "/" + fileArr[i]); 
	    	            }  
	                } else {
		                File file = new File(strFolder + File.separator + fileArr[i]); 
		                if (file.isFile())
		                	file.delete(); 
		                if (file.isDirectory()) { 
		                	deleteRecursive(strFolder + "/" + fileArr[i]); 
		                	deleteAll(strFolder + "/" + fileArr[i]); 
		                }  
	                }  
	            } catch (Exception e) {  
	                // A failure on one entry is logged and the loop goes on to the next entry.
	                Log.d("", "删除资源文件出错！！");  
	        	}
	        } else {  
	            break;  
	        }  
	        i++;  
	    }  
	}  
	
	// 删除指定目录下文件及目录  
	public static void deleteAll(String strFolder) { 
	    try {  
			deleteRecursive(strFolder);
            File dir = new File(strFolder);
	        dir.delete();
	    } catch (Exception e) { 
	        Log.d("", "删除资源文件出错！！");  
	    }
	}

	/**
	 * Available bytes are blocks times block size, e.g. 1000 blocks of 4096 bytes give 4096000; an
	 * invalid path makes StatFs throw and 0 is returned.
	 */
	public static long getFreeSpace(String dataPath) {
		long availableSize = 0;
		try {
			StatFs stat = new StatFs(dataPath);
			stat.restat(dataPath);
			long blockSize = stat.getBlockSize();
			long availableBlock = stat.getAvailableBlocks();
			availableSize = availableBlock * blockSize;
		} catch (IllegalArgumentException exception) {
		}
		return availableSize;
	}

	public static File getBaseDir(Context context) {
		return context.getApplicationContext().getFilesDir();
	}

	/**
	 * Returns null when parent is null or child is null or empty; otherwise the directory is
	 * created if missing.
	 */
	public static File getSubDir(File parent, String child) {
		File file = null;
		if (parent != null && child != null && child.length() != 0) {
			file = new File(parent + File.separator + child + File.separator);
			if (!file.exists())
				file.mkdirs();
		}
		return file;
	}
	
	public static String getPluginPath(Context context, String sub){
		// For sub "a" this gives the files dir + "/plugins/a/", always ending with a separator.
		return context.getFilesDir().getAbsolutePath() + "/plugins/" + sub + File.separator;
	}

}
