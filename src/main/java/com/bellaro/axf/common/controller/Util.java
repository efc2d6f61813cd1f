/*
 * Encodes a Bitmap as PNG bytes for sharing, and can recycle the Bitmap afterwards.
 */
package com.bellaro.axf.common.controller;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的工具.
 */
public class Util {

	/**
	 * 图片转为 PNG 字节（图片为 null 时返回 null）.
	 *
	 * @param needRecycle 转换后回收图片
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling comes after compress because a recycled bitmap can no longer be encoded;
			// the caller must not use bmp again when needRecycle is true.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
