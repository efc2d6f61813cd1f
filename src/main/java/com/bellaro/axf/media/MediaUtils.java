/*
 * Fetches an image over HTTP, makes a scaled thumbnail from a local video, and writes a bitmap to
 * a PNG file. The three static methods share no state. Each returns null on failure instead of
 * throwing.
 */
package com.bellaro.axf.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片与视频的工具.
 */
public class MediaUtils {

	/**
	 * 从网络取得图片；失败时返回 null.
	 */
	public static Bitmap getHttpBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			// Any status other than 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				// decodeStream answers null for bytes that are not an image, so the caller gets
				// the same null as for a network failure.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				// This runs on every exit, the early null returns included.
				conn.disconnect();
			}
		}
	}

	/**
	 * 本地视频的缩略图，缩放为 width x height；失败时返回 null.
	 */
	public static Bitmap createVideoThumbnailLocal(String path, int width, int height) {
		// Null here when the path cannot be read as a video.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT recycles the MINI_KIND frame once the centre-cropped copy exists,
		// so only the returned bitmap may be used.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 图片存为 PNG 文件；失败时返回 null.
	 */
	public static File getPngByBitmap(Bitmap bitmap, String filePath) {
		if (bitmap == null) {
			return null;
		}
		File file = new File(filePath);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				fos.close();
			}
			// The file is returned only after the stream has closed without an exception.
			return file;
		} catch (Exception e) {
			return null;
		}
	}
}
