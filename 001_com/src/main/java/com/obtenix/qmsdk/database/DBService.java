/*
 * Manages the SQLite file for one database name and runs single statements against it. Each
 * execSQL or query call opens the database and closes it again after use. onCreate builds the
 * contactinfo, history and remind tables. Any upgrade drops and recreates contactinfo and history,
 * which erases their rows. The remind table is rebuilt only when upgrading from a version below 3.
 */
package com.obtenix.qmsdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库新增、更新、删除和查询类
 * 
 */

public class DBService extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
	 */
	private static final int DATABASE_VERSION = 3;

	public DBService(Context context,String name) {
		super(context, name,null, DATABASE_VERSION);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		SQLiteDatabase db= getWritableDatabase();
		db.execSQL(sql, bindArgs);
		db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table [contactinfo]([contactid] varchar(20) primary key,[portraitfile] varchar(200))");
		db.execSQL("create table [history]([contactid] varchar(20),[time] varchar(50),[duration] int,"
				+ "[videomessagefile] varchar(200),[msg_type] int,[msg_content] varchar(255),[isownerfirst] int,[isvideomessage] int,[readflag] int)");
		db.execSQL("drop table if exists [remind]");
		// period and delay are declared varchar, but DBOperate reads them with getLong.
		db.execSQL("create table [remind]([type] int,[mms] varchar(65535),[period] varchar(20),[delay] varchar(20),[week] varchar(20),[enable] varchar(20),[name] varchar(20),[localpath] varchar(100))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists [contactinfo]");
		db.execSQL("create table [contactinfo]([contactid] varchar(20) primary key,[portraitfile] varchar(200))");
		db.execSQL("drop table if exists [history]");
		db.execSQL("create table [history]([contactid] varchar(20),[time] varchar(50),[duration] int,"
				+ "[videomessagefile] varchar(200),[msg_type] int,[msg_content] varchar(255),[isownerfirst] int,[isvideomessage] int,[readflag] int)");
		// The remind rows survive upgrades that start at version 3 or later.
		if (oldVersion < 3) {
			db.execSQL("drop table if exists [remind]");
			db.execSQL("create table [remind]([type] int,[mms] varchar(65535),[period] varchar(20),[delay] varchar(20),[week] varchar(20),[enable] varchar(20),[name] varchar(20),[localpath] varchar(100))");
		}
	}

	public Cursor query(String sql, String[] selectionArgs) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// getCount makes the cursor run the query and fill its first window before the database is
		// closed.
		cursor.getCount();
		db.close();
		return cursor;
	}
	
	/**
	 * An overload for statements without bind arguments; it also closes the database after each
	 * statement.
	 */
	public void execSQL(String sql){
		SQLiteDatabase db= getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

}
