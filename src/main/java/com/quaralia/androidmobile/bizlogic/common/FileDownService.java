/*
 * Builds a download address for an attachment, checks that its save path stays inside the
 * attachment folder, and starts a download thread with both. Large attachments are refused with a
 * warning toast instead.
 */
package com.quaralia.androidmobile.bizlogic.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.tools.DownloadThread;

public class FileDownService {
	/**
	 * 
	 * @param con 上下文
	 * @param downtype 下载类型(0代表相对路径，1代表绝对路径)
	 * @param DownloadUrl 下载路径
	 * @param isBigFile 是否大附件
	 * @param saveguid 附件GUID
	 * @param fileName 文件名称
	 * @param attachdownMainPath 附件下载主目录
	 */
	public static void download(Context con ,String downtype,String  DownloadUrl,String isBigFile,String saveguid ,String fileName,String attachdownMainPath){
		// Any value other than "1" counts as a normal attachment.
		if(!isBigFile.equals("1")){
			String downurl = "";
			String[] ss = new DBFrameUtil(con).getConfigValue("webserviceurl").split("/");
				for(int i=0;i<ss.length-1;i++){
					downurl += ss[i] + "/";
				}
			downurl += DownloadUrl;
			// Type "1" means DownloadUrl is already absolute, so the built prefix is discarded.
			if(downtype.equals("1")){
				downurl = DownloadUrl;
			}
			String savePath = attachdownMainPath + "/" + saveguid + "/" + fileName;
			// Stops file names such as "../x" from resolving outside attachdownMainPath.
			if(!isInsideFolder(attachdownMainPath, savePath)){
				ToastUtil.toastWorning(con, "附件名称无效！");
				return;
			}
			// 启动下载线程下载附件
			new DownloadThread(con,downurl, savePath).start();
		}
		else{
			ToastUtil.toastWorning(con, "大附件无法下载！");
		}
	}

	/**
	 * Compares canonical paths so that ".." segments are resolved first. The trailing separator
	 * keeps base "/a/b" from matching "/a/bc". Any IOException counts as outside.
	 */
	private static boolean isInsideFolder(String basePath, String targetPath){
		try{
			String base = new File(basePath + "/").getCanonicalPath();
			String target = new File(targetPath).getCanonicalPath();
			if(!base.endsWith(File.separator)){
				base += File.separator;
			}
			return target.startsWith(base);
		}catch(IOException e){
			return false;
		}
	}
}
