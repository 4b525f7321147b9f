/*
 * Holds an image manager's state as package-visible fields (context, handler, executor, memory
 * cache, untyped maps and a loader) and defines no methods.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.internal.MemoryCache;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ImageManager {
	
	
	Context context;
	Handler handler;
	Map listeners;
	Map loadedUris;
	ExecutorService executor;
	Map tasks;	
	MemoryCache memoryCache;
	/**
	 * Both statics belong to the class, so every instance shares this one lock object and the URI
	 * set below.
	 */
	static final Object sLock = new Object();
	static HashSet sUriSet = new HashSet();
	
	ImageLoader loader;
	
}
