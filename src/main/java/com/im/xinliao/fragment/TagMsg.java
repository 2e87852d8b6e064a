/*
 * Shows the current user's stored conversations as plain text rows in a ListView. onCreateView
 * inflates the layout, keeps the list in a static field and calls init, which rebuilds the rows
 * from the local msglist table. Because the field is static, calling geneItems on any instance,
 * even one fresh from getInstance, refreshes the list created most recently.
 */
package com.im.xinliao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.im.xinliao.R;
import com.im.xinliao.android.BaseFragment;
import com.im.xinliao.bean.MsgListEntity;
import com.im.xinliao.sqlite.DbDataOperation;

import java.util.ArrayList;

/**
 * 消息页：本地保存的会话列表
 */
public class TagMsg extends BaseFragment {

	/** 静态控件，getInstance() 返回的新对象也能刷新列表 **/
	public static ListView msg_list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_maintag_msg, null);
		msg_list = (ListView) mView.findViewById(R.id.msg_list);
		init();
		return mView;
	}

	public static TagMsg getInstance() {
		return new TagMsg();
	}

	/**
	 * 重新生成会话列表
	 */
	public void geneItems(int type) {
		// Until some instance has created its view there is no list to fill.
		if (msg_list == null) {
			return;
		}
		ArrayList<String> items = new ArrayList<String>();
		// mApplication is the static field from BaseFragment, so the user id comes from whichever
		// fragment last ran onCreate.
		for (MsgListEntity entity : new DbDataOperation(msg_list.getContext())
				.getMsgList(mApplication.UserID())) {
			// A conversation with nickname "nick", 3 unread and content "hi" shows as nick（3）：hi.
			items.add(entity.getNickname() + "（" + entity.getMsgNum() + "）：" + entity.getContent());
		}
		msg_list.setAdapter(new ArrayAdapter<String>(msg_list.getContext(),
				android.R.layout.simple_list_item_1, items));
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void init() {
		geneItems(0);
	}

	@Override
	protected void showLoadingDialog(String text) {
	}

	@Override
	protected void dismissLoadingDialog() {
	}
}
