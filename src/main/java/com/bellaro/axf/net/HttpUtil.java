/*
 * Builds HttpClients with 15-second timeouts and downloads a URL into a directory, showing byte
 * progress on an optional dialog. Each download uses its own client and shuts that client's
 * connection manager down when it ends, whether it succeeds or throws.
 */
package com.bellaro.axf.net;

import android.app.ProgressDialog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * HTTP 工具：取得 HttpClient，下载文件.
 */
public class HttpUtil {

	/** 连接与读取的超时（毫秒）. */
	private static final int TIMEOUT = 15000;

	/**
	 * 每次返回一个新的 HttpClient（调用者可以关闭它的连接管理器）.
	 *
	 * @param https 是否访问 https 地址
	 */
	public static DefaultHttpClient getClient(boolean https) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		// Connection timeout bounds the connect; socket timeout bounds each wait for data, both
		// TIMEOUT ms.
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		// https 用系统信任的证书（服务器替身只用 http）
		return new DefaultHttpClient(params);
	}

	/**
	 * 从服务器下载文件（新版本的安装包）到 saveDir，并在进度条上显示进度.
	 */
	public static File getFileFromServer(String url, ProgressDialog pd, String saveDir) throws Exception {
		// A fresh client per call, so the shutdown below touches no other request.
		DefaultHttpClient client = getClient(url.startsWith("https"));
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			if (pd != null) {
				// The dialog's maximum is the Content-Length in bytes, matching the byte total set
				// as progress below.
				pd.setMax((int) entity.getContentLength());
			}
			File dir = new File(saveDir);
			dir.mkdirs();
			String name = url.substring(url.lastIndexOf('/') + 1);
			if (name.length() == 0 || name.indexOf('?') >= 0) {
				name = "update.apk";
			}
			File file = new File(dir, name);
			InputStream is = entity.getContent();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				int total = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					if (pd != null) {
						pd.setProgress(total);
					}
				}
			} finally {
				// FileOutputStream truncated any file of the same name, so the result holds only
				// this download.
				fos.close();
				is.close();
			}
			return file;
		} finally {
			// Exceptions still propagate to the caller after this runs.
			client.getConnectionManager().shutdown();
		}
	}
}
