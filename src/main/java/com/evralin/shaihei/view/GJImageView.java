/*
 * An image view built on RoundedImageView that loads images through the shared Universal Image
 * Loader singleton and can force an aspect ratio during measurement. The first instance that finds
 * the loader uninitialized sets it up with a static configuration. Each instance holds its own
 * DisplayImageOptions, built in the constructor and replaceable by setStubImage, and loadImage and
 * loadImageWithListener pass them to displayImage. Two optional scale types read from attributes
 * decide whether one scale type is set before loading or the load goes through
 * ImageLoadingListenerWrapper.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evralin.shaihei.R;

import java.io.File;

public class GJImageView extends com.makeramen.roundedimageview.RoundedImageView {

	/**
	 * Two static flags fixed in the static block. isNotBothSet returns true unless both are true,
	 * which with the values set here means it returns true.
	 */
	static class DebugFlags {
		static boolean flagOne;
		static boolean flagTwo;

		static {
			flagOne = true;
			flagTwo = false;
		}

		DebugFlags() {
		}

		static boolean isNotBothSet() {
			return (!flagOne) || (!flagTwo);
		}
	}

	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

	/**
	 * Shared by every instance and built by the first instance that finds the loader
	 * uninitialized.
	 */
	private static com.nostra13.universalimageloader.core.ImageLoaderConfiguration sImageLoaderConfig = null;
	private boolean sampleFlag;
	private String imageUrl;
	ScaleType scaleType;
	ScaleType secondaryScaleType;

	private File cacheDir = null;

	private boolean forceAutoLoad = false;
	
	/**
	 * Width divided by height; any value of 0 or less leaves super's measurement unchanged.
	 */
	private float ratio = -1f;

	/**
	 * The static configuration is built from this application context rather than from the view's
	 * own context.
	 */
	private Context appContext;

	public GJImageView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);

		appContext = pContext.getApplicationContext();
		readAttributes(pContext, pAttrs);
		initDisplayOptions();
	}
	
	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public boolean isForceAutoLoadImage() {
		return forceAutoLoad;
	}

	public void setForceAutoLoadImage(boolean autoLoad) {
		forceAutoLoad = autoLoad;
	}

	/**
	 * Replaces the options built by the chained constructor with ones that only turn on memory and
	 * disk caching.
	 */
	public GJImageView(Context pContext) {
		this(pContext, null, 0);
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * Shows defaltRes for an empty URI, replacing the options built by the chained constructor.
	 */
	public GJImageView(Context pContext, int defaltRes) {
		this(pContext, null, 0);
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(defaltRes)
				.considerExifParams(sampleFlag).cacheInMemory(true).cacheOnDisk(true).build();
	}

	private void readAttributes(Context pContext, AttributeSet pAttrs) {
		TypedArray a = pContext.obtainStyledAttributes(pAttrs,
				R.styleable.GJImageView);

		// A missing attribute gives -1, which toScaleType maps to null.
		scaleType = toScaleType(a.getInt(R.styleable.GJImageView_gjLoadingScaleType,
				-1));
		secondaryScaleType = toScaleType(a.getInt(
				R.styleable.GJImageView_gjLoadedScaleType, -1));

		sampleFlag = a.getBoolean(R.styleable.GJImageView_gjConsiderExif, false);
		ratio = a.getFloat(R.styleable.GJImageView_gjRatio, -1f);

		a.recycle();
	}

	/**
	 * Values 0 to 7 map to scale types in the order shown; -1 and any other value give null.
	 */
	private ScaleType toScaleType(int type) {
		ScaleType scaleType = null;
		switch (type) {
		case -1:
			break;
		case 0:
			scaleType = ScaleType.MATRIX;
			break;
		case 1:
			scaleType = ScaleType.FIT_XY;
			break;
		case 2:
			scaleType = ScaleType.FIT_START;
			break;
		case 3:
			scaleType = ScaleType.FIT_CENTER;
			break;
		case 4:
			scaleType = ScaleType.FIT_END;
			break;
		case 5:
			scaleType = ScaleType.CENTER;
			break;
		case 6:
			scaleType = ScaleType.CENTER_CROP;
			break;
		case 7:
			scaleType = ScaleType.CENTER_INSIDE;
			break;
		}
		return scaleType;
	}

	/**
	 * The chained three-argument constructor already reads the attributes and builds the default
	 * options; these calls run both again with the same input.
	 */
	public GJImageView(Context pContext, AttributeSet pAttrs) {
		this(pContext, pAttrs, 0);

		readAttributes(pContext, pAttrs);
		initDisplayOptions();
	}

	private void initDisplayOptions() {
		// The shared loader is initialized only once. Every instance gets these default display
		// options, which setStubImage or a constructor may replace.
		if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(getImageLoaderConfig());
		}
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(sampleFlag)
				.cacheInMemory(true).cacheOnDisk(true).build();

	}

	/**
	 * Built once and kept in the static field. It uses a weak memory cache, caps decoded images
	 * kept in memory at 480 by 800, runs 5 loader threads and gives 15 percent of memory to the
	 * cache. The disc cache is 300 * 1024 * 1024 = 314572800 bytes.
	 */
	private com.nostra13.universalimageloader.core.ImageLoaderConfiguration getImageLoaderConfig() {
		if (sImageLoaderConfig == null) {
			cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(appContext);
			sImageLoaderConfig = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(appContext)
					.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
					.memoryCacheExtraOptions(480, 800)
					.threadPoolSize(5)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCacheSizePercentage(15)
					.discCacheSize(300 * 1024 * 1024).build();
		}
		return sImageLoaderConfig;
	}

	/**
	 * The same resource shows while loading, for an empty URI and on failure, and images are
	 * decoded with IN_SAMPLE_INT scaling.
	 */
	public void setStubImage(int pResId) {
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageOnLoading(pResId)
				.showImageForEmptyUri(pResId)
				.showImageOnFail(pResId)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(sampleFlag)
				.showImageForEmptyUri(pResId)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Unlike the resource version, no image is set for failure and EXIF handling stays at the
	 * builder default.
	 */
	public void setStubImage(Drawable drawable) {
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageOnLoading(drawable).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(drawable)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * A null URL becomes the empty string. android.resource: URIs go straight to setImageURI,
	 * bypassing the loader and these options.
	 */
	public void loadImage(String pUrl) {
		if (pUrl == null)
			pUrl = "";
		imageUrl = pUrl;
		if (pUrl.startsWith("android.resource:"))
			setImageURI(Uri.parse(pUrl));
		else
			loadImageWithListener(pUrl, null);
	}

	public void loadImageWithListener(String pUrl,
			com.nostra13.universalimageloader.core.listener.ImageLoadingListener pImageLoadingListener) {
		imageUrl = pUrl;

		// The wrapped path runs only when both scale types are set, they differ and the URL is
		// non-empty, e.g. CENTER_INSIDE while loading and CENTER_CROP once loaded for a web URL.
		// Otherwise one scale type is set before display: the loading one when present, else the
		// loaded one.
		if (scaleType == null && secondaryScaleType == null) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(pUrl, this, displayOptions, pImageLoadingListener);
		} else if (scaleType == null) {
			setScaleType(secondaryScaleType);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(pUrl, this, displayOptions, pImageLoadingListener);
		} else if (secondaryScaleType == null) {
			setScaleType(scaleType);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(pUrl, this, displayOptions, pImageLoadingListener);
		} else if (secondaryScaleType == scaleType) {
			setScaleType(scaleType);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(pUrl, this, displayOptions, pImageLoadingListener);
		} else if (TextUtils.isEmpty(pUrl)) {
			setScaleType(scaleType);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(pUrl, this, displayOptions, pImageLoadingListener);
		} else {
			loadImageWrapped(pUrl, pImageLoadingListener);
		}
	}

	/**
	 * The caller's listener, which may be null, goes into ImageLoadingListenerWrapper together
	 * with this view.
	 */
	private void loadImageWrapped(String url, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, this, displayOptions,
				new ImageLoadingListenerWrapper(this, listener));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (ratio <= 0)
			return;
		int width = -1;
		int height = -1;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		// Sizes come from the specs. When only the height is exact, the width becomes height *
		// ratio; in every other case the height becomes width / ratio, so ratio 1.5 with a width
		// of 300 gives a height of 200.
		if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
			if (heightMode == MeasureSpec.EXACTLY || widthMode != MeasureSpec.EXACTLY)
				width = (int) (height*ratio);
		} else
			height = (int) (width/ratio);
		setMeasuredDimension(width, height);
	}
}
