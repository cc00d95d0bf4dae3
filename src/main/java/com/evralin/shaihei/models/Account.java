/*
 * Keeps the signed-in user's session in the static currentAccount and runs the account flows
 * against the web service and the Easemob chat server. Every flow checks its input locally first;
 * each failure goes to the OperationCallback and stops the flow. A password login goes web login,
 * then saveImPsw, then getUserInfo, which creates or updates currentAccount, then loginIm, which
 * needs that account's person id. Registration and autoLogin share the last three steps, and they
 * also depend on the chat password saved in preferences.
 */
package com.evralin.shaihei.models;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.Web.ImageRequest;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.models.collectors.Roles;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.util.CompressTask;
import com.evralin.shaihei.util.FileUtils;
import com.evralin.shaihei.util.ImageUtils;
import com.evralin.shaihei.util.Preferences;
import com.evralin.xgvolleyex.WebCaller.WebCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance pairs a Person with a cached account id and a verification state; the static
 * methods share the single session held in currentAccount.
 */
public class Account {
	/**
	 * Server result strings that setStateByAccountResult maps onto AccountState; any other string
	 * leaves the state unchanged.
	 */
	public static final String RESULT_AUTHENTICATION_FAIL = "nopass_schoolverify";
	public static final String RESULT_AUTHENTICATION_SUCCESS = "pass_schoolverify";
	/**
	 * Type values passed through getVerifyCode to the verify-code web call.
	 */
	public static final String TYPE_VERIFY_REGISTER = "register";
	public static final String TYPE_THIRD_PARTY_REGISTER = "oauth_register";
    public static final String TYPE_RESET_PSW = "";
	/**
	 * Verification progress of the account; setState copies every change onto the person too, so
	 * both objects report the same value.
	 */
	public enum AccountState{
        UnAuthenticated,
        Authenticating,
        Authenticated,
    }
	/**
	 * The only session holder: getUserInfo creates or updates it, logout and logoutLocally set it
	 * to null, and isLogin just tests it for null.
	 */
	static Account currentAccount;
	
	Person person;
	private int accountId;
	private AccountState state;

	/**
	 * An accountId of 0 is allowed here; getAccountId then reads the id from the person on first
	 * use.
	 */
	public Account(int accountId, AccountState state, Person person) {
		super();
		this.accountId = accountId;
		this.state = state;
		this.person = person;
	}
	public static Account currentAccount(){
		return currentAccount;
	}
	public int getAccountId() {
		// Lazily copies the id from the person the first time it is asked for and the cached value
		// is still 0, then keeps it.
		if(accountId==0) accountId = person.getAccountId();
		return accountId;
	}
	public AccountState getState() {
		return state;
	}
	/**
	 * A null context still updates the state but skips the broadcast, as authenticate does.
	 */
	public void setState(AccountState state,@Nullable Context context) {
        boolean stateChanged = false;
        // Setting the same state again does nothing, so listeners see "accountStateChanged" only
        // on a real change.
        if(this.state != state){
            this.state = state;
            person.setAccountState(state);
            stateChanged = true;
        }
        if(context!=null && stateChanged) BroadcastHelper.sendLocalBroadcast("accountStateChanged", context);
	}
    /**
     * Only the two known result strings change the state; a null or unknown result is ignored.
     */
    public void setStateByAccountResult(String result,final Context context){
        if(TextUtils.equals(result, RESULT_AUTHENTICATION_FAIL)){
            setState(AccountState.UnAuthenticated, context);
        }else if(TextUtils.equals(result, RESULT_AUTHENTICATION_SUCCESS)){
            setState(AccountState.Authenticated, context);
        }
    }
	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}
	public void setCurrentUser(Person person){
		this.person = person;
	}
	/**
	 * Accepts exactly eleven ASCII digits, so "12345" and "1380013800a" both fail; the single
	 * literal number checked just below is rejected even though it matches the pattern.
	 */
	public static boolean isPhoneValid(String phone){
		if(TextUtils.isEmpty(phone)) return false;
        if(TextUtils.equals(phone, "13800138000")) return false;
		Pattern pattern =
				Pattern.compile("^[0-9]{11}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}
	/**
	 * Allows 6 to 16 ASCII letters or digits: "abc12" (5 chars) fails, "abc123" passes, and any
	 * symbol or space fails.
	 */
	public static boolean isPasswordValid(String psw){
		if(TextUtils.isEmpty(psw)) return false;
		Pattern pattern =
				Pattern.compile("^[A-Za-z0-9]{6,16}$");
		Matcher matcher = pattern.matcher(psw);
		return matcher.matches();
	}
	/**
	 * Checks phone, then password, then the person's own register check. Each report method calls
	 * the callback itself and returns true, so the callback gets at most one local error and no
	 * request is sent after it.
	 */
	public static void register(final String phone,String verifyCode,final String password,Person person,final Context context,final OperationCallback callback){
		// The braceless if encloses the whole password block, so the password check runs only when
		// the phone passed.
		if(!reportPhoneError(phone, callback))
            if(!reportPswError(password, callback)){
                JRError e = person.isAllowToRegister();
                if(e!=null){
                    callback.onResultReceived(e, null);
                    return;
                }
                // The uid, access token and platform stay null for a plain phone-and-password
                // registration.
                doRegister(phone, verifyCode, password, person, null, null, null, context, callback);
            }
	}


    /**
     * Shared by both registration paths: on a successful reply it stores the chat password and
     * then runs autoLogin. The caller's callback therefore receives the final login result, not
     * the registration reply.
     */
    private static void doRegister(final String phone,String verifyCode,final String password,Person person,String uid,String accessToken,String platform,final Context context,final OperationCallback callback){
        ImageRequest request = new ImageRequest(context);
        TypeToken<ShaiHeiWebResult<Map<String,String>>> typeToken = new TypeToken<ShaiHeiWebResult<Map<String,String>>>(){};
        // The application context is captured for the async reply so the callback never works
        // through the caller's own context.
        final Context applicationContext = context.getApplicationContext();
        request.register(phone, password, verifyCode, person,accessToken,uid,platform,
                typeToken, new WebCallback() {
                    @Override
                    public void onWebCallFinish(boolean succeeded, Object result) {
                        if(!succeeded){
                            JRError e = JRError.getWebFailCommonError(R.string.web_req_fail);
                            callback.onResultReceived(e, null);
                        }else{
                            ShaiHeiWebResult<Map<String,String>> schrr = (ShaiHeiWebResult<Map<String,String>>)result;
                            JRError e = schrr.getErrorDescript();
                            // A reply that arrives but carries an error description is passed on
                            // as that error with no data.
                            if(e!=null) callback.onResultReceived(e, null);
                            else{
                                saveImPsw(schrr.getData(), applicationContext);
                                autoLogin(applicationContext,callback);
                            }
                        }
                    }
                });
    }

    /**
     * Third-party sign-up needs no password: it checks phone, the person's register check, uid and
     * token in that order, and stops at the first failure.
     */
    public static void registerWithThirdParty(final String phone, final String verifyCode, final Person person, final String uid, final String accessToken, final SHARE_MEDIA platform, final Context context, final OperationCallback callback){
        if(!reportPhoneError(phone,callback)){
            JRError e = person.isAllowToRegister();
            if(e!=null){
                callback.onResultReceived(e,null);
                return;
            }
            if(TextUtils.isEmpty(uid)){
                e = JRError.getLocalFailError(R.string.empty_uid);
                callback.onResultReceived(e,null);
                return;
            }
            if(TextUtils.isEmpty(accessToken)){
                e = JRError.getLocalFailError(R.string.empty_access_token);
                callback.onResultReceived(e,null);
                return;
            }
            // The password is null and the platform enum is turned into the server's name by
            // getPlatform.
            doRegister(phone,verifyCode,null,person,uid,accessToken,getPlatform(platform),context,callback);
        }
    }
	/**
	 * Validates phone then password before any network call; a failure is reported through the
	 * callback and nothing is sent.
	 */
	public static void login(String phone,String password,Context context,final OperationCallback<Person> callback){
        if(!reportPhoneError(phone,callback)){
            if(!reportPswError(password,callback)){
                doLogin(context,phone,password,null,null,null,callback);
            }
        }
	}

    /**
     * Common login path for password and third-party sign-in; unused credential arguments arrive
     * as null. The same AutoParseWS instance is reused for the user-info call that follows.
     */
    private static void doLogin(final Context context,String phone,String password,String uid,String platform,String accessToken,final OperationCallback callback){
        final Context applicationContext = context.getApplicationContext();

        final AutoParseWS ws = new AutoParseWS(context);
        ws.login(phone, password,uid,accessToken,platform,new TypeToken<ShaiHeiWebResult<Map<String,String>>>(){},new WebCallback() {
            @Override
            public void onWebCallFinish(boolean succeeded, Object result) {
                // handleError has already told the callback about a transport or server error when
                // it returns true.
                if (handleError(succeeded, result, callback)) return;

                Map<String, String> data = ((ShaiHeiWebResult<Map<String,String>>)result).getData();
                // The chat password is saved before the user-info call, so a later autoLogin can
                // find it even if this login fails further on.
                final String imPsw = saveImPsw(data, applicationContext);

                getUserInfo(ws, new OperationCallback<Person>() {
                    @Override
                    public void onResultReceived(final JRError userInfoError, final Person person) {
                        if (userInfoError == null) {
                            // currentAccount is non-null here because getUserInfo assigns it
                            // before it reports success.
                            loginIm(applicationContext,imPsw,currentAccount.getPerson().getPersonId(),callback);
                        }else callback.onResultReceived(userInfoError, person);
                    }
                });
            }
        });
    }

    /**
     * Reads "easemob_password" from the login or register reply and stores it under
     * PREFS_KEY_IM_PSW. If the key is missing, null is stored and returned, and autoLogin then
     * asks the user to log in.
     */
    static String saveImPsw(Map<String, String> data,Context context) {
        String imPsw = data.get("easemob_password");
        Preferences.putString2(context, PREFS_KEY_IM_PSW, imPsw);
        return imPsw;
    }

    /**
     * Convenience overload that builds its own AutoParseWS from the application context.
     */
    public static void getUserInfo(Context context,OperationCallback<Person> callback){

        AutoParseWS ws = new AutoParseWS(context.getApplicationContext());
        getUserInfo(ws,callback);
    }

    /**
     * Loads the signed-in user's profile. The first success creates currentAccount from the
     * person's id and state, and later successes only swap in the new person.
     */
    public static void getUserInfo(AutoParseWS ws,final OperationCallback<Person> callback){
        ws.getUserInfo(new TypeToken<ShaiHeiWebResult<Person>>(){}, new WebCallback() {
            @Override
            public void onWebCallFinish(boolean succeeded, Object result) {
                if (handleError(succeeded, result, callback)) return;
                Person person = ((ShaiHeiWebResult<Person>)result).getData();
                // Only the person is replaced on an existing account, so the cached accountId and
                // state keep their earlier values.
                if(currentAccount == null)
                    currentAccount = new Account(person.getAccountId(), person.getAccountState(), person);
                else
                    currentAccount.setCurrentUser(person);
                // A null callback is allowed here, unlike in most other flows.
                if(callback!=null) callback.onResultReceived(null,person);
            }
        });
    }

    private final static String PREFS_KEY_IM_PSW = "ImPassword";

	/**
	 * Restores a session using only stored credentials: it needs a web token and a saved chat
	 * password, and with both present it runs the same user-info and chat-login steps as doLogin.
	 */
	public static void autoLogin(final Context context,final OperationCallback<Person> callback){
        final AutoParseWS ws = new AutoParseWS(context.getApplicationContext());
		String token = ws.getToken();
        final Context applicationContext = context.getApplicationContext();

		// With no token it reports a please-log-in error and makes no network call.
		if(TextUtils.isEmpty(token)){
            JRError e = new JRError(-4,"modelDomain", R.string.login_please);
            callback.onResultReceived(e,null);
            return;
        }

        // Both a missing and an empty stored password lead to the same please-log-in error.
        String imPsw = Preferences.getString2(context,PREFS_KEY_IM_PSW,null);
        if(TextUtils.isEmpty(imPsw)){
            JRError e = JRError.getLocalFailError(R.string.login_please);
            callback.onResultReceived(e,null);
            return;
        }

        final String finalImPsw = imPsw;

        getUserInfo(ws, new OperationCallback<Person>() {
            @Override
            public void onResultReceived(JRError userInfoError, Person result) {
                if(userInfoError==null){
                    // The person id from the refreshed account is the chat-server user name.
                    loginIm(applicationContext,finalImPsw,currentAccount.getPerson().getPersonId(),callback);
                }else callback.onResultReceived(userInfoError, result);
            }
        });

	}
	/**
	 * Signs in to the Easemob chat server. Only a success sets up the chat groups, conversations,
	 * counters and roles; both outcomes end at the callback.
	 */
	static void loginIm(Context context,String imPsw,String personId,final OperationCallback<Person> callback){
		final Context applicationContext = context.getApplicationContext();
		EMChatManager.getInstance().login(personId, imPsw, new EMCallBack(){
			@Override
			public void onSuccess() {
				Log.d("jianren", "登陆聊天服务器成功！");
				// Groups and conversations are loaded right after login so later chat screens can
				// read them.
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				
				// The local conversation collection is cleared so entries from an earlier session
				// do not remain.
				Conversations.getInstance().clear();
				
				Counter.getInstance().init(applicationContext);

                // The broadcast comes before the roles reload, which runs with a null callback, so
                // listeners are not held back by that reload.
                BroadcastHelper.sendLocalBroadcast("loginStateChanged",applicationContext);

                Roles roles = Roles.getInstance();
                roles.reloadItems(applicationContext,null);

				// Hands back the current person as the login result.
				callback.onResultReceived(null, currentAccount.getPerson());
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {
				
			}
			
			@Override
			public void onError(int arg0, String errorMsg) {
				Log.d("jianren", "登陆聊天服务器失败！");
				// Looper.prepare() lets this callback thread host a message loop for whatever the
				// callback does next. Calling it a second time on the same thread throws, so it is
				// only called when the thread has no looper yet.
				if (Looper.myLooper() == null) Looper.prepare();
				// The chat server's message is used when there is one; otherwise a fixed fallback
				// message is put in the error.
				if(TextUtils.isEmpty(errorMsg)) errorMsg = "无法登录聊天服务器";
				JRError e = new JRError(9527, "webDomain", errorMsg);
				// The person is sent even on failure, because the web login and user-info steps
				// have already succeeded by this point.
				callback.onResultReceived(e, currentAccount.getPerson());
			}
		});
	}

	/**
	 * Returns true when it has already handled the result: either the request failed or the reply
	 * carries an error description, and a non-null callback got that error. It returns false only
	 * for a clean reply, which the caller goes on to use.
	 */
	static boolean handleError(boolean succeeded, Object result,
			final OperationCallback callback) {
		if(!succeeded){
			JRError e = JRError.getWebFailCommonError(R.string.web_req_fail);
			if(callback!=null) callback.onResultReceived(e, null);
		}else{
			// The cast assumes every successful result is a ShaiHeiWebResult, as each call in this
			// class asks for one through its TypeToken.
			ShaiHeiWebResult schrr = (ShaiHeiWebResult)result;
			JRError e = schrr.getErrorDescript();
			if(e!=null){
				if(callback!=null) callback.onResultReceived(e, null);
				
			}else return false;
		}
        return true;
	}
	
	/**
	 * Tells an empty password apart from a badly formed one by the message resource used, so the
	 * user sees which rule failed. It returns true when it reported an error.
	 */
	public static boolean reportPswError(String psw,OperationCallback callback){
		if(TextUtils.isEmpty(psw)){
            JRError e = new JRError(-3, "modelDomain",R.string.empty_psw);
            callback.onResultReceived(e, null);
            return true;
        }else
        if(!isPasswordValid(psw)){
            JRError e = new JRError(-3, "modelDomain",R.string.invalid_psw);
            callback.onResultReceived(e, null);
            return true;
        }
        return false;
	}
	/**
	 * Returns true after reporting an invalid phone; callers go on only when it returns false.
	 */
	private  static boolean reportPhoneError(String phone,OperationCallback callback){
		if (!isPhoneValid(phone)){
            JRError e = new JRError(-3, "modelDomain", R.string.invalid_phone);
            callback.onResultReceived(e,null);
            return true;
        }
        return false;
	}

    /**
     * Needs both uid and token; the first one missing is reported and nothing is sent, otherwise
     * it goes through doLogin with no phone or password.
     */
    public static void loginWithThirdParty(Context context,SHARE_MEDIA platform,String uid,String token,final OperationCallback  callback){
        JRError e=null;
        if(TextUtils.isEmpty(uid)){
            e = JRError.getLocalFailError(R.string.empty_uid);
            callback.onResultReceived(e, null);
            return;
        }
        if(TextUtils.isEmpty(token)){
            e = JRError.getLocalFailError(R.string.empty_access_token);
            callback.onResultReceived(e, null);
            return;
        }
        doLogin(context, null, null, uid, getPlatform(platform), token,callback);
    }

    /**
     * Like loginWithThirdParty but also sends a phone, which must pass the same check as a normal
     * login.
     */
    public static void loginWithAnotherThirdParty(Context context,SHARE_MEDIA platform,String uid,String token,String phone,final OperationCallback callback){
        JRError e=null;
        if(TextUtils.isEmpty(uid)){
            e = JRError.getLocalFailError(R.string.empty_uid);
            callback.onResultReceived(e, null);
            return;
        }
        if(TextUtils.isEmpty(token)){
            e = JRError.getLocalFailError(R.string.empty_access_token);
            callback.onResultReceived(e, null);
            return;
        }
        if(!reportPhoneError(phone, callback)){
            doLogin(context, phone, null, uid, getPlatform(platform), token,callback);
        }
    }

    /**
     * WEIXIN maps to "wechat" and QQ to "tencent"; every other platform, null included, maps to
     * "weibo".
     */
    private static String getPlatform(SHARE_MEDIA platform){
        return platform==SHARE_MEDIA.WEIXIN?"wechat":(platform==SHARE_MEDIA.QQ?"tencent":"weibo");
    }

	/**
	 * The local session is cleared first, so isLogin is false at once while the chat and web
	 * logouts run; the web logout's reply is ignored because its callback is null.
	 */
	public static void logout(Context context) {
        currentAccount = null;
        AutoParseWS ws = new AutoParseWS(context);
		EMChatManager.getInstance().logout();
		ws.logout(new TypeToken<ShaiHeiWebResult>(){} , null);
	}
    /**
     * Drops only the local session, with no chat or server logout.
     */
    public static void logoutLocally() {
        currentAccount = null;
    }
	/**
	 * A valid phone is sent with the given type; callVerifyCodeWs decides what the callback
	 * receives.
	 */
	public static void getVerifyCode(final String phone,String type,final Context context,final OperationCallback<Double> callback){
        if(!reportPhoneError(phone,callback))
		    callVerifyCodeWs(phone, type, context, callback);
	}
	/**
	 * The raw result is passed together with its error description, which is null on success, so
	 * the caller must check the error before using the data.
	 */
	public static void checkVerifyCode(final String phone,final String verifyCode,Context context,final OperationCallback callback){
        if(!reportPhoneError(phone,callback)) {
            if (TextUtils.isEmpty(verifyCode)) {
                JRError e = new JRError(-3, "modelDomain", R.string.verify_code_needed);
                callback.onResultReceived(e, null);
            } else {
                AutoParseWS ws = new AutoParseWS(context);
                ws.checkVerifyCode(phone, verifyCode, new TypeToken<ShaiHeiWebResult<Object>>() {
                }, new WebCallback() {
                    @Override
                    public void onWebCallFinish(boolean succeeded, Object result) {
                        if(!succeeded){
                            JRError e = new JRError(-2, "webDomain", R.string.web_req_fail);
                            callback.onResultReceived(e, null);
                        }else{
                            ShaiHeiWebResult schrr = (ShaiHeiWebResult)result;
                            callback.onResultReceived(schrr.getErrorDescript(), schrr);
                        }
                    }
                });
            }
        }
	}

	
	/**
	 * Reports whether the phone already has an account as a Double: on success it is the server's
	 * "is_exist" value, or -1 when the reply has no data, and on a server error it is -1.
	 */
	private static void callVerifyCodeWs(String phone,String type, Context context,final OperationCallback<Double> callback){
		final AutoParseWS ws = new AutoParseWS(context);
		ws.getVerifyCode(phone, type, new TypeToken<ShaiHeiWebResult<Map<String,Object>>>(){}, new WebCallback() {
			@Override
			public void onWebCallFinish(boolean succeeded, Object result) {
				if(!succeeded){
					JRError e = new JRError(-2,"webDomain", R.string.web_req_fail);
                    callback.onResultReceived(e, null);
				}else{
					ShaiHeiWebResult<Map<String,Object>> schrr = (ShaiHeiWebResult<Map<String,Object>>)result;
					// -1 is the default when the reply is empty; for example, data {"is_exist":
					// 1.0} gives 1.0, while an empty map gives -1.
					Double isPhoneExist = -1d;
					JRError e = schrr.getErrorDescript();
					if(e==null){

						Map<String, Object> data = schrr.getData();
						if(data!=null&&data.size()>0){
							Object exist = data.get("is_exist");
							// Gson turns JSON numbers in an untyped map into Double, which is why
							// the value is cast to Double.
							isPhoneExist = ((Double)exist).doubleValue();
						}
                        callback.onResultReceived(null,isPhoneExist);
                        return;
					}
                    // A server error is reported together with -1, not null.
                    callback.onResultReceived(schrr.getErrorDescript(), -1d);
				}
			}
		});
	}

	/**
	 * Reset order: phone, password format, then verify code; the first failure is reported and
	 * stops the flow. The braceless if makes the whole block depend on a valid phone.
	 */
	public static void changeLoginPsw(String phone,String verifyCode,String newPassword,Context context,final OperationCallback callback){
        if(!reportPhoneError(phone,callback))
		if(!isPasswordValid(newPassword)){
			JRError e = JRError.getLocalFailError(R.string.illegal_password);
			callback.onResultReceived(e, null);
		}else{
			if(TextUtils.isEmpty(verifyCode)){
				JRError e = JRError.getLocalFailError(R.string.verify_code_needed);
                callback.onResultReceived(e,null);
			}else{
                final Context applicationContext = context.getApplicationContext();
				AutoParseWS ws = new AutoParseWS(applicationContext);
				ws.resetLoginPsw(phone, verifyCode, newPassword, new TypeToken<ShaiHeiWebResult>(){}, new WebCallback() {
					@Override
					public void onWebCallFinish(boolean succeeded, Object result) {
						// After a successful reset the session is logged out if one exists, so the
						// user has to sign in again with the new password.
						if (handleError(succeeded, result, callback)) return;
                        //更改账号密码成功后，同时要退出当前账号
                        if(Account.isLogin())Account.logout(applicationContext);
                        // The login-state broadcast is sent even when nobody was logged in.
                        BroadcastHelper.sendLocalBroadcast("loginStateChanged", applicationContext);
                        callback.onResultReceived(null, null);
					}
				});
			}
		}
	}
	
	/**
	 * Uploads identity images. Any reply that arrives marks the account as Authenticating, even
	 * one with an error, which is then passed to the callback.
	 */
	final void authenticate(Object imageData,Context context,final OperationCallback callback){
		if(imageData == null){
            warnImg(callback);
        }else {
            ImageRequest request = new ImageRequest(context);
            request.verifyIdentity(imageData, new TypeToken<ShaiHeiWebResult>(){}, new WebCallback() {
                @Override
                public void onWebCallFinish(boolean succeeded, Object result) {
                    if(!succeeded){
                        JRError e = JRError.getWebFailCommonError(R.string.web_req_fail);
                        callback.onResultReceived(e, null);
                    }
                    else{
                        ShaiHeiWebResult schrr = (ShaiHeiWebResult)result;
                        // The null context makes setState skip its broadcast. The person is then
                        // set again directly, which also covers a case where currentAccount holds
                        // a different person object.
                        currentAccount.setState(AccountState.Authenticating,null);
                        person.setAccountState(AccountState.Authenticating);
                        callback.onResultReceived(schrr.getErrorDescript(), null);
                    }
                }
            });
        }
	}

    private void warnImg(OperationCallback callback) {
        JRError e = new JRError(-3, "modelDomain", R.string.must_upload_img);
        callback.onResultReceived(e, null);
    }

    /**
     * Accepts one or two image URIs and needs at least one. The images are compressed off the
     * caller's path, and the compressed files are then passed to the upload overload.
     */
    public void authenticate(final Uri imagePath1, final Uri imagePath2,final Context context,final OperationCallback callback){
        if(imagePath1 == null && imagePath2 == null){
            warnImg(callback);
        }else {
            List<String> imgPaths = new ArrayList<String>(2);

            // When only one URI is given, just that image's file path goes into the list, so the
            // array sent to compression holds one or two paths.
            if (imagePath1 == null) imgPaths.add(FileUtils.getFilePath(context, imagePath2));
            else if (imagePath2 == null) imgPaths.add(FileUtils.getFilePath(context, imagePath1));
            else {
                imgPaths.add(FileUtils.getFilePath(context, imagePath1));
                imgPaths.add(FileUtils.getFilePath(context, imagePath2));
            }
            String[] input = new String[imgPaths.size()];
            imgPaths.toArray(input);
            // The compressed file list is passed as the Object image data of the other
            // authenticate overload.
            ImageUtils.compressAllAsync(input, new CompressTask.CompressCallback() {

                @Override
                public void onCompressFinish(List<File> results) {
                    authenticate(results,context,callback);
                }
            });
        }
    }
    /**
     * Asks the server to send a verification reminder. The callback gets true on a clean reply and
     * the error with false otherwise; if the request fails or the callback is null, nothing is
     * called.
     */
    public static void remindAuthenticate(Context context,final OperationCallback<Boolean> callback){
        TypeToken<ShaiHeiWebResult> typeToken = new TypeToken<ShaiHeiWebResult>(){};

        AutoParseWS ws = new AutoParseWS(context);
        ws.remindAuthencation(typeToken, new WebCallback() {
            @Override
            public void onWebCallFinish(boolean request_succeeded, Object result) {
                if(request_succeeded && callback!=null){
                    ShaiHeiWebResult shr = (ShaiHeiWebResult)result;
                    if(shr.getErrorDescript()==null){
                        callback.onResultReceived(null, true);
                    }else{
                        callback.onResultReceived(shr.getErrorDescript(), false);
                    }
                }
            }
        });
    }
	public static boolean isLogin(){
		return currentAccount!=null;
	}

    /**
     * True when the current user created the feed or is the person bound to the given role. It is
     * always false when nobody is logged in.
     */
    public static boolean isUserAttachedToFeed(Person feedCreator,Role role){
        boolean rst=false;
        int feedAcountId = feedCreator.getAccountId();
        // This braceless if encloses the whole id comparison below, so currentAccount is only read
        // while logged in.
        if(isLogin())
        if(feedAcountId == currentAccount.getPerson().getAccountId()){
            rst = true;
        }else if(role.isBound()){
            int roleAccountId = role.getBoundPerson().getAccountId();
            if(roleAccountId == currentAccount.getPerson().getAccountId())rst = true;
        }
        return rst;
    }

    /**
     * Compares account ids and reads currentAccount without a login check, so callers should only
     * use it while signed in.
     */
    public static boolean isPersonCurrentUser(Person person){
        if(person==null)return false;
        return person.getAccountId() == currentAccount().getAccountId();
    }
    /**
     * True only when the role is bound and its person has the current account's id; a null role
     * gives false.
     */
    public static boolean isUserPresentee(Role role){
        if(role==null)return false;
        return role.isBound() && role.getBoundPerson().getAccountId() == currentAccount.getAccountId();
    }

    /**
     * Raises the person's subscription count by one and tells listeners that it changed.
     */
    public void incrementSubscriptionCount(Context context) {
        int now = person.getSubcriptionCount();
        now++;
        person.setSubcriptionCount(now);
        BroadcastHelper.sendLocalBroadcast("subscriptionCountUpdated",context.getApplicationContext());
    }
    /**
     * Adds any amount, negative values included, and sends the same update broadcast as the
     * one-step methods.
     */
    public void addSubscriptionCount(Context context,int add) {
        int now = person.getSubcriptionCount();
        now+=add;
        person.setSubcriptionCount(now);
        BroadcastHelper.sendLocalBroadcast("subscriptionCountUpdated",context.getApplicationContext());
    }

    /**
     * Lowers the count by one with no lower bound, then broadcasts the change.
     */
    public void decrementSubscriptionCount(Context context) {
        int now = person.getSubcriptionCount();
        now--;
        person.setSubcriptionCount(now);
        BroadcastHelper.sendLocalBroadcast("subscriptionCountUpdated",context.getApplicationContext());
    }
}
