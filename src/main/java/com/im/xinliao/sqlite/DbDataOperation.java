/*
 * Wraps one writable SQLite database holding four tables: saved logins (reg), referrers
 * (recommend), a local user profile (user) and per-user conversations (msglist). Read methods turn
 * rows into bean objects in insert order; getReg and getRecommend return null instead of an empty
 * list. Writes share the values helper, which skips null strings and ints equal to 99, so updates
 * touch only the columns actually given. insertToMsgList merges repeated conversations by adding
 * up their unread counts.
 */
package com.im.xinliao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.im.xinliao.bean.MsgListEntity;
import com.im.xinliao.bean.Recommend;
import com.im.xinliao.bean.Reg;

import java.util.ArrayList;

/**
 * 本地数据库：登录记录、推荐人、用户资料、消息会话
 */
public class DbDataOperation {

	private static final String DB_NAME = "xinliao.db";
	/**
	 * This order must match the parameter order of insertToReg and updateReg, because values pairs
	 * arguments with columns by position.
	 */
	private static final String[] REG_COLUMNS = { "rauto", "rsave", "ruid", "rname",
			"rpassword", "ravatar", "rvip", "rsex", "rsound", "rshake", "rnotice",
			"rhide", "rage", "rliaotian", "rphone", "rlogintype", "ropenid" };
	private static final String[] USER_COLUMNS = { "nickname", "avatar", "signature", "username" };
	/** updateReg 中表示“不修改”的整数值 **/
	private static final int KEEP = 99;

	private final SQLiteDatabase db;

	public DbDataOperation(Context context) {
		// Each instance opens its own helper. onCreate below runs only when the database file does
		// not exist yet. With version 1, onUpgrade is reached only if that number is raised.
		db = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE reg (_id INTEGER PRIMARY KEY AUTOINCREMENT, rauto INTEGER,"
						+ " rsave INTEGER, ruid TEXT, rname TEXT, rpassword TEXT, ravatar TEXT,"
						+ " rvip INTEGER, rsex INTEGER, rsound INTEGER, rshake INTEGER,"
						+ " rnotice INTEGER, rhide INTEGER, rage INTEGER, rliaotian INTEGER,"
						+ " rphone TEXT, rlogintype INTEGER, ropenid TEXT)");
				db.execSQL("CREATE TABLE recommend (_id INTEGER PRIMARY KEY AUTOINCREMENT, puid TEXT)");
				db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, nickname TEXT,"
						+ " avatar TEXT, signature TEXT, username TEXT)");
				db.execSQL("CREATE TABLE msglist (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,"
						+ " touid TEXT, nickname TEXT, avatar TEXT, content TEXT, num INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** 保存的登录记录，没有时为 null **/
	public ArrayList<Reg> getReg() {
		// Only six of the seventeen columns are read. The indexes 0 to 5 below follow this SELECT
		// list.
		Cursor cursor = db.rawQuery("SELECT ruid, rpassword, rsex, rphone, rlogintype, ropenid"
				+ " FROM reg ORDER BY _id", null);
		ArrayList<Reg> list = new ArrayList<Reg>();
		while (cursor.moveToNext()) {
			list.add(new Reg(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
					cursor.getString(3), cursor.getInt(4), cursor.getString(5)));
		}
		cursor.close();
		return list.isEmpty() ? null : list;
	}

	public void insertToReg(int rauto, int rsave, String ruid, String rname,
			String rpassword, String ravatar, int rvip, int rsex, int rsound,
			int rshake, int rnotice, int rhide, int rage, int rliaotian,
			String rphone, int rlogintype, String ropenid) {
		// Inserts also go through values, so a null String or an int of 99 leaves that column NULL
		// in the new row.
		db.insert("reg", null, values(REG_COLUMNS, rauto, rsave, ruid, rname, rpassword, ravatar, rvip,
				rsex, rsound, rshake, rnotice, rhide, rage, rliaotian, rphone, rlogintype, ropenid));
	}

	/** 修改登录记录：String 为 null 或 int 为 99 的列保持不变 **/
	public void updateReg(int id, int rauto, int rsave, String ruid, String rname,
			String rpassword, String ravatar, int rvip, int rsex, int rsound,
			int rshake, int rnotice, int rhide, int rage, int rliaotian,
			String rphone, int rlogintype, String ropenid) {
		ContentValues values = values(REG_COLUMNS, rauto, rsave, ruid, rname, rpassword, ravatar, rvip,
				rsex, rsound, rshake, rnotice, rhide, rage, rliaotian, rphone, rlogintype, ropenid);
		// When every argument was null or 99 there is nothing to set, and the update is skipped.
		if (values.size() > 0) {
			db.update("reg", values, "_id = ?", new String[] { String.valueOf(id) });
		}
	}

	/** 列值：null 的 String 和值为 99 的 int 不放入 **/
	private static ContentValues values(String[] columns, Object... values) {
		ContentValues contentValues = new ContentValues();
		// values[i] pairs with columns[i], and int arguments arrive autoboxed as Integer. Example:
		// USER_COLUMNS with ("nick", null, "sig", null) produces only nickname and signature.
		for (int i = 0; i < columns.length; i++) {
			// A null is neither an Integer nor a String, so it falls through both branches and is
			// left out.
			if (values[i] instanceof Integer && (Integer) values[i] != KEEP) {
				contentValues.put(columns[i], (Integer) values[i]);
			} else if (values[i] instanceof String) {
				contentValues.put(columns[i], (String) values[i]);
			}
		}
		return contentValues;
	}

	/** 推荐人，没有时为 null **/
	public ArrayList<Recommend> getRecommend() {
		Cursor cursor = db.rawQuery("SELECT puid FROM recommend ORDER BY _id", null);
		ArrayList<Recommend> list = new ArrayList<Recommend>();
		while (cursor.moveToNext()) {
			list.add(new Recommend(cursor.getString(0)));
		}
		cursor.close();
		return list.isEmpty() ? null : list;
	}

	public void insertToRecommend(String puid) {
		ContentValues values = new ContentValues();
		values.put("puid", puid);
		db.insert("recommend", null, values);
	}

	/** 修改本地用户资料，null 的列保持不变；还没有资料时新建 **/
	public void updateUser(String nickname, String avatar, String signature, String username) {
		ContentValues values = values(USER_COLUMNS, nickname, avatar, signature, username);
		// There is no WHERE clause, so every user row is changed. A row is inserted only when none
		// exists, which keeps this method to a single profile row.
		if (db.update("user", values, null, null) == 0) {
			db.insert("user", null, values);
		}
	}

	/** 该用户的消息会话 **/
	public ArrayList<MsgListEntity> getMsgList(String uid) {
		Cursor cursor = db.rawQuery("SELECT nickname, content, num FROM msglist"
				+ " WHERE uid = ? ORDER BY _id", new String[] { uid });
		ArrayList<MsgListEntity> list = new ArrayList<MsgListEntity>();
		while (cursor.moveToNext()) {
			list.add(new MsgListEntity(cursor.getString(0), cursor.getString(1),
					cursor.getInt(2)));
		}
		cursor.close();
		// Unlike getReg, an empty result stays an empty list, so callers can loop over it without
		// a null check.
		return list;
	}

	/** 存入未读消息：同一会话更新内容并累加条数 **/
	public void insertToMsgList(String uid, String touid, String nickname, String avatar,
			String content, int num) {
		// For an existing conversation, the newest nickname, avatar and content replace the old
		// ones and num grows by the incoming count. For example, stored 2 plus incoming 3 gives 5.
		SQLiteStatement update = db.compileStatement("UPDATE msglist SET nickname = ?,"
				+ " avatar = ?, content = ?, num = num + ? WHERE uid = ? AND touid = ?");
		update.bindString(1, nickname);
		update.bindString(2, avatar);
		update.bindString(3, content);
		update.bindLong(4, num);
		update.bindString(5, uid);
		update.bindString(6, touid);
		// No row matched this uid and touid pair, so the conversation is new and is inserted with
		// num as given.
		if (update.executeUpdateDelete() == 0) {
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("touid", touid);
			values.put("nickname", nickname);
			values.put("avatar", avatar);
			values.put("content", content);
			values.put("num", num);
			db.insert("msglist", null, values);
		}
		update.close();
	}
}
