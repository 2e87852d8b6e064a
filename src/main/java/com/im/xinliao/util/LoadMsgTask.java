/*
 * Callback that merges each unread-message entry of a successful JSON reply into the msglist table
 * for the given user. It then totals the unread counts over all of that user's conversations and
 * broadcasts the total as "msgNum".
 */
package com.im.xinliao.util;

import android.content.Context;
import android.content.Intent;

import com.im.xinliao.bean.MsgListEntity;
import com.im.xinliao.sqlite.DbDataOperation;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未读消息的回调：存入本地会话表，再广播未读总数
 */
public class LoadMsgTask extends AjaxCallBack<Object> {

	private final Context mContext;
	private final String mUid;

	public LoadMsgTask(Context context, String uid) {
		mContext = context;
		mUid = uid;
	}

	@Override
	public void onSuccess(Object t) {
		try {
			JSONObject jsonObject = new JSONObject(t.toString());
			if (!jsonObject.getBoolean("status")) {
				return;
			}
			DbDataOperation db = new DbDataOperation(mContext);
			JSONArray data = jsonObject.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject msg = data.getJSONObject(i);
				// The sender's "uid" becomes touid, so repeated replies about the same sender add
				// to one row.
				db.insertToMsgList(mUid, msg.getString("uid"), msg.getString("nickname"),
						msg.getString("avatar"), msg.getString("content"), msg.getInt("num"));
			}
			// This sums the stored counts, not just this reply's. Conversations holding 2 and 4
			// after merging give msgNum 6.
			int msgNum = 0;
			for (MsgListEntity entity : db.getMsgList(mUid)) {
				msgNum += entity.getMsgNum();
			}
			Intent intent = new Intent("MAINAGE_RECEIVED_ACTION");
			intent.putExtra("msgNum", msgNum);
			mContext.sendBroadcast(intent);
		} catch (JSONException e) {
			// A bad entry stops the loop. Entries already merged stay, and no broadcast is sent.
			e.printStackTrace();
		}
	}
}
