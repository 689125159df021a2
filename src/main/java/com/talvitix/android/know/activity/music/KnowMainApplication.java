/*
 * Sets up the whole process: MultiDex is installed while the base context is attached, and
 * onCreate keeps the application in a static field and configures the shared ImageLoader once. The
 * class also holds statusRunningApp, which the activities set true in onResume and false in
 * onPause.
 */
package com.talvitix.android.know.activity.music;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import androidx.multidex.MultiDex;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.talvitix.android.know.activity.AppConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KnowMainApplication extends Application {
	private static Context context;
	/**
	 * Starts true; since an activity pauses before the next one resumes, it briefly reads false
	 * while moving between screens.
	 */
	public static boolean statusRunningApp = true;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		initImageLoader(context);
	}

	/**
	 * Takes a SHA-1 digest of each signing certificate of the package, Base64-encodes it and
	 * prints it to standard output. A missing package or algorithm is ignored silently.
	 */
	public void printHashKey() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.talvitix.android.know", PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				MessageDigest messageDigest = MessageDigest.getInstance("SHA");
				messageDigest.update(signature.toByteArray());
				System.out.println("KeyHash: " + Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
			}
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		catch (NoSuchAlgorithmException e) {
		}
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		try {
			MultiDex.install(this);
		}
		catch(RuntimeException  e) {
			e.printStackTrace();
		}
	}

	private void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(context, AppConfig.PATH_OF_CACHE_IMAGE_DIR)))
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.memoryCache(new LruMemoryCache(8 * 1024 * 1024))
		.memoryCacheSize(3 * 1024 * 1024)
		.diskCacheSize(500 * 1024 * 1024)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileCount(10000)
		.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		ImageLoader.getInstance().init(config);
	}
}
