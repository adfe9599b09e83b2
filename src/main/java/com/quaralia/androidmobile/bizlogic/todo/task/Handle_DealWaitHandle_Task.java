package com.quaralia.androidmobile.bizlogic.todo.task;

import android.util.Base64;

import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 按所选操作办理标准流程的待办，送往目标活动的处理人；手写批注后的PDF（PDFPath处的文件）以Base64
 * 放在PDFFileContent中一起上传，没有该文件时为空
 */
public class Handle_DealWaitHandle_Task extends EpointTask {

	public Handle_DealWaitHandle_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		String pdf = "";
		// PDFPath must be in params even without a PDF; a path to no file leaves pdf empty.
		File f = new File(getParams().get("PDFPath").toString());
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				pdf = Base64.encodeToString(IOHelp.InputStreamToByte(in), Base64.NO_WRAP);
			} catch (IOException e) {
				// Returned instead of calling the server when the file exists but cannot be read.
				return "<ReturnInfo><Status>False</Status><Description>PDF读取失败</Description></ReturnInfo>";
			}
		}
		getParams().put("PDFFileContent", pdf);
		return TodoWebService.start(getParams(), "Handle_DealWaitHandle", "UserGuid", "MessageItemGuid",
				"OperationGuid", "Opinion", "TargetActivityList", "PiBanUserGuidLst",
				"YueDuUserGuidLst", "PDFPath", "PDFFileContent", "SendSms", "SendSms_JJCD");
	}
}
