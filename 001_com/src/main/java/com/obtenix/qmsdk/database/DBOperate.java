/*
 * Reads and writes contacts, history records and reminder timers in a per-user SQLite database.
 * Each method opens a new DBService named by the identity argument and runs one statement through
 * it. getRemoteTimer is the exception: it builds the name from the stored identity plus ".db".
 * Results are mapped from cursor rows to VideoHistory or RemoteTimer beans. insertOrUpdateContact
 * looks a contact up first, then chooses between the private add and update methods.
 */
package com.obtenix.qmsdk.database;

import android.content.Context;
import android.database.Cursor;

import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 通讯录和历史记录数据库操作类
 *
 */
public class DBOperate {

	/**
	 * 添加联系人信息。
	 *
	 * @param contactid
	 *            联系人身份。
	 * @param portraitfile
	 *            联系人头像。
	 */
	private void addContact(Context context,String identity, String contactid, String portraitfile) {
		// A new helper per call; identity is passed as the database file name.
		DBService dbService = new DBService(context,identity);
		Object[] args = new Object[2];
		args[0] = contactid;
		args[1] = portraitfile;
		// contactid is the primary key, so inserting an existing id fails; insertOrUpdateContact
		// checks first.
		dbService.execSQL("insert into contactinfo(contactid,portraitfile) values(?,?)", args);
	}

	/**
	 * 更新联系人信息
	 *
	 * @param contactid
	 *            联系人身份
	 * @param portraitfile
	 *            联系人头像
	 */
	private void updateContactById(Context context,String identity, String contactid, String portraitfile) {
		DBService dbService = new DBService(context,identity);
		Object[] args = new Object[2];
		// The argument order follows the placeholders: portraitfile for SET, contactid for WHERE.
		args[0] = portraitfile;
		args[1] = contactid;
		dbService.execSQL("update contactinfo set portraitfile=? where contactid=?", args);
	}

	/**
	 * 新增历史记录。
	 *
	 * @param videoHistory
	 */
	public void addHistory(Context context,String identity, VideoHistory videoHistory) {
		DBService dbService = new DBService(context,identity);
		// Nine values in the same order as the column list of the insert below.
		Object[] args = new Object[9];
		args[0] = videoHistory.getContactid();
		args[1] = videoHistory.getTime();
		args[2] = videoHistory.getDuration();
		args[3] = videoHistory.getVideomessagefile();
		args[4] = videoHistory.getMsg_type();
		args[5] = videoHistory.getMsg_content();
		args[6] = videoHistory.getIsownerfirst();
		args[7] = videoHistory.getIsvideomessage();
		args[8] = videoHistory.getReadflag();
		dbService.execSQL("insert into history(contactid,time,duration,videomessagefile,msg_type,msg_content,isownerfirst,isvideomessage,readflag) values(?,?,?,?,?,?,?,?,?)", args);
	}

	/**
	 * 通过联系人身份来删除联系人。
	 *
	 * @param contactid
	 *            联系人身份。
	 */
	public void deleteContact(Context context,String identity, String contactid) {
		DBService dbService = new DBService(context,identity);
		Object[] args = new Object[1];
		args[0] = contactid;
		// Removes only the contactinfo row; history rows for this contact stay.
		dbService.execSQL("delete from contactinfo where contactid=?", args);
	}

	/**
	 * 通讯记录和历史记录的公有查询方法
	 *
	 * @param sql
	 *            sql语句
	 * @param selectionArgs
	 *            查询的选择参数
	 */
	public Cursor doQuery(Context context,String identity, String sql, String[] selectionArgs) {
		// Returns the cursor still open; the caller must close it, as the methods below do.
		DBService dbService = new DBService(context,identity);
		Cursor cursor = dbService.query(sql, selectionArgs);
		return cursor;
	}

	/**
	 * 通过联系人身份查询该联系人的历史记录。
	 *
	 * @param contactid
	 *            联系人身份
	 * @return 返回联系人身份对应的历史记录列表，按时间倒序
	 */
	public List<VideoHistory> getHistoryById(Context context,String identity, String contactid) {
		List<VideoHistory> arrayList = new ArrayList<>();
		// time is a varchar column, so "desc" sorts by text, which is newest first only if the
		// time strings sort like dates.
		Cursor cursor = doQuery(context,identity, "select * from history where contactid=? order by time desc ", new String[] { String.valueOf(contactid) });
		// No rows gives an empty list, never null.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Columns are looked up by name here, so the table's column order doesn't matter,
				// unlike getRemoteTimer.
				String time = cursor.getString(cursor.getColumnIndex("time"));
				int duration = cursor.getInt(cursor.getColumnIndex("duration"));
				String videomessagefile = cursor.getString(cursor.getColumnIndex("videomessagefile"));
				int msg_type = cursor.getInt(cursor.getColumnIndex("msg_type"));
				String msg_content = cursor.getString(cursor.getColumnIndex("msg_content"));
				int isownerfirst = cursor.getInt(cursor.getColumnIndex("isownerfirst"));
				int isvideomessage = cursor.getInt(cursor.getColumnIndex("isvideomessage"));
				int readflag = cursor.getInt(cursor.getColumnIndex("readflag"));

				VideoHistory videoHistory = new VideoHistory();
				// contactid comes from the argument rather than from the row.
				videoHistory.setContactid(contactid);
				videoHistory.setTime(time);
				videoHistory.setDuration(duration);
				videoHistory.setVideomessagefile(videomessagefile);
				videoHistory.setMsg_type(msg_type);
				videoHistory.setIsownerfirst(isownerfirst);
				videoHistory.setIsvideomessage(isvideomessage);
				videoHistory.setReadflag(readflag);
				videoHistory.setMsg_content(msg_content);
				arrayList.add(videoHistory);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * 通过联系人Id查询该联系人的头像文件名
	 *
	 * @param contactid
	 *            联系人身份
	 * @return 返回联系人身份对应的头像文件名
	 */
	public String getPortraitFileById(Context context,String identity, String contactid) {
		String sql = "select * from contactinfo where contactid = ?";
		Cursor c = doQuery(context,identity, sql, new String[] { String.valueOf(contactid) });
		// Stays an empty string when the contact has no row.
		String portraitfile = "";
		if (c.getCount() > 0) {
			c.moveToFirst();
			// contactid is the primary key, so there is at most one row.
			portraitfile = c.getString(c.getColumnIndex("portraitfile"));
		}
		c.close();
		return portraitfile;
	}

	/**
	 * 查询所有定时提醒的提醒信息。
	 *
	 * @return 返回所有定时提醒的信息（类型、提醒语、周期、时延、星期、启用状态、名称）
	 */
	public List<RemoteTimer> getRemoteTimer(Context context) {
		Cursor query;
		// A null context returns null rather than an empty list.
		if (context != null) {
			DBService dbService = new DBService(context, PreferenceUtil.getInstance().getIdentity() + ".db");
			query = dbService.query("SELECT * FROM remind", new String[] {});
			ArrayList<RemoteTimer> arrayList = new ArrayList<>();
			while (query.moveToNext()) {
				RemoteTimer remoteTimer = new RemoteTimer();
				// Columns are read by position and rely on the remind order type, mms, period,
				// delay, week, enable, name, localpath. period and delay are stored as varchar,
				// and SQLite converts them to numbers for getLong.
				int type = query.getInt(0);
				String mms = query.getString(1);
				long period = query.getLong(2); // 周期
				long delay = query.getLong(3); // 时延
				String weeks = query.getString(4);
				String enable = query.getString(5);
				String name = query.getString(6);
				// The localpath column is read and then discarded.
				query.getString(7);
				remoteTimer.setType(type);
				remoteTimer.setDelay(delay);
				remoteTimer.setPeriod(period);
				remoteTimer.setMms(mms);
				remoteTimer.setWeeks(weeks);
				remoteTimer.setEnable(enable);
				remoteTimer.setName(name);
				arrayList.add(remoteTimer);
			}
			query.close();
			return arrayList;
		}else {
			return null;
		}
	}

	/**
	 * 添加或者更新联系人信息
	 *
	 * @param contactid
	 *            联系人身份
	 * @param portraitfile
	 *            联系人头像
	 */
	public void insertOrUpdateContact(Context context,String identity, String contactid, String portraitfile) {
		String sql = "select * from contactinfo where contactid = ?";
		Cursor c = doQuery(context,identity, sql, new String[] { String.valueOf(contactid) });
		// Zero matching rows means insert; otherwise the existing row's portrait is updated.
		if (c.getCount() == 0) {
			addContact(context,identity, contactid, portraitfile);
		} else {
			updateContactById(context,identity, contactid, portraitfile);
		}
		c.close();
	}

	/*
	 * 将历史记录设置为已读。
	 */
	public void setHistoryRead(Context context,String identity, String number, String time) {
		DBService dbService = new DBService(context,identity);
		Object[] args = new Object[3];
		// readflag becomes 1 only for the row that matches both the contact and the exact time
		// string.
		args[0] = 1;
		args[1] = number;
		args[2] = time;
		dbService.execSQL("update history set readflag=? where contactid=? and time=?", args);
	}
}
