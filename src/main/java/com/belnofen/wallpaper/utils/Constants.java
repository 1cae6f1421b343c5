package com.belnofen.wallpaper.utils;

import android.os.Environment;

import java.io.File;

/**
 * Folders on external storage. Callers always join names with new File(dir, name), so the
 * trailing separator makes no difference to the paths they build.
 */
public class Constants {

    /**
     * The app's picture folder: the downloader saves every picture here, and the auto switch and
     * the downloaded-pictures screen read it back.
     */
    public static final String path = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "Wallpaper" + File.separator;

    /**
     * Where DownloadModel keeps its (video) downloads, beside the picture folder so that they are
     * never counted as pictures.
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "WallpaperDownload" + File.separator;
}
