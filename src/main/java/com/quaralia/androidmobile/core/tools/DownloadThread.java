/*
 * Downloads one URL to a file on its own thread, then shows "下载完成" or "下载失败" as a toast on the
 * main thread. Any exception, including a non-200 status, takes the failure path.
 */
package com.quaralia.androidmobile.core.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quaralia.androidmobile.core.control.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到savePath，完成后提示
 */
public class DownloadThread extends Thread {
	private Context con;
	private String url;
	private String savePath;

	public DownloadThread(Context con, String url, String savePath) {
		this.con = con;
		this.url = url;
		this.savePath = savePath;
	}

	@Override
	public void run() {
		String msg = "下载完成";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Thrown so that a bad status reaches the same catch and the failure toast.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			File f = new File(savePath);
			// Creates missing folders. A savePath with no parent makes getParentFile null and ends
			// in the failure toast.
			f.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(f);
			byte[] buf = new byte[4096];
			int n;
			// Copies in 4096-byte chunks until read returns -1.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			msg = "下载失败";
		}
		final String result = msg;
		// A Toast needs a looper thread, so the message is posted to the main one.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ToastUtil.toastShort(con, result);
			}
		});
	}
}
