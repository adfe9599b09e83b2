/*
 * Copies reference data from a web service into local storage on a worker thread. It first saves
 * the web-info category tree. It then replaces the ou table with the organization list. Finally,
 * if the user reply's Status is True, it replaces the user table and records the sync time under
 * dsTime. Toasts are posted through a Handler so they appear on the thread that built the task.
 * Exceptions in the organization and user steps end the task with false and a failure toast.
 */
package com.quaralia.androidmobile.bizlogic.syn.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.bizlogic.syn.model.OuListModel;
import com.quaralia.androidmobile.bizlogic.syn.model.UserListModel;
import com.quaralia.androidmobile.bizlogic.webinfo.db.WebInfoDb;
import com.quaralia.androidmobile.bizlogic.webinfo.model.WebInfo_GetCateGory_Model;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.db.DBOpenHelp;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.HanzhisToPinYin;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.androidmobile.core.xml.XMLUtil;

import java.util.List;
import java.util.Map;

public class SynTask extends EpointTask {
	/**
	 * Bound to the Looper of the constructing thread, so the task must be created on a thread that
	 * has one; the posted Runnables run there, not on the worker thread.
	 */
	Handler handler = new Handler();

	public SynTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		// Runs before the try block, so an exception here leaves executeInSubThread without the
		// failure toast.
		synWebInfoCategory();
		final String ParentOUGuid = getParams().get("ParentOUGuid").toString();
		// The Context comes from the params map, not from the activity passed to the constructor.
		final Context con = (Context) getParams().get("context");
		final String url = getParams().get("url").toString();
		final String UserGuid = getParams().get("UserGuid").toString();
		handler.post(new Runnable() {
			public void run() {
				ToastUtil.toastLong(con, "正在同步数据...");
			}
		});
		try {

			// 同步组织
			String namespace = getParams().get("namespace").toString();
			String method = "Address_GetAllOUList";
			WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
			String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><ParentOUGuid>%s</ParentOUGuid></paras>";
			ParasXml = String.format(ParasXml, TextUtils.htmlEncode(UserGuid), TextUtils.htmlEncode(ParentOUGuid));
			webservice.addProperty("ValidateData", getParams().get("ValidateData").toString());
			webservice.addProperty("ParasXml", ParasXml);
			String bs = webservice.start();
			// The organization reply's Status is not checked, and the ou table is replaced before
			// the user request is sent. If the user step then fails, the new organizations stay
			// alongside the old users.
			String OuListXML = StringHelp.getAttOut(bs, "OuList");
			List<OuListModel> oulist = XMLUtil.DomAnalysisCommon(OuListXML, OuListModel.class);
			setOuList(con, oulist);

			// 同步人员
			String method_synuser = "Address_GetAllUserList";
			WebServiceUtilDAL webservice1 = new WebServiceUtilDAL(url, method_synuser, namespace);
			String ParasXmlUser = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><KeyWord></KeyWord><ParentOUGuid>%s</ParentOUGuid></paras>";
			ParasXmlUser = String.format(ParasXmlUser, TextUtils.htmlEncode(UserGuid), TextUtils.htmlEncode(ParentOUGuid));
			webservice1.addProperty("ValidateData", getParams().get("ValidateData").toString());
			webservice1.addProperty("ParasXml", ParasXmlUser);
			String bsUser = webservice1.start();
			final String xml = bsUser.toString();
			String ReturnInfo = StringHelp.getXMLAtt(xml, "ReturnInfo");
			final String Status = StringHelp.getXMLAtt(ReturnInfo, "Status");
			// Status is compared ignoring case, so "True" and "true" both pass. Any other value
			// shows the server's Description and returns false without touching the user table.
			if (!Status.equalsIgnoreCase("True")) {
				handler.post(new Runnable() {
					public void run() {
						ToastUtil.toastWorning(con, StringHelp.getXMLAtt(xml, "Description"));
					}
				});
				return false;
			}
			String UserListXML = StringHelp.getAttOut(bsUser, "UserList");
			List<UserListModel> userlist = XMLUtil.DomAnalysisCommon(UserListXML, UserListModel.class);
			setUserListPaging(con, userlist);
			handler.post(new Runnable() {
				public void run() {
					ToastUtil.toastLong(con, "数据同步成功");
				}
			});
			DBFrameUtil db = new DBFrameUtil(con);
			// Recorded only after both tables have been written.
			db.setConfigValue("dsTime", DateUtil.getCurrentTime());
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.post(new Runnable() {
				public void run() {
					ToastUtil.toastWorning(con, "同步失败");
				}
			});
			return false;
		}
	}

	/**
	 * Replaces the whole ou table in one transaction. If any insert throws, endTransaction runs
	 * without setTransactionSuccessful, which rolls back the delete too and keeps the old rows. An
	 * empty list commits an empty table. The fourth column is always null.
	 */
	public void setOuList(Context con, List<OuListModel> oulist) {
		DBOpenHelp helper = new DBOpenHelp(con);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.execSQL("delete from ou");
			for (OuListModel o : oulist) {
				String sql = "insert into ou values(?,?,?,?)";
				Object[] args = { o.OUGuid, o.OUName, o.ParentOUGuid, null };
				db.execSQL(sql, args);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// Closed here, so each call opens and closes its own connection.
			db.close();
		}
	}

	/**
	 * Replaces the user table the same way, with 16 positional values per row. Positions 1, 8, 13,
	 * 14 and 15 are null, and the last position holds the first-letter spelling of DisplayName.
	 */
	public void setUserListPaging(Context con, List<UserListModel> ulist) {
		DBOpenHelp helper = new DBOpenHelp(con);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.execSQL("delete from user");
			for (UserListModel u : ulist) {
				String sql = "insert into user values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				String szm = "";
				// If conversion throws, szm stays empty, so one unconvertible name does not abort
				// the whole transaction.
				try {
					szm = HanzhisToPinYin.cn2FirstSpell(u.DisplayName);
				} catch (Exception e) {
				}
				Object[] args = { null, u.UserGuid, u.OUGuid, u.DisplayName, u.Mobile, u.TelephoneOffice, u.Title, null, u.Fax, u.Sex, u.Email, u.TelephoneHome, null, null, null, szm };
				db.execSQL(sql, args);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Fetches the category tree for the user and passes the parsed CateGoryList entries to
	 * WebInfoDb for saving. It reads its own values from params and shares no locals with
	 * executeInSubThread.
	 */
	public void synWebInfoCategory() {
		String UserGuid = getParams().get("UserGuid").toString();
		String url = getParams().get("url").toString();
		String namespace = getParams().get("namespace").toString();
		String ValidateData = getParams().get("ValidateData").toString();
		String method = "WebInfo_GetCateGoryTree";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
		webservice.addProperty("ValidateData", ValidateData);
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid></paras>";
		ParasXml = String.format(ParasXml, TextUtils.htmlEncode(UserGuid));
		webservice.addProperty("ParasXml", ParasXml);
		
		String bs = webservice.start();
		String listxml = StringHelp.getXMLAttOut(bs, "CateGoryList");
		List<WebInfo_GetCateGory_Model> list = XMLUtil.DomAnalysisCommon(listxml, WebInfo_GetCateGory_Model.class);
		WebInfoDb.saveWebInfoCategoryList((Context) getParams().get("context"), list);
	}
}
