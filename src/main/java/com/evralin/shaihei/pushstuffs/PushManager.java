/*
 * Starts push registration and routes push payloads to screens. startPush registers with MiPush
 * only in the main process, and the token comes back through JRMiPushReceiver to submitPushToken.
 * handleMessagePayload reads the payload's type. When the app is on top, it opens the target
 * screen directly. Otherwise it opens Splash and passes the target's class name or main-tab index
 * as extras. handleNotify is the XG notification callback; it decides whether each incoming
 * notification is shown.
 */
package com.evralin.shaihei.pushstuffs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.util.Preferences;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.AttitudeRecord;
import com.evralin.shaihei.models.Counter;
import com.evralin.shaihei.models.DeviceInfos;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.ui.AppForegroundTracker;
import com.evralin.shaihei.ui.MainTabActivity;
import com.evralin.shaihei.ui.Splash;
import com.evralin.shaihei.ui.feed.FeedDetailActivity;
import com.evralin.shaihei.ui.personal.AttitudeListActivity2;
import com.evralin.shaihei.ui.personal.BindListActivity;
import com.evralin.shaihei.ui.personal.RelatedCommentsActivity;
import com.evralin.shaihei.ui.personal.RelationShipActivity;
import com.evralin.xgvolleyex.utils.JsonParser;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Map;

public class PushManager implements XGPushNotifactionCallback {
    public static final String TYPE_INVITE = "invite";
    public static final String TYPE_UNBIND = "unbind";
    public static final String TYPE_BIND = "bind";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_GREET = "greet";
    public static final String TYPE_DISAGREE_GREET = "disagree_greet";
    public static final String TYPE_FOLLOW = "follow";
    public static final String TYPE_NEW_FEED = "new_feed";
    public static final String TYPE_LIKE = "like";
    public static final String TYPE_UNLIKE = "unlike";
    /**
     * Set to true on every Splash intent and on both branches of the main-tab routes. Direct
     * intents to other screens do not carry it.
     */
    public static final String EXTRA_IS_LAUNCHER_BY_PUSH = "isLauncherByPush";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_FEED_ID = "feed_id";
    private static final String ROLE_RECOMMENDER = "recommender";
    private static final String ROLE_RECOMMENDEE = "recommendee";
    private static final String XIAOMI_APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String XIAOMI_APP_KEY = "YOUR_MIPUSH_APP_KEY";
    /**
     * Preferences key whose value is the person id concatenated with the token, so a change in
     * either one differs from the cached value.
     */
    private static final String PREF_PUSH_REG_ID = "pushRegID";
    /**
     * Extras for the class name of the target screen and the main-tab index. The routes below use
     * 0 for feeds, 1 for messages and 2 for attitudes.
     */
    public static final String EXTRA_TARGET_PAGE_NAME = "targetPageName";
    public static final String EXTRA_TARGET_TAB_INDEX = "targetTabIndex";
    /**
     * Application context from the constructor; PushRegisterCallback also reads it.
     */
    Context appContext;

    public PushManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only MiPush registration is started here; the token arrives later through
     * JRMiPushReceiver.onCommandResult.
     */
    public void startPush() {
        registerMiPush();
    }

    private void registerXgPush() {
        XGPushConfig.enableDebug(appContext, false);
        // On success the callback submits the token, and this manager becomes the handler that
        // decides whether each XG notification is shown.
        XGPushManager.registerPush(appContext, new PushRegisterCallback(this));
        XGPushManager.setNotifactionCallback(this);
    }

    private void registerMiPush() {
        // In any process other than the main one, nothing is registered.
        if (isMainProcess())
            MiPushClient.registerPush(appContext, XIAOMI_APP_ID, XIAOMI_APP_KEY);
    }

    /**
     * Finds the running-process entry with this pid and checks that its name equals the package
     * name, which is the default name of an app's main process. No match returns false.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = appContext.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the token and the device model to the server. The reply is parsed as ShaiHeiWebResult,
     * and only a failure is logged.
     */
    public static void submitPushToken(final String pushToken, final Context context) {
        String deviceModel = DeviceInfos.getDeviceName();
        context.getApplicationContext();
        new AutoParseWS(context).registerPushInfos(pushToken, deviceModel, new WebResultType(), new PushTokenLogCallback());
    }

    /**
     * Returns true only when logged in and the cached value differs from person id + token. For
     * example, person 7 with token abc is compared against 7abc. With no login it returns false.
     */
    private static boolean needsPushTokenUpdate(Context context, String token) {
        boolean needsUpdate = false;
        if (Account.isLogin()) {
            String accountId = Account.currentAccount().getPerson().getPersonId();
            String cachedRegId = Preferences.getString2(context, PREF_PUSH_REG_ID, "");
            if (!TextUtils.equals(cachedRegId, accountId + token)) {
                needsUpdate = true;
            }
        }
        return needsUpdate;
    }

    /**
     * Stores person id + token, only while logged in, so a later check with the same pair returns
     * false.
     */
    private static void savePushToken(String token, Context context) {
        if (Account.isLogin()) {
            String accountId = Account.currentAccount().getPerson().getPersonId();
            Preferences.putString2(context, PREF_PUSH_REG_ID, accountId + token);
        }
    }

    /**
     * Dispatches on the type value. Unknown or missing types do nothing, and so does an unbind
     * whose from value is neither role.
     */
    public static void handleMessagePayload(Context context, Map<String, Object> payload) {
        if (payload == null || payload.isEmpty()) {
            return;
        }
        String type = (String) payload.get(EXTRA_TYPE);
        if (TextUtils.equals(type, TYPE_INVITE)) {
            openBindList(context);
        } else if (TextUtils.equals(type, TYPE_BIND)) {
            openMainTabAttitudes(context);
        } else if (TextUtils.equals(type, TYPE_FOLLOW)) {
            openRelationShip(context);
        } else if (TextUtils.equals(type, TYPE_COMMENT)) {
            openRelatedComments(context);
        } else if (TextUtils.equals(type, TYPE_LIKE)) {
            openLikeList(context);
        } else if (TextUtils.equals(type, TYPE_UNLIKE)) {
            openShitList(context);
        } else if (TextUtils.equals(type, TYPE_GREET)) {
            openMainTabMessages(context);
        } else if (TextUtils.equals(type, TYPE_UNBIND)) {
            // For unbind, the recommender gets the list with the needs-response type and the
            // recommendee gets the plain list.
            String from = (String) payload.get(EXTRA_FROM);
            if (TextUtils.equals(from, ROLE_RECOMMENDER)) {
                openBindList(context);
            } else if (TextUtils.equals(from, ROLE_RECOMMENDEE)) {
                openBindListAfterUnbind(context);
            }
        } else if (TextUtils.equals(type, TYPE_NEW_FEED)) {
            // Gson parses numbers in an Object-typed map as Double, so an id of 123 arrives as
            // 123.0 and longValue() gives 123.
            long feedId = ((Double) payload.get(EXTRA_FEED_ID)).longValue();
            openFeedDetail(context, feedId);
        }
    }

    private static void openMainTabAttitudes(Context context) {
        Intent intent;
        // When on top, the existing main tab activity is brought forward with the activities above
        // it cleared. Otherwise the app starts at Splash with the same extras.
        if (AppForegroundTracker.isAppOnTop(context)) {
            intent = new Intent(context, MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        } else {
            intent = new Intent(context, Splash.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_IS_LAUNCHER_BY_PUSH, true);
        intent.putExtra(EXTRA_TARGET_TAB_INDEX, 2);
        context.startActivity(intent);
    }

    /**
     * Both branches carry the needs-response invitation type; only the Splash branch also names
     * BindListActivity as the target page.
     */
    private static void openBindList(Context context) {
        if (AppForegroundTracker.isAppOnTop(context)) {
            Intent intent = new Intent(context, BindListActivity.class);
            intent.putExtra("invitationType", BindListActivity.InvitationListType.InvitationNeedResponse);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, Splash.class);
            intent.putExtra(EXTRA_IS_LAUNCHER_BY_PUSH, true);
            intent.putExtra("invitationType", BindListActivity.InvitationListType.InvitationNeedResponse);
            intent.putExtra(EXTRA_TARGET_PAGE_NAME, BindListActivity.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Same as openBindList but with no invitation type extra.
     */
    private static void openBindListAfterUnbind(Context context) {
        if (AppForegroundTracker.isAppOnTop(context)) {
            Intent intent = new Intent(context, BindListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, Splash.class);
            intent.putExtra(EXTRA_IS_LAUNCHER_BY_PUSH, true);
            intent.putExtra(EXTRA_TARGET_PAGE_NAME, BindListActivity.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the fans list with an unread flag and the NewFans counter type. These extras are added
     * after the branch, so both the direct intent and the Splash intent carry them.
     */
    private static void openRelationShip(Context context) {
        Intent intent;
        if (AppForegroundTracker.isAppOnTop(context)) {
            intent = new Intent(context, RelationShipActivity.class);
        } else {
            intent = new Intent(context, Splash.class);
            intent.putExtra(EXTRA_IS_LAUNCHER_BY_PUSH, true);
            intent.putExtra(EXTRA_TARGET_PAGE_NAME, RelationShipActivity.class.getName());
        }
        intent.putExtra("isNeedUnreaFlag", true);
        intent.putExtra("isFansList", true);
        intent.putExtra("counterItemType", Counter.CountType.NewFans);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The Comment counter type is added after the branch, so both intents carry it.
     */
    private static void openRelatedComments(Context context) {
        Intent intent;
        if (AppForegroundTracker.isAppOnTop(context)) {
            intent = new Intent(context, RelatedCommentsActivity.class);
        } else {
            intent = new Intent(context, Splash.class);
            intent.putExtra(EXTRA_IS_LAUNCHER_BY_PUSH, true);
            intent.putExtra(EXTRA_TARGET_PAGE_NAME, RelatedCommentsActivity.class.getName());
        }
        intent.putExtra("counterItemType", Counter.CountType.Comment);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void openLikeList(Context context) {
        openAttitudeList(context, AttitudeRecord.Attitude.Like, Counter.CountType.Like);
    }

    private static void openShitList(Context context) {
        openAttitudeList(context, AttitudeRecord.Attitude.Shit, Counter.CountType.Shit);
    }

    /**
     * Shared by the like and unlike routes. The attitude and counter type go on both the direct
     * intent and the Splash intent.
     */
    private static void openAttitudeList(Context context, AttitudeRecord.Attitude attitude, Counter.CountType type) {
        Intent intent;
        if (AppForegroundTracker.isAppOnTop(context)) {
            intent = new Intent(context, AttitudeListActivity2.class);
        } else {
            intent = new Intent(context, Splash.class);
            intent.putExtra(EXTRA_IS_LAUNCHER_BY_PUSH, true);
            intent.putExtra(EXTRA_TARGET_PAGE_NAME, AttitudeListActivity2.class.getName());
        }
        intent.putExtra("attitude", attitude);
        intent.putExtra("counterItemType", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same pattern as openMainTabAttitudes, with tab index 0.
     */
    private static void openMainTabFeeds(Context context) {
        Intent intent;
        if (AppForegroundTracker.isAppOnTop(context)) {
            intent = new Intent(context, MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        } else {
            intent = new Intent(context, Splash.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_IS_LAUNCHER_BY_PUSH, true);
        intent.putExtra(EXTRA_TARGET_TAB_INDEX, 0);
        context.startActivity(intent);
    }

    /**
     * Used for greet payloads; same pattern, with tab index 1.
     */
    private static void openMainTabMessages(Context context) {
        Intent intent;
        if (AppForegroundTracker.isAppOnTop(context)) {
            intent = new Intent(context, MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        } else {
            intent = new Intent(context, Splash.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_IS_LAUNCHER_BY_PUSH, true);
        intent.putExtra(EXTRA_TARGET_TAB_INDEX, 1);
        context.startActivity(intent);
    }

    private static void openFeedDetail(Context context, long feedId) {
        // A zero id, such as a payload feed_id of 0, opens nothing.
        if (feedId == 0)
            return;
        Intent intent;
        if (AppForegroundTracker.isAppOnTop(context)) {
            intent = new Intent(context, FeedDetailActivity.class);
        } else {
            intent = new Intent(context, Splash.class);
            intent.putExtra(EXTRA_IS_LAUNCHER_BY_PUSH, true);
            intent.putExtra(EXTRA_TARGET_PAGE_NAME, FeedDetailActivity.class.getName());
        }
        // The screen receives a new Feed built from the id alone.
        intent.putExtra("feed", new Feed(feedId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Empty custom content means the notification is neither handled nor shown.
     */
    @Override
    public void handleNotify(XGNotifaction notifaction) {
        // school verification results update the account state;
        // bind, unbind, comment and follow are not shown while the app is running
        String customContent = notifaction.getCustomContent();
        if (!TextUtils.isEmpty(customContent)) {
            Map<String, Object> payload = JsonParser.parse(customContent, new PushPayloadType(this));
            String type = null;
            // A null or empty parse leaves type null, which matches no case and falls to the last
            // branch, so the notification is shown.
            if (payload != null && payload.size() > 0)
                type = (String) payload.get(EXTRA_TYPE);
            if (TextUtils.equals(type, "pass_schoolverify") || TextUtils.equals(type, "nopass_schoolverify")) {
                // These two verification types update the account state and are never displayed.
                Account.currentAccount().setStateByAccountResult(type, appContext);
            } else if (TextUtils.equals(type, TYPE_BIND)
                    || TextUtils.equals(type, TYPE_UNBIND)
                    || TextUtils.equals(type, TYPE_COMMENT)
                    || TextUtils.equals(type, TYPE_FOLLOW)) {
                // A started count above zero suppresses these four types; at zero they are shown
                // like any other type.
                if (AppForegroundTracker.getStartedCount() > 0) {
                    Log.i("jianren", "Get a notification when the app is running.Do not notify");
                } else {
                    notifaction.doNotify();
                }
            } else {
                // Every other type is displayed, including greet, new_feed, like and unknown ones.
                notifaction.doNotify();
            }
        }
    }
}
