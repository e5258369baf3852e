/*
 * Static helpers: readTextLines parses a raw text resource into one comma-split String[] per line,
 * and getControlId and getMetaData read values from the application's manifest meta-data.
 */
package com.elnera.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 工具类
 */
public class TextResourceReader {

	/**
	 按行读取文本内数据<br>
	 每行的数据位一个String[]的一个元素<br>
	 每行内的数据按逗号“，”分割往后按序存为String[]中<br>
	 如：1,2,3,4,5........编码<br>
	 存为String[]为:"1"."2"."3"."4"."5"........<br>
	 
	 * @param context 上下文
	 * @param resourceId 文本文件ID
	 * @return 写入数据的ArrayList&lt;String[]&gt;<br>
	 * 若出现异常则返回异常前已读取的数据
	 */
	public static ArrayList<String[]> readTextLines(Context context,int resourceId){
		ArrayList<String[]> arrList=new ArrayList<String[]>();
		BufferedReader bufferedReader=null;
		InputStream inputStream=null;
		try {
			Resources resources=context.getResources();
		    inputStream=resources.openRawResource(resourceId);
		    bufferedReader=new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
		    String dataString="";
		    while ((dataString=bufferedReader.readLine())!=null) {
				// String.split drops trailing empty fields, so "a,b,," gives ["a","b"]. An empty
				// line gives [""], so the list has exactly one entry per line.
				arrList.add(dataString.split(","));
		    }
		} catch (Resources.NotFoundException e) { 
			// Each failure shows a toast and then falls through, and the method returns the rows
			// read before the error.
			Toast.makeText(context, "文本文件不存在", 100).show();
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) { 
			Toast.makeText(context, "文本编码出现异常", 100).show();
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(context, "文件读取错误", 100).show();
			e.printStackTrace();
		}finally{
			try {
				if (inputStream!=null) {
					inputStream.close();
				}
				if (bufferedReader!=null) {
					bufferedReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return arrList;
	}
	
	// 读取manifest文件获取controlID
	public static String getControlId(Context context) {

		// If the key is absent or the lookup fails, "0" is returned instead of null.
		String origin_id = getMetaData(context, "ControlID1");

		if (origin_id == null) {
			origin_id = "0";
		}

		return origin_id;
	}

	public static String getMetaData(Context context, String metaKey) {

		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data. The resulting
			// NullPointerException is caught below, and the method returns null. Non-string
			// values, such as numbers, come back as their toString text.
			Object value = appInfo.metaData.get(metaKey);
			if (value != null)
				return value.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
