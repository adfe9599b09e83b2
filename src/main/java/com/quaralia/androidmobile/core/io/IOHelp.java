/*
 * File helpers: create a folder, read a stream into memory, delete a tree, and open a file with
 * whichever app handles its type.
 */
package com.quaralia.androidmobile.core.io;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.quaralia.androidmobile.core.control.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件处理
 */
public class IOHelp {
	public static void FoldCreate(String dir) {
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * Reads to the end in 4096-byte chunks. The stream is not closed here, so the caller still
	 * owns it.
	 */
	public static byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/**
	 * 删除文件或文件夹（包括其中所有内容）
	 */
	public static void deleteFile(File f) {
		// listFiles returns null for a plain file, which ends the recursion. Children are deleted
		// first because a non-empty directory cannot be deleted.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteFile(c);
			}
		}
		f.delete();
	}

	/**
	 * 按文件类型用手机上的程序打开文件
	 */
	public static void doOpenFile(Context con, String path) {
		File f = new File(path);
		// The extension is the text after the last dot, lowercased, so "a/Report.PDF" looks up
		// "pdf". A path with no dot looks up the whole lowercased path.
		String type = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), type == null ? "*/*" : type);
		try {
			con.startActivity(intent);
		} catch (Exception e) {
			ToastUtil.toastWorning(con, "没有可以打开该文件的程序");
		}
	}
}
