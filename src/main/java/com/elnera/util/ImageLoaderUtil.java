/*
 * Wraps one lazily set-up image loader from the Universal Image Loader library, plus three shared
 * display presets. Every entry point goes through getImageLoader, which on first use builds the
 * presets and sets up the loader with the library's default configuration. The option fields stay
 * null until then, so reading exactOptions or defaultOptions directly before any getImageLoader
 * call yields null.
 */
package com.elnera.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elnera.ttdr.R;

public class ImageLoaderUtil {
    
    private static ImageLoader imageLoader;
    public static DisplayImageOptions defaultOptions;
    public static DisplayImageOptions exactOptions;
    public static DisplayImageOptions roundedOptions;

    
    private static void initImageLoader(Context context) {
    	// The rounded preset draws a 10-pixel corner radius, downsamples by powers of two and
    	// caches in memory and on disk. The exact preset caches on disk only and scales to exact
    	// size.
    	roundedOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.defaultpic)
        .showImageForEmptyUri(R.drawable.app_icon)
        .cacheInMemory()
        .cacheOnDisc()
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .displayer(new RoundedBitmapDisplayer(10))
        .build();
		
		exactOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.image_for_empty_url)
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();   
		
		imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        
        defaultOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.defaultpic)
        .showImageForEmptyUri(R.drawable.image_for_empty_url)
        .cacheInMemory()
        .cacheOnDisc()
        .build();
    }
    
    public static void displayRoundedImage(String url, ImageView imageView, Context context){
    	// Java evaluates getImageLoader(context) before reading roundedOptions, so the preset is
    	// already built even on the very first call.
    	getImageLoader(context).displayImage(url, imageView, roundedOptions);
    }
    
    
    public static void displayImage(String url, ImageView imageView, Context context, DisplayImageOptions options){
    	getImageLoader(context).displayImage(url, imageView, options);
    }
    
    public static void displayImage(String url, ImageView imageView, Context context, DisplayImageOptions options, ImageLoadingListener listener){
    	getImageLoader(context).displayImage(url, imageView, options, listener);
    }
    
    
    public static ImageLoader getImageLoader(Context context){
    	// Setup runs once, using the context of whichever call comes first; contexts passed in
    	// later calls are ignored.
    	if(imageLoader == null){
    		initImageLoader(context);
    	}
    	return imageLoader;
    }
    
    public static void stopImageLoader(Context context){
    	getImageLoader(context).stop();
    }
}
