package com.talvitix.android.know.global;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.talvitix.android.know.R;

public class ImageLoaderHolder {
    /**
     * Set on the first create() call and returned by every later call.
     */
    private static ImageLoaderHolder imageLoaderHolder;

    private DisplayImageOptions functionOption;
    private DisplayImageOptions singerAvatarOption;
    private DisplayImageOptions topBangOption;
    private DisplayImageOptions WheelPictureOption;
    private DisplayImageOptions MovieClassOption;
    private DisplayImageOptions NoDefaultImageOption;
    private DisplayImageOptions movieAvatarOption;

    private ImageLoader imageLoader;

    /**
     * Private, so instances come only from create().
     */
    private ImageLoaderHolder() {
        imageLoader = ImageLoader.getInstance();
        initOptions();
    }

    /**
     * Only the singer-avatar and movie-avatar presets show the default_square drawable while
     * loading, for an empty URI and on failure; the rest show no placeholder in those cases.
     */
    private void initOptions() {
        // Stretches the image to exactly fill the view and fades it in over 500 ms.
        functionOption = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();

        singerAvatarOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_square)
                .showImageForEmptyUri(R.drawable.default_square)
                .showImageOnFail(R.drawable.default_square)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();

        // This preset and the next three have identical settings: memory and disk caching with
        // EXIF data ignored.
        topBangOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();

        WheelPictureOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();

        MovieClassOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();

        NoDefaultImageOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();

        // Adds IN_SAMPLE_INT scaling, so a large image is downsampled by a whole-number factor
        // before display.
        movieAvatarOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_square)
                .showImageForEmptyUri(R.drawable.default_square)
                .showImageOnFail(R.drawable.default_square)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    public static ImageLoaderHolder create() {
        if (null == imageLoaderHolder) {
            imageLoaderHolder = new ImageLoaderHolder();
        }
        return imageLoaderHolder;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void displayImageForFunction(String imageUrl, ImageView imageView) {
        imageLoader.displayImage(imageUrl, imageView, functionOption);
    }

    public void displayImageForSingerAvatar(String imageUrl, ImageView imageView) {
        imageLoader.displayImage(imageUrl, imageView, singerAvatarOption);
    }

    public void displayImageForTopBang(String imageUrl, ImageView imageView) {
        imageLoader.displayImage(imageUrl, imageView, topBangOption);
    }

    public void displayImageForWheelPicture(String imageUrl, ImageView imageView) {
        imageLoader.displayImage(imageUrl, imageView, WheelPictureOption);
    }

    public void displayImageForMovieClass(int item, ImageView imageView) {
        imageLoader.displayImage("drawable://" + item, imageView, MovieClassOption);
    }

    /**
     * Loads without a view and with the loader's default options; the bitmap reaches the caller
     * only through the listener.
     */
    public void loadImageForMovie(String imageUrl, ImageLoadingListener listener) {
        imageLoader.loadImage(imageUrl, listener);
    }

    public void displayImageForMovieAvatar(String imageUrl, ImageView imageView) {
        imageLoader.displayImage(imageUrl, imageView, movieAvatarOption);
    }

    /**
     * Same preset as displayImageForMovieAvatar, plus a listener for load progress and result.
     */
    public void displayImageForMovieList(String imageUrl, ImageView imageView, ImageLoadingListener listener) {
        imageLoader.displayImage(imageUrl, imageView, movieAvatarOption, listener);
    }

    public void displayForNoDefaultImageByURL(String uri, ImageView imageView) {
        imageLoader.displayImage(uri, imageView, NoDefaultImageOption);
    }

    public void displayForNoDefaultImageByID(int id, ImageView imageView) {
        imageLoader.displayImage("drawable://" + id, imageView, NoDefaultImageOption);
    }

    public void displayFromSDCard(String absoluteFilePath, ImageView imageView) {
        imageLoader.displayImage("file://" + absoluteFilePath, imageView, NoDefaultImageOption);
    }

    /**
     * The path is taken relative to the app's assets folder.
     */
    public void displayFromAssets(String relativeFilePath, ImageView imageView) {
        imageLoader.displayImage("assets://" + relativeFilePath, imageView, NoDefaultImageOption);
    }

    /**
     * Empties both caches for every image, not only those shown through this holder.
     */
    public void clearAllCache() {
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
    }

    /**
     * Uses the same key string for the disk cache and the memory cache.
     */
    public void clearCacheFromeKey(String memoryCacheKey) {
        DiskCacheUtils.removeFromCache(memoryCacheKey, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(memoryCacheKey, imageLoader.getMemoryCache());
    }
}
