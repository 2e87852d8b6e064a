package com.im.xinliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.im.xinliao.service.MainApplication;
import com.im.xinliao.util.CallWebApi;
import com.im.xinliao.util.HttpUtil;
import com.im.xinliao.util.StringUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The server replacement's rules that the jobs rest on, called as the app calls them. */
public class ServerRulesTest extends AppTest {

	private static JSONObject call(String module, String action, String... params) throws Exception {
		CallWebApi api = new CallWebApi((MainApplication) RuntimeEnvironment.getApplication(), module, action);
		for (int i = 0; i < params.length; i += 2) {
			api.putParams(params[i], params[i + 1]);
		}
		return new JSONObject(HttpUtil.httpsGet(api.buildGetCallUrl()));
	}

	private static String session(String phone, String password) throws Exception {
		String mhash = call("user", "getMhash").getJSONObject("data").getString("mhash");
		JSONObject login = call("user", "loginGold", "nickname", phone, "password", password, "hash",
				StringUtils.HashCodeNum(mhash));
		return login.getJSONObject("data").getString("hash");
	}

	@Test
	public void loginHashesSessionsNicknamesAndTheDailyClaim() throws Exception {
		String mhash = call("user", "getMhash").getJSONObject("data").getString("mhash");
		String[] login = { "nickname", "13800000001", "password", "123456", "hash", mhash };
		assertFalse(call("user", "loginGold", login).getBoolean("status"));
		login[5] = StringUtils.HashCodeNum(mhash);
		login[3] = "wrong";
		assertEquals("手机号或密码错误", call("user", "loginGold", login).getString("error"));
		login[3] = "123456";
		assertFalse("an mhash serves one login", call("user", "loginGold", login).getBoolean("status"));

		String hash = session("13800000001", "123456");
		assertEquals("登录已失效，请重新登录",
				call("user", "mySpaceGold", "uid", "1001", "hash", hash + "x").getString("error"));
		assertFalse(call("user", "mySpaceGold", "uid", "1003", "hash", hash).getBoolean("status"));
		assertEquals("该昵称已被使用",
				call("user", "updateNickname", "uid", "1001", "hash", hash, "nickname", "小红").getString("error"));
		assertEquals("开通VIP才能每天领取免费银币", call("misc.n", "vipdb", "uid", "1001", "hash", hash).getString("error"));

		String vip = session("13800000003", "888888");
		JSONObject claim = call("misc.n", "vipdb", "uid", "1003", "hash", vip);
		assertTrue(claim.getBoolean("status"));
		assertEquals(1110, claim.getInt("silver"));
		assertFalse(call("misc.n", "vipdb", "uid", "1003", "hash", vip).getBoolean("status"));
		assertEquals("", HttpUtil.httpsGet(server.url() + "files/none.png"));
	}
}
