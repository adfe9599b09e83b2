/*
 * Reads and writes the local SQLite database opened through DBOpenHelp: config key/value pairs,
 * login history, and the contact directory kept in the ou and user tables. Each query method opens
 * a database, copies rows into strings, arrays or maps, and closes the cursor and the database
 * before returning, so no connection is held between calls. Missing rows give "", 0 or empty
 * collections rather than null. getUserGuid and getDisplayName are shortcuts over getConfigValue.
 */
package com.quaralia.androidmobile.bizlogic.dbservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.db.DBOpenHelp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DBFrameUtil {
	/**
	 * Created per instance from the given Context and reused by every method.
	 */
	private DBOpenHelp dbOpenHelper;
	public DBFrameUtil(Context con){
		dbOpenHelper = new DBOpenHelp(con);
	}
	/**
	 * 配置表中，key存在的情况下，覆盖原有值，不存在插入新值
	 * @param key
	 * @param value
	 */
	public void setConfigValue(String key, String value){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Deleting before inserting keeps each key on a single row without depending on a table
		// constraint.
		db.execSQL("delete from config where key = ?", new String[]{String.valueOf(key)});
		db.execSQL("insert into config values(?,?)", new String[]{key,value});
		db.close();
	}
	
	/**
	 * 根据查询的config时，返回的值
	 * @param key
	 * @return
	 */
	public String getConfigValue(String key){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select value from config where key=?", new String[]{String.valueOf(key)});	
		String value = "";
		// If several rows match, the last one read wins; if none match, "" is returned.
		while(cursor.moveToNext()){
			value = cursor.getString(0);
			
		}
		cursor.close();
		db.close();
		return value;
	}
	
	/**
	 * 更新登陆历史，如果loginid存在，删除原来内容，在插入新的内容，保证loginid不能重复
	 * @param loginid
	 */
	public void updateLoginHistory(String loginid){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// The delete keeps each loginid on one row, and re-inserting it refreshes its timestamp to
		// now.
		db.execSQL("delete from login_history where loginid=?",new String[]{loginid});
		String date = DateUtil.convertDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		db.execSQL("insert into login_history values(?,?)",new String[]{loginid,date});
		db.close();
	}
	
	/**
	 * 查询登陆历史中的loginid返回
	 * @return
	 */
	public String[] getLoginHistoryInfo(){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select loginid from login_history", null);
		// The array is sized from the row count, so each loginid fills exactly one slot in cursor
		// order; an empty table gives a zero-length array.
		int nums = cursor.getCount();
		String str[] = new String[nums];
		int i = 0;
		while(cursor.moveToNext()){
			
			str[i]  = cursor.getString(0);
			i++;
		}
		cursor.close();
		db.close();
		return str;
	}
	
	/**
	 * 将登录用户的userguid返回
	 */
	public String getUserGuid(){
		
		// Returns "" if no user guid has been saved.
		return getConfigValue(ConfigKey.userguid);
	}
	/**
	 * 将登录用户的displayname返回
	 */
	public String getDisplayName(){
		
		return getConfigValue(ConfigKey.displayname);
	}
	
	/**
	 * 返回user表中人员的数量
	 * @return
	 */
	public int getUserNums(){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from user", null);
		int nums = 0;
		// count(*) always yields exactly one row, so this loop runs once.
		while(cursor.moveToNext()){
			
			nums = cursor.getInt(0);
			
		}
		cursor.close();
		db.close();
		
		return nums;
	}
	
	/**
	 * 返回ou表中单位的数量
	 * @return
	 */
	public int getOuCount(){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from ou", null);
		int nums = 0;
		while(cursor.moveToNext()){
			
			nums = cursor.getInt(0);
			
		}
		cursor.close();
		db.close();
		
		return nums;
	}

	
	/**
	 * 根据userguid返回用户的displayname
	 * @param guid
	 * @return
	 */
	public String getNameByGuid(String guid){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Sets the database locale to Chinese; the guid match below still ignores case because
		// both sides are lowercased.
		db.setLocale(Locale.CHINA);
		Cursor cursor = db.rawQuery("select displayname from user where  LOWER(userguid) = LOWER(?)",new String[]{guid});
		String name = "";
		while(cursor.moveToNext()){
			name = cursor.getString(0);
		}
		
		cursor.close();
		db.close();
		return name;
		
	}
	
	/**
	 * 获得通讯录中指定父级ou下的ou和用户的节点
	 * @param isOrderByPY
	 *            0顺序 1 拼音
	 * @param parentguid
	 *            父级ouguid
	 * @return List<Map<String, Object>>
	 */
	public List<Map<String, Object>> getRootDeptMapReturn(int isOrderByPY, String parentguid) {
		// Returns the departments directly under parentguid first, then that department's users,
		// all in one list of maps.
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		db.setLocale(Locale.CHINA);
		
		Cursor cursor;
		// Both branches run the same department query; the flag only changes how the user query
		// matches guids.
		if (isOrderByPY == 1) {
			cursor = db.rawQuery("select ouname ,ouguid from ou where parentguid = ?", new String[]{parentguid});
		} else {
			cursor = db.rawQuery("select ouname,ouguid from ou where parentguid = ? ",new String[]{parentguid});
		}
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();// 创建一个ArrayList对象
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();

			// Department maps share the title, guid, info, dp and name keys with user maps, so one
			// list can feed both kinds of row; info and dp hold the fixed label "部门" (department).
			map.put("title", cursor.getString(0));
			map.put("guid", cursor.getString(1));
			map.put("info", "部门");
			map.put("dp", "部门");
			map.put("name", cursor.getString(0));
			list.add(map);

		}
		cursor.close();
		if (isOrderByPY == 1) {
			
			// With flag 1 the guid comparison is exact; otherwise both sides are lowercased.
			cursor = db.rawQuery("select displayname,userguid ,loginid,sex,ouname,title,mobile from user ,ou where  user.ouguid = ou.ouguid and user.ouguid =?",new String[]{parentguid});
		} else {
			cursor = db.rawQuery("select displayname,userguid,loginid,sex,ouname,title,mobile from user ,ou where  LOWER(user.ouguid) = LOWER(ou.ouguid) and LOWER(user.ouguid) =LOWER(?)",new String[]{parentguid});
		}
		
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			String title = cursor.getString(0);
			// A null mobile becomes "", and a non-empty one is appended to the name; for example,
			// name "Li" with mobile "138" gives title "Li:138".
			String s = cursor.getString(6)==null?"":cursor.getString(6);	
			if(!s.equals("")){
				title+=":"+s;
			}
			map.put("title", title);

		
			map.put("name", cursor.getString(0));
			
			map.put("guid", cursor.getString(1));
			map.put("username", cursor.getString(2));
			map.put("info", "人员");
			// dp is the department name, plus ":" and the job title when the title is non-empty;
			// for example, "Office:Clerk".
			String dp = cursor.getString(4);
			if (cursor.getString(5) != null && !cursor.getString(5).equals("")) {

				dp += ":" + cursor.getString(5);
			}
			map.put("mobile", s);// 显示旁边
			map.put("dp", dp);// 显示下面
		
			list.add(map);
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * 根据拼音检索人员
	 * @param py
	 * @return
	 */
	public List<Map<String ,Object>> getUserOnPy(String py){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Substring match on the pinyin initials column or the display name; for example, py "zs"
		// becomes "%zs%". Results are sorted by namepyshou.
		String pattern = "%" + py + "%";
		Cursor cursor = db.rawQuery("select displayname ,userguid ,loginid,sex,ou.ouname,title,mobile from user ,ou where  LOWER(user.ouguid) = LOWER(ou.ouguid) " +
				"and (user.namepyshou like ? or user.displayname like ?)order by user.namepyshou asc", new String[]{pattern, pattern});
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();// 创建一个ArrayList对象
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			String title = cursor.getString(0);
			String s = cursor.getString(6)==null?"":cursor.getString(6);	
			if(!s.equals("")){
				title+=":"+s;
			}
			map.put("title", title);
		
			map.put("name", cursor.getString(0));
			map.put("mobile", s);	
			map.put("guid", cursor.getString(1));
			map.put("username", cursor.getString(2));
			map.put("info", "人员");
			String dp = cursor.getString(4);
			if (cursor.getString(5) != null && !cursor.getString(5).equals("")) {

				dp += ":" + cursor.getString(5);
			}
			
			map.put("dp", dp);
			list.add(map);
		}
		cursor.close();
		db.close();
		return list;
		
	}
	
	/**
	 * 返回人员详细信息
	 * @param userguid
	 * @return
	 */
	public Map<String ,String> getUserDetailByUserguid(String userguid){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// userguid is compared exactly here, while the ou join ignores case. If several rows
		// match, later rows overwrite earlier ones; no match returns an empty map.
		Cursor cursor = db.rawQuery("select displayname ,sex,ou.ouname,title,mobile,telephoneoffice,telephonehome,email,ou.ouguid from user ,ou where  LOWER(user.ouguid) = LOWER(ou.ouguid) and userguid = ?",new String[]{userguid});
		// Some keys differ from the column names: telephoneoffice becomes teleoffice,
		// telephonehome becomes telehome, and email becomes mail.
		HashMap<String, String> map = new HashMap<String, String>();
		while(cursor.moveToNext()){
			map.put("displayname",cursor.getString(0));
			map.put("sex", cursor.getString(1));
			map.put("ouname", cursor.getString(2));
			map.put("title", cursor.getString(3));
			map.put("mobile", cursor.getString(4));
			map.put("teleoffice", cursor.getString(5));
			map.put("telehome", cursor.getString(6));
			map.put("mail", cursor.getString(7));
			map.put("ouguid", cursor.getString(8));
		}
		cursor.close();
		db.close();
		return map;
		
	}
	
}
