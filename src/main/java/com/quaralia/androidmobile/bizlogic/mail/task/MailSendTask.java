/*
 * Builds an ATTACHList element from the ATTACHList param and sends it after the five escaped mail
 * fields through MailTask.call. Every attachment gets filename, type, fileguid and content
 * elements. Content is filled only for type 1, by reading the whole file at path into Base64 text
 * without line breaks.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import android.util.Base64;

import com.quaralia.androidmobile.bizlogic.mail.model.SendAttachModel;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 发送邮件：附件逐个写成 ATTACH，本地文件（type 1）的内容以 Base64 放在 content 中
 */
public class MailSendTask extends MailTask {

	public MailSendTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object executeInSubThread() {
		StringBuilder attach = new StringBuilder("<ATTACHList>");
		for (SendAttachModel s : (List<SendAttachModel>) getParams().get("ATTACHList")) {
			attach.append("<ATTACH><filename>" + StringHelp.XMLSwitched(s.filename) + "</filename><type>" + s.type
					+ "</type><fileguid>" + StringHelp.XMLSwitched(s.fileguid) + "</fileguid><content>");
			if (s.type == 1) {
				try (InputStream in = new FileInputStream(s.path)) {
					attach.append(Base64.encodeToString(IOHelp.InputStreamToByte(in), Base64.NO_WRAP));
				} catch (IOException e) {
					// Returned instead of calling the server, so nothing is sent when any one
					// local file cannot be read.
					return "<ReturnInfo><Status>False</Status><Description>附件读取失败：" + s.filename
							+ "</Description></ReturnInfo>";
				}
			}
			attach.append("</content></ATTACH>");
		}
		// The attachment list follows the five text fields inside the paras element that call
		// wraps around them.
		return call("Mail_Send", paras("Subject", "ToUserGuidList", "SecretUserGuidList", "ChaoSongUserGuidList",
				"MailContent") + attach + "</ATTACHList>");
	}
}
