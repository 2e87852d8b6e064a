/*
 * Drives the "me" profile tab. It loads the signed-in user's profile and balances from the
 * user/mySpaceGold endpoint and paints the nickname, ID, group, gold, silver, points, avatar and
 * VIP frame. It also lets the user replace the avatar through the camera or gallery, a crop step
 * and a multipart upload. onCreate must run first, because it sets mUid, mApplication, mActivity
 * and the loading dialog that onCreateView, UpDingWei and the upload rely on. Balances flow from
 * server JSON into MainApplication's static mGold, mSilver and mIntegral and from there into
 * static TextViews. The avatar path runs dialog → takePicture or selectPhoto → onActivityResult →
 * cropPhoto → onActivityResult case 2 → setUserPhoto → doSaveProcess → HttpMultipartPost.
 */
package com.im.xinliao.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.xinliao.R;
import com.im.xinliao.activity.ChatActivity;
import com.im.xinliao.activity.GiftLogActivity;
import com.im.xinliao.activity.GoldToSilverActivity;
import com.im.xinliao.activity.MeEditNameActivity;
import com.im.xinliao.activity.MeInfoActivity;
import com.im.xinliao.activity.Me_EditInfoActivity;
import com.im.xinliao.activity.Me_PhotoActivity;
import com.im.xinliao.activity.Me_VideoActivity;
import com.im.xinliao.activity.Me_XY_Activity;
import com.im.xinliao.activity.Me_ZY_Activity;
import com.im.xinliao.activity.PayWebViewActivity;
import com.im.xinliao.activity.PhoneBanActivity;
import com.im.xinliao.activity.RenZhengActivity;
import com.im.xinliao.activity.SetingActivity;
import com.im.xinliao.activity.SetingHelloActivity;
import com.im.xinliao.activity.ShareActivity;
import com.im.xinliao.activity.ShopActivity;
import com.im.xinliao.activity.TaskActivity;
import com.im.xinliao.android.BaseFragment;
import com.im.xinliao.android.BasePhotoDialog;
import com.im.xinliao.imagefactory.ImageFactoryActivity;
import com.im.xinliao.service.MainApplication;
import com.im.xinliao.sqlite.DbDataOperation;
import com.im.xinliao.util.CallWebApi;
import com.im.xinliao.util.CircleTransform;
import com.im.xinliao.util.CustomMultipartEntity;
import com.im.xinliao.util.FileUtils;
import com.im.xinliao.util.PhotoUtils;
import com.im.xinliao.view.FlippingLoadingDialog;
import com.im.xinliao.view.PullDownElasticImp;
import com.im.xinliao.view.PullDownScrollView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TagMe extends BaseFragment implements PullDownScrollView.RefreshListener, View.OnClickListener {
  //定义声明

    public static TextView tv_item_nick;// 昵称
    /**
     * These public static views are reassigned by every onCreateView, so they point at the most
     * recently inflated layout; being static, they can be written by the callback classes and
     * UpGoldOrSilver without a TagMe reference.
     */
    public static TextView tv_yb_num;
    public static TextView tv_gold_money;
    public static TextView tv_integral;
    public static TextView iv_item_group_name;// 会员等级
    /**
     * Set from mApplication.UserID() in onCreate and sent as "uid" in every request here;
     * UpDingWei calls equals on it directly, so onCreate must have set it before onCreateView
     * runs.
     */
    private static String mUid = null;
    /**
     * Holds the last "mvip" string from a profile response; "0" selects the plain styling and any
     * other value, including this initial empty string, selects the VIP styling.
     */
    private static String mvip = "";
    /**
     * Last nickname from GetMeAjaxBack; btnLLuserinfoClick compares it with mUid, and it stays
     * empty until the first profile response arrives.
     */
    public static String mUsername = "";
    /**
     * Each successful profile response makes exactly one of these two frames visible and hides the
     * other, chosen by mvip.
     */
    public static ImageView me_avatar_vip_box;// vip头像框
    public static ImageView me_avatar_novip_box;// 非vip头像框

    /**
     * FinalActivity.initInjectedView fills each annotated field by id and, where click is given,
     * invokes the method of exactly that name on tap, so renaming a handler without changing its
     * annotation string silently breaks that tap.
     */
    @ViewInject(id = R.id.me_avatar_box)
    ImageView me_avatar_box;// 头像
    /**
     * Its background alpha is lowered in initViews so it sits as a translucent layer.
     */
    @ViewInject(id = R.id.me_avatar_box_blank)
    ImageView me_avatar_box_blank;// 头像空白
    @ViewInject(click = "btnAvatarBoxframeClick", id = R.id.me_avatar_box_frame)
    RelativeLayout me_avatar_box_frame;// 头像边框
    /**
     * Shown only when the profile reports sex 2, hidden for any other value.
     */
    @ViewInject(id = R.id.ll_me_munone)
    LinearLayout ll_me_munone;
    @ViewInject(click = "btnmeinfoClick", id = R.id.user_Rl_me_info)
    RelativeLayout user_Rl_me_info;// 基本资料
    @ViewInject(click = "btnroseClick", id = R.id.ll_mine_rose)
    LinearLayout ll_mine_rose;// 商城
    @ViewInject(click = "btnshareClick", id = R.id.ll_mine_shaer)
    LinearLayout ll_mine_shaer;// 分享
    @ViewInject(click = "btnvipClick", id = R.id.ll_mine_vip)
    LinearLayout ll_mine_vip;// 充值VIP
    @ViewInject(click = "btntaskmoneyClick", id = R.id.ll_mine_taskmoney)
    LinearLayout ll_mine_taskmoney;// 做任务赚钱
    @ViewInject(click = "btngetmoneyClick", id = R.id.ll_mine_linmoney)
    LinearLayout ll_mine_linmoney;// 领免费银币
    @ViewInject(click = "btnkefuClick", id = R.id.ll_mine_kefu)
    LinearLayout ll_mine_kefu;// 客服
    @ViewInject(click = "btnmoneyClick", id = R.id.ll_mine_money)
    LinearLayout ll_mine_money;// 充值

    @ViewInject(click = "btnphonebanClick", id = R.id.ll_go_phoneban)
    RelativeLayout ll_go_phoneban;// 拉黑屏蔽
    @ViewInject(click = "btnzhaohuClick", id = R.id.ll_go_zhaohu)
    RelativeLayout ll_go_zhaohu;// 招呼语
    @ViewInject(click = "btnmglogClick", id = R.id.ll_go_mglog)
    LinearLayout ll_go_mglog;// 礼物记录
    @ViewInject(click = "btngoldtosilverClick", id = R.id.ll_mine_goldtosilver)
    LinearLayout ll_mine_goldtosilver;// 金币换银币
    @ViewInject(click = "btnphotoClick", id = R.id.user_Rl_me_photo)
    RelativeLayout user_Rl_me_photo;// 我的相册
    @ViewInject(click = "btnvideoClick", id = R.id.user_Rl_me_video)
    RelativeLayout user_Rl_me_video;// 我的视频
    @ViewInject(click = "btnzyClick", id = R.id.user_Rl_me_zy)
    RelativeLayout user_Rl_me_zy;// 资源分享
    @ViewInject(click = "btnxuanyanClick", id = R.id.user_Rl_me_xuanyan)
    RelativeLayout user_Rl_me_xuanyan;// 宣言
    @ViewInject(click = "btnLLuserinfoClick", id = R.id.me_ll_userinfo)
    LinearLayout me_ll_userinfo;// 信息
    @ViewInject(click = "btnrzClick", id = R.id.ll_renzheng)
    RelativeLayout ll_renzheng;// 认证
    @ViewInject(id = R.id.iv_item_id_title)
    TextView iv_item_id_title;// 个人ID标题
    /**
     * Shows the uid string returned in the profile response, not the locally held mUid.
     */
    @ViewInject(id = R.id.iv_item_id)
    TextView iv_item_id;// 个人ID
    @ViewInject(click = "btnSetingClick", id = R.id.ll_right_action)
    LinearLayout ll_right_action;// 设置
    /**
     * Visible only when the profile's videoCredit is 1, gone otherwise.
     */
    @ViewInject(id = R.id.iv_renzheng_ico)
    ImageView iv_renzheng_ico;// 认证图标

    /**
     * Built once in initBackDialog; opened by avatar taps and dismissed again after a successful
     * upload.
     */
    private BasePhotoDialog mShowPhotoDialog;
    /**
     * Created in onCreate and reused both for the upload message and for each percentage update
     * during the upload.
     */
    private FlippingLoadingDialog mLoadingDialog;
    /**
     * Set when the camera is launched and read back in onActivityResult case 1, since the camera
     * is pointed at this file through EXTRA_OUTPUT.
     */
    private String mTakePicturePath;// 拍照文件路径
    private PullDownScrollView mPullDownScrollView;
    /**
     * Holds the last upload task; a new one is built for each upload because an AsyncTask instance
     * can be executed only once.
     */
    private HttpMultipartPost post;
    private Bitmap mUserPhoto;// 用户头像
    /**
     * Reset to empty at the start of every setUserPhoto call and refilled only for an accepted
     * cropped image, which doSaveProcess then uploads from this path.
     */
    private String mPath;// 用户头像文件路径
    private Handler mHandler1;
    private boolean runFlag = true;
    private int index = 0;
    private int oneindex = 0;
    private List<String> list = new ArrayList<String>();

    /**
     * Static text views are looked up by hand before the annotated fields are injected; then the
     * photo dialog is built, initViews sends the position update and init requests the profile.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 系统回调函数
        mView = inflater.inflate(R.layout.fragment_maintag_me, null);
        tv_item_nick = (TextView) mView.findViewById(R.id.tv_item_nick);
        tv_yb_num = (TextView) mView.findViewById(R.id.tv_yb_num);
        tv_gold_money = (TextView) mView.findViewById(R.id.tv_gold_money);
        tv_integral = (TextView) mView.findViewById(R.id.tv_integral);
        iv_item_group_name = (TextView) mView
                .findViewById(R.id.iv_item_group_name);
        me_avatar_vip_box = (ImageView) mView
                .findViewById(R.id.me_avatar_vip_box);
        me_avatar_novip_box = (ImageView) mView
                .findViewById(R.id.me_avatar_novip_box);
        // Must follow inflation and precede initViews, which touches the injected
        // me_avatar_box_blank.
        FinalActivity.initInjectedView(this, mView);
        mPullDownScrollView = (PullDownScrollView) mView
                .findViewById(R.id.refresh_root);
        mPullDownScrollView.setRefreshListener(this);
        mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(
                getActivity()));
        // initBackDialog builds the dialog on mActivity, which only onCreate sets.
        initBackDialog();
        initViews();
        initEvents();
        init();
        return mView;
    }

    /**
     * Returns a new fragment on each call with no arguments bundle; everything it needs is read
     * from the application in onCreate.
     */
    public static TagMe getInstance() {
        return new TagMe();
    }

    @Override
    protected void initViews() {
        // An alpha of 110 out of 255 leaves the blank overlay roughly 43 percent opaque.
        me_avatar_box_blank.getBackground().setAlpha(110);
        UpDingWei();
    }

    /**
     * Reports the current position with a GET built by CallWebApi; the empty AjaxCallBack means
     * the response and any failure are ignored.
     */
    protected void UpDingWei() {
        FinalHttp fh = new FinalHttp();
        CallWebApi wApi = new CallWebApi(mApplication, "misc", "updatePosition");
        wApi.putParams("hash", MainApplication.mHash);
        wApi.putParams("uid", mUid);
        // For the uid "1606", fixed province, city and address strings with zero latitude and
        // longitude are sent instead of the application's location fields.
        if (mUid.equals("1606")) {
            wApi.putParams("prov", "北京");
            wApi.putParams("city", "朝阳");
            wApi.putParams("lat", "0");
            wApi.putParams("lng", "0");
            wApi.putParams("address", "北京朝阳");
        } else {
            // Province, city and address come from MainApplication statics, coordinates from the
            // mApplication instance; String.valueOf turns a null address into the text "null".
            wApi.putParams("prov", MainApplication.mProvince);
            wApi.putParams("city", MainApplication.mCity);
            wApi.putParams("lat", String.valueOf(mApplication.mLatitude));
            wApi.putParams("lng", String.valueOf(mApplication.mLongitude));
            wApi.putParams("address", String.valueOf(MainApplication.mAddress));
        }
        String callUrl = wApi.buildGetCallUrl();
        fh.get(callUrl, new AjaxCallBack() {
        });
    }

    @Override
    protected void initEvents() {
    }

    // 去设置
    public void btnSetingClick(View v) {
        Intent setIntent = new Intent(getActivity(), SetingActivity.class);
        startActivity(setIntent);
    }

    // 去充值
    public void btnmoneyClick(View v) {

        // Both top-up handlers open PayWebViewActivity, passing the URL under "PayUrl"; this one
        // passes the gold payment URL.
        Intent gIntentas = new Intent(getActivity(),
                PayWebViewActivity.class);
        gIntentas.putExtra("PayUrl", MainApplication.mPayGoldurl);// 金币
        startActivity(gIntentas);
    }

    // 去个人信息
    public void btnLLuserinfoClick(View v) {
        // A nickname equal to the uid opens the name editor, otherwise the info screen; before the
        // first profile response mUsername is empty, so the info screen opens unless mUid is empty
        // too.
        if (mUsername.equals(mUid)) {
            Intent iIntent1 = new Intent(getActivity(),
                    MeEditNameActivity.class);
            startActivity(iIntent1);
        } else {
            Intent iIntent1 = new Intent(getActivity(),
                    MeInfoActivity.class);
            startActivity(iIntent1);
        }

    }

    // 点击头像框
    public void btnAvatarBoxframeClick(View v) {
        mShowPhotoDialog.show();
    }

    // 去头像
    public void btnAvatarBoxClick(View v) {
        // Both avatar handlers open the same upload dialog built in initBackDialog.
        mShowPhotoDialog.show();
    }

    // 我的相册
    public void btnphotoClick(View v) {
        Intent pIntent2 = new Intent(getActivity(),
                Me_PhotoActivity.class);
        // The album, declaration, resources and profile editor screens receive the user's id as
        // "uid"; the other screens here are started with no extras.
        pIntent2.putExtra("uid", mUid);
        startActivity(pIntent2);
    }

    // 我的宣言
    public void btnxuanyanClick(View v) {
        Intent xyIntent = new Intent(getActivity(),
                Me_XY_Activity.class);
        xyIntent.putExtra("uid", mUid);
        startActivity(xyIntent);
    }

    // 我的资源
    public void btnzyClick(View v) {
        Intent zyIntent = new Intent(getActivity(),
                Me_ZY_Activity.class);
        zyIntent.putExtra("uid", mUid);
        startActivity(zyIntent);
    }

    // 我的资料
    public void btnmeinfoClick(View v) {
        Intent eyIntent = new Intent(getActivity(),
                Me_EditInfoActivity.class);
        eyIntent.putExtra("uid", mUid);
        startActivity(eyIntent);
    }

    // 我的视频
    public void btnvideoClick(View v) {
        Intent videoIntent = new Intent(getActivity(),
                Me_VideoActivity.class);
        startActivity(videoIntent);
    }

    // 设置招呼语
    public void btnzhaohuClick(View v) {
        Intent gIntentzhaohu = new Intent(getActivity(),
                SetingHelloActivity.class);
        startActivity(gIntentzhaohu);
    }

    // 实名认证
    public void btnrzClick(View v) {
        Intent rzIntent = new Intent(getActivity(),
                RenZhengActivity.class);
        startActivity(rzIntent);
    }

    // 礼物记录
    public void btnmglogClick(View v) {
        Intent mlIntenta = new Intent(getActivity(),
                GiftLogActivity.class);
        startActivity(mlIntenta);
    }

    // 去充vip
    public void btnvipClick(View v) {
        Intent gIntentas = new Intent(getActivity(),
                PayWebViewActivity.class);
        // Same screen as btnmoneyClick, but with the VIP payment URL.
        gIntentas.putExtra("PayUrl", MainApplication.mPayVipurl);// VIP
        startActivity(gIntentas);
    }

    //去花
    public void btnroseClick(View v) {
        Intent mIntenta = new Intent(getActivity(),
                ShopActivity.class);
        startActivity(mIntenta);
    }

    //去分享
    public void btnshareClick(View v) {
        Intent mIntenta = new Intent(getActivity(),
                ShareActivity.class);
        startActivity(mIntenta);
    }

    //去做任务
    public void btntaskmoneyClick(View v) {
        Intent mIntentt = new Intent(getActivity(),
                TaskActivity.class);
        startActivity(mIntentt);
    }

    //去屏蔽
    public void btnphonebanClick(View v) {
        Intent gIntent1 = new Intent(getActivity(),
                PhoneBanActivity.class);
        startActivity(gIntent1);
    }

    //客服
    public void btnkefuClick(View v) {
        Intent gIntenta = new Intent(getActivity(),
                ChatActivity.class);
        // Opens a chat with the fixed uid "1606", the same literal that UpDingWei checks.
        gIntenta.putExtra("toChatUserUid", "1606");
        startActivity(gIntenta);
    }

    //金币换银币
    public void btngoldtosilverClick(View v) {
        Intent gIntenta = new Intent(getActivity(),
                GoldToSilverActivity.class);
        startActivity(gIntenta);
    }

    ///免费领银币
    public void btngetmoneyClick(View v) {
        // Asks the misc.n/vipdb endpoint to grant free silver; GetgetmoneyAjaxBack shows the
        // server's message and repaints the silver count.
        FinalHttp fh = new FinalHttp();
        CallWebApi wApi = new CallWebApi(mApplication, "misc.n", "vipdb");
        wApi.putParams("hash", MainApplication.mHash);
        wApi.putParams("uid", mUid);
        String callUrl = wApi.buildGetCallUrl();
        fh.get(callUrl, new GetgetmoneyAjaxBack());
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Answer to btngetmoneyClick; only onSuccess does work, so a network failure shows nothing to
     * the user.
     */
    private class GetgetmoneyAjaxBack extends AjaxCallBack<Object> {

        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
        }

        @Override
        public void onSuccess(Object t) {
            super.onSuccess(t);

            String json = t.toString();
            if (json == null) {
                return;
            }
            // A non-JSON body or a missing key throws JSONException, which is only logged, so no
            // toast appears in that case.
            try {
                JSONObject jsonObject = new JSONObject(json);

                // On status true the server's "silver" value replaces MainApplication.mSilver
                // outright rather than being added to it, then tv_yb_num is repainted; on false
                // the "error" text is shown.
                if (jsonObject.getBoolean("status")) {

                    showLongToast(jsonObject.getString("tips"));
                    int silver = jsonObject.getInt("silver");
                    MainApplication.mSilver = silver;
                    tv_yb_num.setText(String.valueOf(MainApplication.mSilver));

                } else {

                    showLongToast(jsonObject.getString("error"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Handles the full profile response from init: nickname, uid, avatar, sex, mvip, group, gold,
     * silver, credit and videoCredit are all read from the "data" object.
     */
    private class GetMeAjaxBack extends AjaxCallBack<Object> {

        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
        }

        @Override
        public void onSuccess(Object t) {
            super.onSuccess(t);

            String json = t.toString();
            if (json == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Keys are applied in order, so if a later key such as "videoCredit" is missing,
                // the nickname and balances already set stay on screen while everything after it
                // is skipped by the JSONException.
                if (jsonObject.getBoolean("status")) {
                    JSONObject resultobject = jsonObject.getJSONObject("data");
                    String nickname = resultobject.getString("nickname");
                    tv_item_nick.setText(nickname);
                    mUsername = resultobject.getString("nickname");
                    String uid = resultobject.getString("uid");
                    String avatar = resultobject.getString("avatar");
                    int sex = resultobject.getInt("sex");
                    mvip = resultobject.getString("mvip");
                    String group = resultobject.getString("group");
                    int gold = resultobject.getInt("gold");
                    int silver = resultobject.getInt("silver");
                    // Balances are stored in MainApplication first and the text views are filled
                    // from there, so UpGoldOrSilver later shows the same numbers.
                    MainApplication.mIntegral = resultobject.getInt("credit");
                    MainApplication.mGold = gold;
                    MainApplication.mSilver = silver;
                    tv_yb_num.setText(String.valueOf(MainApplication.mSilver));
                    tv_gold_money.setText(String.valueOf(MainApplication.mGold));
                    tv_integral.setText(MainApplication.mIntegral + "");
                    if (resultobject.getInt("videoCredit") == 1) {
                        iv_renzheng_ico.setVisibility(View.VISIBLE);
                    } else {
                        iv_renzheng_ico.setVisibility(View.GONE);
                    }
                    iv_item_id.setText(uid);

                    iv_item_group_name.setText(group);
                    // Picasso loads the avatar URL asynchronously, crops it round with
                    // CircleTransform and falls back to eroor_img1 if loading fails.
                    Picasso.with(getActivity()).load(avatar)
                            .transform(new CircleTransform())
                            .error(R.drawable.eroor_img1).into(me_avatar_box);
                    // mvip "0" gives #606060 nickname text and the plain frame; any other string
                    // gives the #ffd02b61 text and the VIP frame with its own selector background.
                    if (mvip.equals("0")) {
                        tv_item_nick.setTextColor(Color
                                .parseColor("#606060"));
                        me_avatar_vip_box.setVisibility(View.GONE);
                        me_avatar_novip_box.setVisibility(View.VISIBLE);
                        me_avatar_novip_box
                                .setBackgroundResource(R.drawable.selector_listitem_background);
                    } else {
                        tv_item_nick.setTextColor(Color
                                .parseColor("#ffd02b61"));
                        me_avatar_novip_box.setVisibility(View.GONE);
                        me_avatar_vip_box.setVisibility(View.VISIBLE);
                        me_avatar_vip_box
                                .setBackgroundResource(R.drawable.selector_viplistitem_background);
                    }
                    if (sex == 2) {
                        ll_me_munone.setVisibility(View.VISIBLE);
                    } else {
                        ll_me_munone.setVisibility(View.GONE);
                    }
                } else {
                    showLongToast(jsonObject.getString("error"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Lighter twin of GetMeAjaxBack used by Setinit: it refreshes mvip, group and balances and
     * reapplies the VIP styling, but leaves the nickname, ID, avatar, verification icon and
     * ll_me_munone untouched.
     */
    private class GetSetMeAjaxBack extends AjaxCallBack<Object> {

        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
        }

        @Override
        public void onSuccess(Object t) {
            super.onSuccess(t);

            String json = t.toString();
            if (json == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject.getBoolean("status")) {
                    JSONObject resultobject = jsonObject.getJSONObject("data");

                    mvip = resultobject.getString("mvip");

                    String group = resultobject.getString("group");
                    int gold = resultobject.getInt("gold");
                    int silver = resultobject.getInt("silver");
                    MainApplication.mIntegral = resultobject.getInt("credit");
                    MainApplication.mGold = gold;
                    MainApplication.mSilver = silver;
                    tv_yb_num.setText(String.valueOf(MainApplication.mSilver));
                    tv_gold_money.setText(String.valueOf(MainApplication.mGold));
                    tv_integral.setText(MainApplication.mIntegral + "");
                    iv_item_group_name.setText(group);

                    if (mvip.equals("0")) {
                        tv_item_nick.setTextColor(Color
                                .parseColor("#606060"));
                        me_avatar_vip_box.setVisibility(View.GONE);
                        me_avatar_novip_box.setVisibility(View.VISIBLE);
                        me_avatar_novip_box
                                .setBackgroundResource(R.drawable.selector_listitem_background);
                    } else {
                        tv_item_nick.setTextColor(Color
                                .parseColor("#ffd02b61"));
                        me_avatar_novip_box.setVisibility(View.GONE);
                        me_avatar_vip_box.setVisibility(View.VISIBLE);
                        me_avatar_vip_box
                                .setBackgroundResource(R.drawable.selector_viplistitem_background);
                    }

                } else {
                    showLongToast(jsonObject.getString("error"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 初始化对话框
     */
    private void initBackDialog() {
        // Offers cancel, take a photo and pick from the album; each button dismisses the dialog
        // before acting, and the dialog is dismissed once more after a successful upload.
        mShowPhotoDialog = BasePhotoDialog.getDialog(mActivity, "上传头像", "",
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "拍摄照片", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The returned path is kept so onActivityResult case 1 can decode the file
                        // the camera wrote.
                        mTakePicturePath = takePicture();
                    }
                }, "相册添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        selectPhoto();
                    }
                });
    }

    /**
     * 定制更新数据
     */
    @Override
    public void onRefresh(PullDownScrollView view) {
        // After a one-second delay on a new Handler bound to the calling thread's looper, init
        // resends the profile request and the pull-down header is closed at once, without waiting
        // for GetMeAjaxBack.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                init();
                mPullDownScrollView.finishRefresh("");
            }
        }, 1000);
    }

    /**
     * Sends the profile request whose answer, GetMeAjaxBack, fills the whole header; called from
     * onCreateView, onRefresh and MeBroadcastReceiver.
     */
    @Override
    public void init() {
        FinalHttp fh = new FinalHttp();
        CallWebApi wApi = new CallWebApi(mApplication, "user", "mySpaceGold");
        wApi.putParams("hash", MainApplication.mHash);
        wApi.putParams("uid", mUid);

        String callUrl = wApi.buildGetCallUrl();
        fh.get(callUrl, new GetMeAjaxBack());
    }

    /**
     * Same request as init, but answered by GetSetMeAjaxBack, which updates only balances, group
     * and VIP styling.
     */
    public void Setinit() {
        FinalHttp fh = new FinalHttp();
        CallWebApi wApi = new CallWebApi(mApplication, "user", "mySpaceGold");
        wApi.putParams("hash", MainApplication.mHash);
        wApi.putParams("uid", mUid);
        String callUrl = wApi.buildGetCallUrl();
        fh.get(callUrl, new GetSetMeAjaxBack());
    }

    /**
     * Repaints the three counters from MainApplication without a network call; it writes through
     * the static views, so onCreateView must have run.
     */
    public void UpGoldOrSilver() {
        tv_yb_num.setText(String.valueOf(MainApplication.mSilver));
        tv_gold_money.setText(String.valueOf(MainApplication.mGold));
        tv_integral.setText(String.valueOf(MainApplication.mIntegral));
    }

    /**
     * A null text keeps the dialog's previous text; onProgressUpdate calls this repeatedly to
     * change the text while the dialog is already up.
     */
    @Override
    protected void showLoadingDialog(String text) {
        if (text != null) {
            mLoadingDialog.setText(text);
        }
        mLoadingDialog.show();
    }

    /**
     * The isShowing check makes a call while no dialog is up do nothing.
     */
    @Override
    protected void dismissLoadingDialog() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Runs before onCreateView and sets what later code assumes: mApplication, mActivity, the
     * loading dialog, mUid and the broadcast receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (MainApplication) getActivity().getApplication();
        mActivity = getActivity();
        mApplication.addActivity(getActivity());
        mLoadingDialog = new FlippingLoadingDialog(getActivity(), "请求提交中");
        mUid = mApplication.UserID();
        DbDataOperation = new DbDataOperation(mActivity);
        // Each onCreate registers a new MeBroadcastReceiver with the host activity for
        // ME_INFO_RECEIVED_ACTION.
        mActivity.registerReceiver(new MeBroadcastReceiver(), new IntentFilter("ME_INFO_RECEIVED_ACTION"));
    }

    /**
     * Reloads the profile, as pull-to-refresh does, when MeEditNameActivity has saved a nickname.
     */
    public class MeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ME_INFO_RECEIVED_ACTION".equals(intent.getAction())) {
                init();
            }
        }
    }

    /**
     * Null until takePicture has run; read by onActivityResult case 1.
     */
    public String getTakePicturePath() {
        return mTakePicturePath;
    }

    /**
     * 系统回调函数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are 0 from selectPhoto, 1 from takePicture and 2 from cropPhoto; any other
        // code is ignored.
        switch (requestCode) {

            // 相册选择
            case 0:
                // Gallery result: the content URI is resolved to a file path through the
                // MediaStore DATA column before decoding, and a null intent, a null URI or an
                // empty cursor ends the case quietly.
                if (null != data && Activity.RESULT_OK == resultCode) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Without external storage the pick is abandoned with a toast.
                        if (!FileUtils.isSdcardExist()) {
                            showShortToast("SD卡不可用,请检查");
                            return;
                        }
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().managedQuery(uri, proj, null, null, null);
                        if (cursor != null) {
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                                String path = cursor.getString(column_index);

                                // The first decode reads bounds only. The larger of the rounded-up
                                // height and width ratios against 200 becomes inSampleSize, so
                                // 1200x800 gives xRatio 6 and yRatio 4 and samples by 6. If
                                // neither ratio exceeds 1, as for 150x180, the preset 2 stays and
                                // the image decodes at half size.
                                float imagew = 200;
                                float imageh = 200;
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inSampleSize = 2;
                                opts.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(path, opts);

                                int yRatio = (int) Math.ceil(opts.outHeight / imageh);
                                int xRatio = (int) Math.ceil(opts.outWidth / imagew);
                                if (yRatio > 1 || xRatio > 1) {
                                    if (yRatio > xRatio) {
                                        opts.inSampleSize = yRatio;

                                    } else {
                                        opts.inSampleSize = xRatio;
                                    }
                                }
                                opts.inJustDecodeBounds = false;
                                Bitmap bitmap = BitmapFactory.decodeFile(path,
                                        opts);
                                // Images that PhotoUtils.bitmapIsLarge accepts go to the crop
                                // screen; smaller ones reach setUserPhoto with type 1, which only
                                // shows the too-small toast, so an upload can start only after
                                // cropping.
                                if (PhotoUtils.bitmapIsLarge(bitmap)) {
                                    cropPhoto(path);
                                } else {
                                    setUserPhoto(bitmap, path, 1);
                                }
                                // Neither branch keeps this bitmap, so it is recycled here.
                                if (null != bitmap && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                        }
                    }
                }
                break;
            // 拍照
            case 1:
                // Camera result: the same sampling and size check runs on the file at
                // mTakePicturePath; data is not read because the image was written to that file.
                if (Activity.RESULT_OK == resultCode) {
                    String path = getTakePicturePath();
                    float imagew = 200;
                    float imageh = 200;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 2;
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opts);

                    int yRatio = (int) Math.ceil(opts.outHeight / imageh);
                    int xRatio = (int) Math.ceil(opts.outWidth / imagew);
                    if (yRatio > 1 || xRatio > 1) {
                        if (yRatio > xRatio) {
                            opts.inSampleSize = yRatio;

                        } else {
                            opts.inSampleSize = xRatio;
                        }
                    }
                    opts.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(path,
                            opts);
                    if (PhotoUtils.bitmapIsLarge(bitmap)) {
                        cropPhoto(path);
                    } else {
                        setUserPhoto(bitmap, path, 1);
                    }
                }
                break;
            // 裁剪完成
            case 2:
                // Crop result: the cropped file path comes back as the "path" extra, is decoded at
                // full size and passed with type 0, the only type that leads to an upload.
                if (Activity.RESULT_OK == resultCode) {
                    String path = data.getStringExtra("path");
                    if (path != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        if (bitmap != null) {
                            setUserPhoto(bitmap, path, 0);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选择照片
     */
    public void selectPhoto() {
        // Opens the gallery picker limited to image MIME types; the choice comes back as request
        // code 0.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, 0);
    }

    /**
     * 裁剪照片
     */
    public void cropPhoto(String path) {
        // Starts ImageFactoryActivity in crop mode on the given file, with the result coming back
        // as request code 2; a null path starts it without extras.
        Intent intent = new Intent(mActivity, ImageFactoryActivity.class);
        if (path != null) {
            intent.putExtra("path", path);
            intent.putExtra("type", "crop");
        }
        startActivityForResult(intent, 2);
    }

    /**
     * 拍照
     */
    public String takePicture() {
        // Creates the image directory if needed and names the output file with a random UUID, so
        // successive shots do not overwrite each other; if the file cannot be created, the camera
        // starts without EXTRA_OUTPUT.
        FileUtils.createDirFile(PhotoUtils.IMAGE_PATH);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String path;
        path = PhotoUtils.IMAGE_PATH + UUID.randomUUID().toString() + ".jpg";
        File file = FileUtils.createNewFile(path);
        if (file != null)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, 1);
        return path;
    }

    /**
     * 设置用户照片
     *
     * @param bitmap 图片
     * @param path   文件路径
     */
    public void setUserPhoto(Bitmap bitmap, String path, int type) {
        // mPath is cleared first so a rejected image leaves no path behind. Type 1 marks an
        // uncropped image that failed bitmapIsLarge and is refused with a toast; any other type
        // with a bitmap is stored and uploaded at once, and a null bitmap clears mUserPhoto.
        mPath = "";
        if (bitmap != null) {
            if (type == 1) {
                showShortToast("上传的图片太小，请重新选择上传");
            } else {
                mUserPhoto = bitmap;
                mPath = path;
                doSaveProcess();
            }
        } else {
            showShortToast("未获取到图片");
            mUserPhoto = null;
        }
    }

    /**
     * 保存上传
     */
    private void doSaveProcess() {

        // hash and uid travel in the URL's query string, while HttpMultipartPost sends the file at
        // mPath as the multipart body.
        CallWebApi wApi = new CallWebApi(mApplication, "user", "uploadAvatar");
        wApi.putParams("hash", MainApplication.mHash);
        wApi.putParams("uid", mUid);
        String callUrl = wApi.buildGetCallUrl();
        post = new HttpMultipartPost(mActivity, mPath, callUrl);
        post.execute();

    }

    /**
     * Runs the avatar upload off the main thread; progress and the result return on the main
     * thread through onProgressUpdate and onPostExecute.
     */
    public class HttpMultipartPost extends AsyncTask<String, Integer, String> {        // 异步上传服务器 第一个String为传入的参数 第二个Integer为上传过程中返回进度 第三个String为返回值
        private String filePath, Url;
        private Context context;
        private TextView progress, ptext;
        private long totalSize;

        public HttpMultipartPost(Context context, String filePath, String url)  // 构造函数 参数意义显而易见
        {
            this.context = context;
            this.filePath = filePath;
            this.Url = url;
        }

        @Override
        protected void onPreExecute()        // 上传开始前执行
        {
            showLoadingDialog("头像上传中...");
        }

        @Override
        protected String doInBackground(String... params)    // 主要上传方法 上传过程中执行
        {
            // A fresh client is made for each upload and shut down after the request, whether it
            // succeeded or threw; the params argument is not read, since the URL and file come
            // from the constructor.
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext httpContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(Url);
            String serverResponse = null;
            try {
                CustomMultipartEntity multipartContent = new CustomMultipartEntity(
                        new CustomMultipartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Percentage of bytes written so far, so 51200 of 204800 bytes
                                // gives 25; totalSize is set below, before execute starts writing,
                                // so the listener divides by the real length.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                // The image goes in a single part named "file".
                multipartContent.addPart("file", new FileBody(new File(
                        filePath)));        // 通过CustomMultipartEntity以addpart的方式向服务器进行传送数据
                totalSize = multipartContent.getContentLength();    // 获得上传文件大小
                httpPost.setEntity(multipartContent);        // 设置ENTITY
                HttpResponse response = httpClient.execute(httpPost,
                        httpContext);            // 上传 并执行 获得服务器返回
                serverResponse = EntityUtils.toString(response.getEntity());    // 获得返回字符串
            } catch (Exception e) {
                // Any failure leaves serverResponse null, which onPostExecute treats as nothing to
                // parse.
                e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();
            return serverResponse;
        }

        @Override
        protected void onProgressUpdate(Integer... values)    // 改变上传进度时调用
        {
            // Each progress value becomes the loading dialog's text, such as "25%".
            showLoadingDialog(values[0] + "%");
        }

        @Override
        protected void onPostExecute(String result)    // 上传完毕后调用
        {
            super.onPostExecute(result);
            // The dialog is closed before parsing, so it also closes when the upload failed or the
            // body is not JSON.
            dismissLoadingDialog();
            if (result == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getBoolean("status")) {
                    JSONObject resultobject = jsonObject.getJSONObject("data");
                    resultobject.getString("savatar");
                    String mavatar = resultobject.getString("mavatar");
                    // The new avatar URL is evicted from Picasso's cache first, so an unchanged
                    // URL still shows the new image.
                    Picasso.with(getActivity()).invalidate(mavatar);
                    Picasso.with(getActivity()).load(mavatar).transform(new CircleTransform()).error(R.drawable.eroor_img1).into(me_avatar_box);
                    mShowPhotoDialog.dismiss();
                    // Tells the user the avatar was uploaded and is waiting for review; on status
                    // false the server's "error" text is shown instead.
                    showShortToast("头像上传成功,请等待审核");

                } else {
                    showShortToast(jsonObject.getString("error"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
