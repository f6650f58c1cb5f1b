/*
 * Adapts the TapTap SDK to the MPlatform share/login interface, and exposes extra TapTap features
 * (session restore, anonymous login, test qualification, Moment, achievements) as methods that
 * take a string map of parameters. Construction queues initTaptap on the activity's UI thread.
 * initTaptap configures TapBootstrap from manifest meta-data and registers the achievement
 * callback that later reports init and status events. Login results go out through the inherited
 * sendSuccessMsg/sendErrorMsg. Most other replies are ZTMessage objects sent through
 * IZTLibBase.sendMessage(81, ...) and told apart by their "type" entry.
 */
package com.evvenia.gup.sharesdk.taptap;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.google.gson.Gson;
import com.tapsdk.bootstrap.Callback;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tapsdk.moment.TapMoment;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.net.Api;
import com.tds.achievement.AchievementCallback;
import com.tds.achievement.AchievementException;
import com.tds.achievement.GetAchievementListCallBack;
import com.tds.achievement.TapAchievement;
import com.tds.achievement.TapAchievementBean;
import com.tds.common.entities.TapConfig;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ManifestMetaData;
import com.ztgame.mobileappsdk.common.ZTGiantTools;
import com.ztgame.mobileappsdk.common.ZTMessage;
import com.ztgame.mobileappsdk.log.GiantSDKLog;
import com.ztgame.mobileappsdk.sharesdk.GAShareParams;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MPlatformTapTap extends MPlatform
{
	private TapLoginHelper.TapLoginResultCallback callBackManager;
	private static final String TAG = "MPlatformTapTap";
	/**
	 * Returned by getPlatformName; it is not final, so assigning it elsewhere changes the name
	 * every instance reports.
	 */
	public static String NAME = TAG;
	/**
	 * These three keys name application meta-data entries that initTaptap reads to build the
	 * TapConfig.
	 */
	public static final String EVVENIA_TAPTAP_CLIENTID = "evvenia_taptap_clientid";
	public static final String EVVENIA_TAPTAP_CLIENTTOKEN = "evvenia_taptap_clienttoken";
	public static final String EVVENIA_TAPTAP_SERVERURL = "evvenia_taptap_serverurl";

	/**
	 * Any exception while obtaining the activity or posting the Runnable is only printed, and in
	 * that case initTaptap never runs.
	 */
	public MPlatformTapTap() {
		try {
			IZTLibBase.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initTaptap();
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans the asset mars_share_sdk.xml with a pull parser and returns the MAppID attribute of
	 * the first start tag named MPlatformTapTap. For example, an asset containing <MPlatformTapTap
	 * MAppID="x"/> yields "x". The result stays "" when the asset is missing, unreadable or has no
	 * such tag, and it is null when the tag exists without that attribute. The try-with-resources
	 * closes the asset stream on every path.
	 */
	public static String getClientId() {
		String result = "";
		try (InputStream xml = IZTLibBase.getInstance().getActivity()
				.getResources().getAssets().open("mars_share_sdk.xml")) {
			GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:parseXml()");
			final XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			factory.setNamespaceAware(true);
			final XmlPullParser xpp = factory.newPullParser();
			// A null encoding lets the parser detect the document's encoding itself.
			xpp.setInput(xml, null);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					final String tagName = xpp.getName();
					if (tagName.equals("MPlatformTapTap")) {
						result = xpp.getAttributeValue(null, "MAppID");
						// Stops at the first matching tag, so later MPlatformTapTap elements are
						// ignored.
						break;
					}
				}
				eventType = xpp.next();
			}
		} catch (final Exception e) {
			GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:parseXml failed " + e.getMessage());
		}
		return result;
	}

	@Override
	public String getPlatformName()
	{
		return NAME;
	}

	@Override
	public int getPlatformId()
	{
		return 20;
	}

	@Override
	public String getVersion()
	{
		return "1.0.1";
	}

	@Override
	public MPlatform getPlatformType()
	{
		return this;
	}


	/**
	 * Requests the public_profile scope. Success hands the user to loginSuccess, and failure
	 * reports code -2 with the SDK's message.
	 */
	@Override
	public void loginInner(Activity act)
	{
		GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:loginInner()");
		TDSUser.loginWithTapTap(act, new Callback<TDSUser>() {
			@Override
			public void onSuccess(TDSUser tdsUser) {
				GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:loginInner success");
				loginSuccess(tdsUser);
			}

			@Override
			public void onFail(TapError tapError) {
				sendErrorMsg(-2, tapError.getMessage());
			}
		}, new String[]{"public_profile"});
	}

	/**
	 * The callback and both type fields are set before loginInner starts, so they are already in
	 * place when the asynchronous login result arrives.
	 */
	@Override
	public void doLogin(Activity act, final MShareSDKCallback callback)
	{
		GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:doLogin()");
		setMarsCallback(callback);
		MPlatform.actionType = 22;
		mCallbackType = 1;
		loginInner(act);
	}

	@Override
	public void doShare(Activity act, GAShareParams shareParams,
						   int shareType, final MShareSDKCallback callback)
	{
	}

	@Override
	public void handleResult(int requestCode, int resultCode, Intent data)
	{
		GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:handleResult()");
	}

	@Override
	public void userInner(Object mShareParams)
	{

	}

	@Override
	public void shareInner(Activity act, GAShareParams shareParams,
							  int shareType)
	{

	}

	@Override
	public void logout()
	{
		// Clears the TapTap user session; the static logout(Map) does the same.
		TDSUser.logOut();
	}

	/**
	 * Returns false when there is no current user, when the user is not authenticated, or when
	 * either lookup throws. If params carries "objectId", the result is whether it equals the
	 * current user's id; for example, current "abc" against "abd" gives false. Without that key
	 * any authenticated user counts.
	 */
	public boolean checkLoginStatus(Map<String, String> params) {
		TDSUser currentUser;
		try {
			currentUser = TDSUser.currentUser();
			if (currentUser == null) {
				return false;
			}
			boolean authenticated = currentUser.isAuthenticated();
			if (!authenticated) {
				return false;
			}
		}catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		// Once an authenticated user exists, a failure while comparing ids still counts as logged in
		try {
			String objectId = currentUser.getObjectId();
			if (params != null && params.containsKey("objectId")) {
				return TextUtils.equals(objectId, params.get("objectId"));
			}
			return true;
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Does nothing and sends no message unless params contains "sessionToken". On success the
	 * restored user becomes the current user before a code 0 reply is sent; on error a code -1
	 * reply is sent.
	 */
	public void becomeWithSessionTokenInBackground(Map<String, String> params) {
		if (params != null && params.containsKey("sessionToken")) {
			String sessionToken = params.get("sessionToken");
			TDSUser.becomeWithSessionTokenInBackground(sessionToken)
					.subscribe(new Observer<TDSUser>() {
						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onNext(TDSUser user) {
							GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:becomeWithSessionTokenInBackground onNext");
							// The user must become current first, so that checkLoginStatus called
							// after the reply sees it.
							TDSUser.changeCurrentUser(user, true);
							ZTMessage ztMessage = getSessionTokenMessage(0);
							IZTLibBase.getInstance().sendMessage(81, ztMessage);
						}

						@Override
						public void onError(Throwable e) {
							ZTMessage ztMessage = getSessionTokenMessage(-1);
							IZTLibBase.getInstance().sendMessage(81, ztMessage);
							if (e != null) {
								e.printStackTrace();
							}
							GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:becomeWithSessionTokenInBackground onError");
						}

						@Override
						public void onComplete() {

						}
					});
		}
	}

	/**
	 * params is unused. Success goes through the same loginSuccess payload as TapTap login.
	 */
	public void logInAnonymously(Map<String, String> params) {
		TDSUser.logInAnonymously().subscribe(new Observer<TDSUser>() {
			@Override
			public void onSubscribe(Disposable d) {
				GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:logInAnonymously onSubscribe ");
			}

			@Override
			public void onNext(@NotNull TDSUser tdsUser) {
				GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:logInAnonymously success");
				loginSuccess(tdsUser);
			}

			@Override
			public void onError(Throwable e) {
				if (e != null) {
					e.printStackTrace();
					// The error is sent only for a non-null throwable; a null one is just logged.
					sendErrorMsg(-2, e.getMessage());
				}
				GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:logInAnonymously onError");
			}

			@Override
			public void onComplete() {

			}
		});
	}

	@NotNull
	private ZTMessage getSessionTokenMessage(int code) {
		ZTMessage ztMessage = new ZTMessage();
		ztMessage.errcode = 0;
		ztMessage.put("type","becomeWithSessionTokenInBackground");
		try {
			JSONObject msg = new JSONObject();
			msg.put("code", code);
			ztMessage.put("msg", msg);
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return ztMessage;
	}

	/**
	 * Builds a JSON payload from objectId, sessionToken from the server data, and kid and mac_key
	 * from the user's authData.taptap. If any of these lookups throws, for example when the user
	 * has no taptap authData, the catch sends code -2 instead of a success message.
	 */
	private void loginSuccess(TDSUser user) {
		String objectId = user.getObjectId();
		try {
			GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:loginInner success");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("objectId", objectId);
			jsonObject.put("sessionToken", user.getServerData().get("sessionToken"));
			jsonObject.put("kid", user.toJSONObject().getJSONObject("authData").getJSONObject("taptap").get("kid"));
			jsonObject.put("mac_key", user.toJSONObject().getJSONObject("authData").getJSONObject("taptap").get("mac_key"));
			sendSuccessMsg(jsonObject.toString());
		}catch (Exception e) {
			GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:loginInner success exception " + e.getMessage());
			sendErrorMsg(-2, e.getMessage());
		}
	}

	/**
	 * Sends errcode 0 when the SDK answers true and -1 when it answers false or errors; every
	 * reply carries type "getTestQualification". A null answer fails unboxing in the if, and the
	 * swallowed exception means no reply is sent.
	 */
	public static void getTestQualification(Map<String, String> params){
		TapLoginHelper.getTestQualification(new Api.ApiCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {
				try {
					if (aBoolean) {
						ZTMessage obj = new ZTMessage();
						obj.errcode = 0;
						obj.put("type","getTestQualification");
						IZTLibBase.getInstance().sendMessage(81,obj);

					}else {
						ZTMessage obj = new ZTMessage();
						obj.errcode = -1;
						obj.put("type","getTestQualification");
						IZTLibBase.getInstance().sendMessage(81,obj);
					}
				}catch (Throwable e) {

				}

			}

			@Override
			public void onError(Throwable e) {
				try {
					ZTMessage obj = new ZTMessage();
					obj.errcode = -1;
					obj.put("type","getTestQualification");
					IZTLibBase.getInstance().sendMessage(81,obj);
				}catch (Throwable e1) {

				}

				e.printStackTrace();
			}
		});
	}

	public static void logout(Map<String, String> params) {
		TDSUser.logOut();
	}

	/**
	 * Initializes Moment with the client id from the XML asset rather than from the manifest
	 * meta-data. It then opens Moment in the orientation that matches the current landscape state.
	 * If anything in the try throws, Moment is opened with the default orientation instead.
	 */
	public static void openTapMoment(Map<String, String> params, Activity activityContext) {
		try {
			TapMoment.init(activityContext, MPlatformTapTap.getClientId(), true);
			TapMoment.setCallback(new TapMoment.TapMomentCallback() {
				@Override
				public void onCallback(int i, String s) {

				}
			});
			if (IZTLibBase.getInstance().isLandscape()) {
				TapMoment.open(TapMoment.ORIENTATION_LANDSCAPE);
			}else {
				TapMoment.open(TapMoment.ORIENTATION_PORTRAIT);
			}
		}catch (Throwable e) {
			TapMoment.open(TapMoment.ORIENTATION_DEFAULT);
		}
	}

	public void initAchievement(Map<String, String> params) {
		// The outcome is reported later through the AchievementCallback registered in initTaptap,
		// which calls sendInitMsg.
		TapAchievement.initData();
	}

	/**
	 * Acts only when params holds all three keys. steps_type selects growSteps or makeSteps, and
	 * any other value is ignored. For example,
	 * {"steps_type":"growSteps","step":"3","achievementId":"a1"} calls growSteps("a1", 3). A
	 * non-numeric step throws NumberFormatException, which is printed.
	 */
	public void setAchievementSteps(Map<String, String> params) {
		try {
			if (params != null) {
				if (params.containsKey("steps_type") && params.containsKey("step") && params.containsKey("achievementId")) {
					if (TextUtils.equals(params.get("steps_type"), "growSteps")) {
						TapAchievement.growSteps(params.get("achievementId"), Integer.valueOf(params.get("step")));
					}else if (TextUtils.equals(params.get("steps_type"), "makeSteps")) {
						TapAchievement.makeSteps(params.get("achievementId"), Integer.valueOf(params.get("step")));
					}
				}
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same reach call as setAchievementReach, but it returns early on null params.
	 */
	public void setAchievement(Map<String, String> params) {
		if (params == null) {
			return;
		}
		try {
			TapAchievement.reach(params.get("achievementId"));
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * With null params the get throws, and the exception is only printed.
	 */
	public void setAchievementReach(Map<String, String> params) {
		try {
			TapAchievement.reach(params.get("achievementId"));
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setAchievementShowToast(Map<String, String> params) {
		// Toasts are enabled only when is_showtoast is exactly "1". A missing key, any other value
		// or null params disables them.
		boolean showtoast = params != null && params.containsKey("is_showtoast") && TextUtils.equals("1", params.get("is_showtoast"));
		TapAchievement.setShowToast(showtoast);
	}

	public void showAchievementPage(Map<String, String> params) {
		TapAchievement.showAchievementPage();
	}

	/**
	 * request_type "1" fetches the user's achievements from the network; anything else reads the
	 * local list. Either way the reply is type "queryAchievement" with msg holding the
	 * Gson-serialized list as a JSON array.
	 */
	public void queryAchievement(Map<String, String> params) {
		boolean fetchNetData = params != null && params.containsKey("request_type") && TextUtils.equals("1", params.get("request_type"));
		if (fetchNetData) {
			TapAchievement.fetchUserAchievementList(new GetAchievementListCallBack() {
				@Override
				public void onGetAchievementList(List<TapAchievementBean> list, AchievementException e) {
					ZTMessage obj = new ZTMessage();
					obj.errcode = e == null ? 0 : -1;
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("type", "queryAchievement");
						// Error code 9001 sends sendInitMsg(-1) instead of a query reply.
						if (e != null && e.errorCode == 9001) {
							sendInitMsg(-1);
							return;
						}
						Gson gson = new Gson();
						// A null list serializes to "null", which JSONArray rejects. The catch
						// then lets the message go out with only the type and no msg.
						jsonObject.put("msg", new JSONArray(gson.toJson(list)));
					}catch (Throwable e1) {
						e1.printStackTrace();
					}
					obj.setJson_obj(jsonObject);
					IZTLibBase.getInstance().sendMessage(81, obj);
				}
			});
		}else {
			try {
				// In the local path errcode is always 0, and any exception means no reply is sent
				// at all.
				List<TapAchievementBean> localUserAchievementList = TapAchievement.getLocalUserAchievementList();
				ZTMessage obj = new ZTMessage();
				obj.errcode = 0;
				JSONObject jsonObject = new JSONObject();
				Gson gson = new Gson();
				jsonObject.put("type", "queryAchievement");
				jsonObject.put("msg", new JSONArray(gson.toJson(localUserAchievementList)));
				obj.setJson_obj(jsonObject);
				IZTLibBase.getInstance().sendMessage(81,obj);
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * All three meta-data values are read from the application context before the config is built.
	 * Any failure, including in TapBootstrap.init or callback registration, is only logged, and no
	 * init message is sent.
	 */
	private void initTaptap() {
		try {
			String taptapId = ManifestMetaData.getMetadata(IZTLibBase.getInstance().getContext().getApplicationContext(), EVVENIA_TAPTAP_CLIENTID);
			String taptapToken = ManifestMetaData.getMetadata(IZTLibBase.getInstance().getContext().getApplicationContext(), EVVENIA_TAPTAP_CLIENTTOKEN);
			String taptapServerUrl = ManifestMetaData.getMetadata(IZTLibBase.getInstance().getContext().getApplicationContext(), EVVENIA_TAPTAP_SERVERURL);
			TapConfig mTapConfig = new TapConfig.Builder()
					.withAppContext(IZTLibBase.getInstance().getContext())
					.withClientId(taptapId)
					.withClientToken(taptapToken)
					.withServerUrl(taptapServerUrl)
					.build();

			// 1 = overseas region, 0 = mainland region
			if (ZTGiantTools.isOverseas()) {
				mTapConfig.regionType = 1;
			}else {
				mTapConfig.regionType = 0;
			}

			// TapBootstrap.init receives the activity, while the config uses the library context.
			TapBootstrap.init(IZTLibBase.getInstance().getActivity(),mTapConfig);

			TapAchievement.registerCallback(new AchievementCallback() {
				/**
				 * Called when the initialization of the achievement data fails.
				 *
				 * @param exception the failure reason
				 */
				@Override
				public void onAchievementSDKInitFail(AchievementException exception) {
					GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:onAchievementSDKInitFail()" + exception.toJSON());
					sendInitMsg(-1);
				}

				/**
				 * Called when the initialization of the achievement data succeeds.
				 */
				@Override
				public void onAchievementSDKInitSuccess() {
					//Initialize successfully
					GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:onAchievementSDKInitSuccess()");
					sendInitMsg(0);
				}


				/**
				 * Callback for achievement completion.
				 *
				 * @param tapAchievementBean Achievement object
				 * @param exception          null for success, non-null for failure
				 */
				@Override
				public void onAchievementStatusUpdate(TapAchievementBean tapAchievementBean, AchievementException exception) {
					GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:onAchievementStatusUpdate()");
					// A failed update sends errcode -1 with only the type and no achievement data.
					if (exception != null) {
						GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:onAchievementStatusUpdate() exception " + exception.getMessage());
						ZTMessage obj = new ZTMessage();
						obj.errcode = -1;
						obj.put("type","onAchievementStatusUpdate");
						IZTLibBase.getInstance().sendMessage(81, obj);
						return;
					}
					// When both the bean and the exception are null, nothing is sent.
					if (tapAchievementBean != null) {
						ZTMessage obj = new ZTMessage();
						obj.errcode = 0;
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("type", "onAchievementStatusUpdate");
							Gson gson = new Gson();
							jsonObject.put("msg", new JSONObject(gson.toJson(tapAchievementBean)));
						}catch (Throwable e) {
							e.printStackTrace();
						}
						obj.setJson_obj(jsonObject);
						IZTLibBase.getInstance().sendMessage(81, obj);
					}
				}
			});
		}catch (Throwable e) {
			GiantSDKLog.getInstance().i(TAG, "MPlatformTapTap:initTaptap failed " + e.getMessage());
		}
	}

	/**
	 * errcode is always 0, and the success or failure flag is carried in msg.code. As a result,
	 * the query paths' 9001 case reaches listeners in the same shape as onAchievementSDKInitFail.
	 */
	private void sendInitMsg(int errCode) {
		ZTMessage zTMessage = new ZTMessage();
		zTMessage.errcode = 0;
		zTMessage.put("type", "onAchievementSDKInit");
		try {
			JSONObject result = new JSONObject();
			result.put("code", errCode);
			zTMessage.put("msg", result);
		}catch (Throwable e) {
			e.printStackTrace();
		}
		IZTLibBase.getInstance().sendMessage(81, zTMessage);
	}

	/**
	 * Mirrors queryAchievement, but lists all achievements and replies with type
	 * "queryAllAchievement". request_type "1" selects the network path and anything else the local
	 * list.
	 */
	public void queryAllAchievement(Map<String, String> params) {
		boolean fetchNetData = params != null && params.containsKey("request_type") && TextUtils.equals("1", params.get("request_type"));
		if (fetchNetData) {
			TapAchievement.fetchAllAchievementList(new GetAchievementListCallBack() {
				@Override
				public void onGetAchievementList(List<TapAchievementBean> list, AchievementException e) {
					ZTMessage obj = new ZTMessage();
					obj.errcode = e == null ? 0 : -1;
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("type", "queryAllAchievement");
						// Error code 9001 is routed to sendInitMsg(-1), and no list reply is sent.
						if (e != null && e.errorCode == 9001) {
							sendInitMsg(-1);
							return;
						}
						Gson gson = new Gson();
						jsonObject.put("msg", new JSONArray(gson.toJson(list)));
					}catch (Throwable e1) {
						e1.printStackTrace();
					}
					obj.setJson_obj(jsonObject);
					IZTLibBase.getInstance().sendMessage(81, obj);
				}
			});
		}else {
			try {
				// In the local path errcode is always 0, and an exception suppresses the reply
				// entirely.
				List<TapAchievementBean> localAllAchievementList = TapAchievement.getLocalAllAchievementList();
				ZTMessage obj = new ZTMessage();
				obj.errcode = 0;
				JSONObject jsonObject = new JSONObject();
				Gson gson = new Gson();
				jsonObject.put("type", "queryAllAchievement");
				jsonObject.put("msg", new JSONArray(gson.toJson(localAllAchievementList)));
				obj.setJson_obj(jsonObject);
				IZTLibBase.getInstance().sendMessage(81,obj);
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
