/*
 * Hosts the app's main five-tab screen and starts the background work it needs once the user is
 * known. onCreate does the setup only when the application's Sex() is non-zero. When the user ID
 * also differs from MainApplication.mTempUid, it sums the unread count, registers the push client
 * id, reads messages and checks for updates. It then builds the tabs, registers a receiver for
 * unread-count broadcasts, loads the gift list and sets up payment. The static fields ct,
 * main_layout and mainHost hold this instance's views so other code can reach them.
 * setMsgCountShow depends on the message tab being the fourth tab added in setupFragment.
 */
package com.im.xinliao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.iapppay.sdk.main.IAppPay;
import com.igexin.sdk.PushManager;
import com.im.xinliao.R;
import com.im.xinliao.android.BaseActivity;
import com.im.xinliao.android.BaseTaskDialog;
import com.im.xinliao.bean.MsgListEntity;
import com.im.xinliao.fragment.TagMsg;
import com.im.xinliao.service.MainApplication;
import com.im.xinliao.sqlite.DbDataOperation;
import com.im.xinliao.util.CallWebApi;
import com.im.xinliao.util.LoadCidTask;
import com.im.xinliao.util.LoadGiftTask;
import com.im.xinliao.util.LoadMsgTask;
import com.im.xinliao.util.StringUtils;
import com.im.xinliao.util.UpdateManager;
import com.im.xinliao.view.Roesview;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;

/**
 * 主程序类
 */
public class MainActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener {
	private static final String TAG = "[MainActivity]";
	public static RelativeLayout main_layout;
	private static TabHost.TabSpec mTabHall;
	private static TabHost.TabSpec mTabVideo;
	private static TabHost.TabSpec mTabMe;
	private static TabHost.TabSpec mTabRanking;
	private static TabHost.TabSpec mTabMsg;
	/**
	 * Tab chosen at start, read from the "Tab" extra: 1 ranking, 2 video, 3 hall, 4 msg, 5 me; any
	 * other value falls back to ranking.
	 */
	private int mTabdef = 1;//默认选择tab
	protected MainApplication mApplication;
	public static MainActivity ct;
	public static Roesview rv;
	private TextView mImagenum;
	private static String Uid;
	private DbDataOperation  DbDataOperation;
	private static ArrayList<MsgListEntity> mMsgListData = new ArrayList<>();
	public static String mMsgcontent = "";

	public static View marqueeBox;

	public static TextView mTextViewMessage;

	public static TabHost mainHost;
	public static TextView mMsgNum;
	public static TabWidget tabWidget;
	public static TextView tvMarqueeTextView;
	private View tabMsgView;
	/**
	 * Set true in onResume, and set false in onUserLeaveHint and on the double-back exit; onPause
	 * leaves it unchanged.
	 */
	public static boolean isForeground = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mApplication = (MainApplication) getApplication();

		mApplication.addActivity(this);
		Uid = mApplication.UserID();
		// Everything else in onCreate, including the view and tab setup, is inside this block, so
		// with Sex() equal to 0 only the layout is set.
		if(mApplication.Sex() != 0)
		{
		// SDK初始化，第三方程序启动时，都要进行SDK初始化工作
		PushManager.getInstance().initialize(this.getApplicationContext());
		
		   if(!Uid.equals(MainApplication.mTempUid))
		   {
		  	 
		  	 getmessgaeNum();

		  	//获取个推cid
				if(StringUtils.isEmpty(MainApplication.mCid))
		  	 {
			  	 String cid = PushManager.getInstance().getClientid(this);
			  	  MainApplication.mCid = cid;
						 //提交个推cid
						  CallWebApi wApicid = new CallWebApi(
								  BaseActivity.mApplication, "misc", "setCid");
							wApicid.putParams("uid", Uid);
							wApicid.putParams("cid", cid );
							wApicid.putParams("hash",  MainApplication.mHash );
							String callUrl1 = wApicid.buildGetCallUrl();
							FinalHttp fh1 = new FinalHttp();
							fh1.get(callUrl1, new LoadCidTask(this));	
		  	 }
				else
				{
					 CallWebApi wApicid = new CallWebApi(
							  BaseActivity.mApplication, "misc", "setCid");
						wApicid.putParams("uid", Uid);
						wApicid.putParams("cid",MainApplication.mCid);
						wApicid.putParams("hash",  MainApplication.mHash );
						String callUrl1 = wApicid.buildGetCallUrl();
						FinalHttp fh1 = new FinalHttp();
						fh1.get(callUrl1, new LoadCidTask(this));
				}

		   // Server-side message fetch, handled by LoadMsgTask for this user.
		   CallWebApi wApi = new CallWebApi(
					BaseActivity.mApplication, "message", "readMsg");
			wApi.putParams("uid", BaseActivity.mApplication.UserID());
			wApi.putParams("hash",  MainApplication.mHash);
			String callUrl = wApi.buildGetCallUrl();
			FinalHttp fh = new FinalHttp();
			fh.get(callUrl, new LoadMsgTask (this,Uid));

				//检查版本升级
				int channel=0;
				try {
					// The channel number comes from the UMENG_CHANNEL meta-data entry. If the
					// package lookup fails, channel stays 0 and the update check still runs.
					channel = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("UMENG_CHANNEL");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Runs after the channel lookup, so a failed lookup still checks for updates with
				// channel 0.
				UpdateManager manager = new UpdateManager(this,1);
				manager.checkUpdate( mApplication.UserID(),MainApplication.mHash, channel);

		 }
		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		mTabdef = getIntent().getIntExtra("Tab", 1);
		 String sign_day =getIntent().getStringExtra("sign_day");

		// The check-in dialog is shown only when the launching intent carries a non-empty
		// sign_day, together with the t1–t5 and daysilver extras.
		if(!StringUtils.isEmpty(sign_day))
		{
			 String t1 = getIntent().getStringExtra("t1");
			 String t2 = getIntent().getStringExtra("t2");
			 String t3 = getIntent().getStringExtra("t3");
			 String t4 = getIntent().getStringExtra("t4");
			 String t5 = getIntent().getStringExtra("t5");	 
			 String daysilver = getIntent().getStringExtra("daysilver");
			 TaskDialog(daysilver, t1,t2, t3, t4,t5,sign_day);
			}
		 
		// Must be set before roesshow is called, since that method builds its view from ct.
		ct = this;
		//页面控件初始化	
		initViews();
		//绑定控件与事件
		initEvents();
		//菜单为tab方式初始化
		setupFragment();
		// Lets other components update the message badge by broadcasting this action with a
		// "msgNum" extra.
		registerReceiver(new MainBroadcastReceiver(), new IntentFilter("MAINAGE_RECEIVED_ACTION"));


		  CallWebApi wApi = new CallWebApi(
					BaseActivity.mApplication, "giftGold", "giftList");
			wApi.putParams("hash",  MainApplication.mHash);
			wApi.putParams("uid", Uid);
			String callUrl = wApi.buildGetCallUrl();
			FinalHttp fh = new FinalHttp();
			fh.get(callUrl, new LoadGiftTask (this,mApplication));
			
		//初始化支付接口
		IAppPay.init(this, 1, "YOUR_IAPPPAY_APP_ID");
		}
	}
	/**
	 * Returns a newly constructed object, not the running screen held in ct.
	 */
	public static MainActivity getInstance()
	{
		
		return new MainActivity();
		
	}
	/**
	 * Reads the stored message list for Uid and adds up getMsgNum() over every entry. For example,
	 * entries with 2, 0 and 5 give a badge of 7; an empty list gives 0 and hides the badge.
	 * Exceptions are printed and the badge is left unchanged.
	 */
	public void getmessgaeNum ()
	{
		try
		{
			DbDataOperation = new DbDataOperation(this);	
			 mMsgListData = DbDataOperation.getMsgList(Uid);
			 
			 int mNum = 0;
		 
		 if (mMsgListData.size()>0)
		 {

				for(int i = 0 ; i<mMsgListData.size();i++)
				{
				mNum +=	mMsgListData.get(i).getMsgNum();
				
				}
		 }
		 setMsgCountShow(mNum);
		
		}
		catch (Exception e) {
		e.printStackTrace();
		}
	}
	/**
	 * Adds a new Roesview on top of main_layout. Both ct and main_layout must already be set by
	 * onCreate, and any exception is printed.
	 */
	public void roesshow()
	{
		try
		{
			rv = new Roesview(ct);
			rv.invalidate();
			main_layout.addView(rv);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 控件事件赋与
	 */
	private void initEvents() {
		mainHost.setOnTabChangedListener(this);
	}
	
	/**
	 * 页面控件初始化
	 */
	private void initViews() {
		mainHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
	}
	
	/**
	 * Tabs 引导加载 Fragment
	 */
	public void setupFragment() {
		mainHost.setup();
		mTabRanking= buildTabSpec("tab_ranking",
				R.drawable.selector_tag_friend, R.string.str_ranking,
				R.id.frag_ranking);
		mainHost.addTab(mTabRanking);
		mTabVideo = buildTabSpec("tab_video", R.drawable.selector_tag_video,
				R.string.str_video, R.id.frag_video);
		mainHost.addTab(mTabVideo);
		mTabHall = buildTabSpec("tab_hall", R.drawable.selector_tag_top,
				R.string.str_hall, R.id.frag_hall);
		mainHost.addTab(mTabHall);
		mTabMsg = buildTabSpec("tab_msg", R.drawable.selector_tag_msg,
				R.string.str_msg, R.id.frag_msg);
		mainHost.addTab(mTabMsg);
		mTabMe = buildTabSpec("tab_me", R.drawable.selector_tag_me,
				R.string.str_me, R.id.frag_me);
		mainHost.addTab(mTabMe);
		if(mTabdef == 5)
		{
		// 设置默认选项
		mainHost.setCurrentTabByTag("tab_me");
		}
		else if(mTabdef == 4)
		{
		// 设置默认选项
		mainHost.setCurrentTabByTag("tab_msg");
		}
		else if(mTabdef == 1)
		{
		// 设置默认选项
		mainHost.setCurrentTabByTag("tab_ranking");
		}
		else if(mTabdef == 2)
		{
		// 设置默认选项
		mainHost.setCurrentTabByTag("tab_video");
		}
		else if(mTabdef == 3)
		{
		// 设置默认选项
		mainHost.setCurrentTabByTag("tab_hall");
		}
		else
		{
		mainHost.setCurrentTabByTag("tab_ranking");
		}

	}

	/**
	 * Switches to the message tab and then asks TagMsg for items with argument 2. If another tab
	 * was showing, the tab switch first fires onTabChanged, which calls geneItems(1).
	 */
	public void setupFragmentMsg()
	{
		mainHost.setCurrentTabByTag("tab_msg");

		TagMsg.getInstance().geneItems(2);

	}
	/**
	 * 
	 * @param tag
	 *            对应Tabhost 的id
	 * @param resImage
	 *            Tabhost Button的背景图片
	 * @param resText
	 *            Tabhost label
	 * @param resFragment
	 *            Tabhost Fragment 内容页
	 * @return Tabhost
	 */
	public TabHost.TabSpec buildTabSpec(String tag, int resImage, int resText,
			int resFragment) {
		 View mtView;
		// Only the message tab uses its own indicator layout. The badge TextView that
		// setMsgCountShow looks up by tab_btn_msgnum is found in this view.
		if(tag.equals("tab_msg"))
		{
			mtView = getLayoutInflater().inflate(
					R.layout.tab_bottom_msg_guide, null);


		}
		else
		{
			 mtView = getLayoutInflater().inflate(
						R.layout.tab_bottom_guide, null);
		}
		
		TextView mTextView = (TextView) mtView
				.findViewById(R.id.tab_btn_text);
		mTextView.setText(getString(resText));
		ImageView mImage = (ImageView) mtView
				.findViewById(R.id.tab_btn_image);
		mImage.setBackgroundResource(resImage);
		
			

		TabHost.TabSpec newTabSpec = mainHost.newTabSpec(tag);
		newTabSpec.setIndicator(mtView);
		newTabSpec.setContent(resFragment);
		return newTabSpec;
	}
	
	
	
	
	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("tab_msg"))
		{
			TagMsg.getInstance().geneItems(1);
		}

	}

	@Override
	protected void onResume() {
		isForeground = true;	
		
		// Page statistics are paired: onResume here and onPause below.
		StatService.onResume(this);
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	@Override
	protected void onUserLeaveHint() {
		isForeground = false;
		super.onUserLeaveHint();
		
	}
	
	public void goToUserInfo(View view) {
		
	}
	
	@Override
	public void onBackPressed() {
	}
	 
	/**
	 * Non-static inner class, so badge updates go to the MainActivity that registered it.
	 */
	public class MainBroadcastReceiver extends BroadcastReceiver {  
		    @Override  
		    public void onReceive(Context context, Intent intent) {  
		        if("MAINAGE_RECEIVED_ACTION".equals(intent.getAction())){
		        int msgnum = intent.getIntExtra("msgNum", 0);
		        	setMsgCountShow(msgnum);
		        }
		    }     
		}   
	
	
	/**
	 * The badge is updated only when at least four tabs exist. Counts are capped at 99, so 150
	 * shows "99". A count of 0 or less clears and hides the badge, and exceptions are printed.
	 */
	public void setMsgCountShow(int msgcount)
	{
		try {
			int tabCount= mainHost.getTabWidget().getChildCount();
			if(tabCount>3){
				View msgTab = mainHost.getTabWidget().getChildTabViewAt(3);
				TextView mTextView = (TextView) msgTab
						.findViewById(R.id.tab_btn_msgnum);

				if(msgcount >0)
				{
					int i = msgcount >99 ? 99:msgcount;
					mTextView.setText(i+"");
					mTextView.setVisibility(View.VISIBLE);
				}
				else
				{
					mTextView.setText("");
					mTextView.setVisibility(View.GONE);
					
				}
			}			
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/*
	 * 判断按钮2次返回的时间
	 */
	long waitTime = 2000;
	/**
	 * Time of the last Back press that showed the exit prompt; 0 means none yet.
	 */
	long touchTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  if (event.getAction() == KeyEvent.ACTION_DOWN ) {  
			  // Two Back presses less than waitTime apart exit the app. Pressing at 10000 ms shows
			  // the toast and records the time. A press at 11500 ms (difference 1500) exits, while
			  // one at 12500 ms (difference 2500) shows the toast again. Because touchTime starts
			  // at 0, the first press always prompts.
			  switch (keyCode) {case KeyEvent.KEYCODE_BACK:  long currentTime=System.currentTimeMillis(); 
			  if((currentTime-touchTime)>=waitTime) 
			  { 
				  Toast.makeText(this, "再按一次退出程序！", Toast.LENGTH_SHORT).show();
				  touchTime=currentTime;  
			  }
			  else
			  {
				  isForeground = false;	
				  mApplication.exit(); 
				  } 
			  return true; } }
		  return super.onKeyDown(keyCode, event);
		}



	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mainHost.getCurrentTabTag();
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	//启动试玩任务提示是否到试玩中心
   public   void TaskDialog(String other_task, String point1, String point2,
		     String point3, String point4, String point5,
		     String sign_day)
   {
		// The positive button opens TaskActivity and the negative one only dismisses. If getDialog
		// returns null, nothing is shown, and any exception is printed.
		try {
			    BaseTaskDialog mDialog = BaseTaskDialog.getDialog(this, other_task, point1, point2, point3, point4,
					point5, sign_day,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							Intent gIntent1 = new Intent(MainActivity.this,
									TaskActivity.class);
							MainActivity.this.startActivity(gIntent1);
							dialog.dismiss();

						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			if(mDialog!=null)
			    mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
   }
	
}
