/*
 * Holds static configuration strings: a local image cache directory built under the external
 * storage root when the class loads, and three image server base URLs that differ only in their
 * final numbered segment.
 */
package com.talvitix.android.know.activity;

import android.os.Environment;

public class AppConfig {

    // nama Path SD Card
    private static String SD_PATH = Environment.getExternalStorageDirectory().toString();


    // folder path image
    public static String PATH_OF_CACHE_IMAGE_DIR = SD_PATH+"/talvitix/know/imageCache/";

    // folder path image location server
    public static String imageSingerArtist_server0 = "http://cloud.provider.example/singer-all/0/";
    public static String imageSingerArtist_server1 = "http://cloud.provider.example/singer-all/1/";
    public static String imageSingerArtist_server2 = "http://cloud.provider.example/singer-all/2/";
}
