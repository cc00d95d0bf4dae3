/*
 * Holds one process-wide chat helper that sets Easemob chat options, builds the notifier and its
 * text provider, and routes connection events to overridable hooks. getInstance creates the helper
 * lazily, and the protected constructor also records itself as the instance, so a subclass built
 * first becomes the shared one. initChat both creates the notifier and gives it a context and an
 * info provider, while getNotifier on its own only creates a bare notifier.
 * registerConnectionListener attaches a ChatConnectionListener whose callbacks land in four empty
 * hooks. The session store and username are fetched lazily on first use.
 */
package com.evralin.shaihei.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Conversation;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.ui.AppForegroundTracker;
import com.evralin.shaihei.ui.MainTabActivity;
import com.evralin.shaihei.ui.Splash;

public class ChatSdkHelper {
  private static final String LOG_TAG = "HXSDKHelper";
  /**
   * Assigned by the constructor, so the most recently constructed helper, subclasses included, is
   * the one getInstance returns.
   */
  private static ChatSdkHelper instance = null;

  protected SessionStore sessionStore = null;
  protected EMConnectionListener connectionListener = null;
  protected String currentUsername = null;
  protected String currentPassword = null;

  private boolean started = false;

  protected Notifier notifier = null;

  protected ChatSdkHelper() {
    instance = this;
  }

  public static ChatSdkHelper getInstance() {
    if (instance == null) {
      instance = new ChatSdkHelper();
    }
    return instance;
  }

  public SessionStore getSessionStore() {
    if (sessionStore == null) {
      sessionStore = createSessionStore();
    }
    return sessionStore;
  }

  /**
   * Reads the session store, creating it when needed. The first non-null name is cached and never
   * reloaded.
   */
  public String getUsername() {
    if (currentUsername == null) {
      currentUsername = getSessionStore().getUsername();
    }
    return currentUsername;
  }

  /**
   * Subclasses override the create methods to swap implementations; the default store is a
   * NotificationSettings.
   */
  protected SessionStore createSessionStore() {
    return new NotificationSettings();
  }

  public void initChat(Context appContext) {
    // set options
    EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
    chatOptions.setAcceptInvitationAlways(false);
    chatOptions.setUseRoster(false);
    chatOptions.setRequireAck(true);
    chatOptions.setRequireDeliveryAck(true);
    chatOptions.setNumberOfMessagesLoaded(5);

    // get notifier instance
    notifier = createNotifier();
    // The notifier is given the application context, so an Activity passed to initChat is not
    // handed on.
    notifier.init(appContext.getApplicationContext());
    notifier.setInfoProvider(createNotificationProvider(appContext));
  }

  protected Notifier createNotifier() {
    return new Notifier();
  }

  public Notifier getNotifier() {
    if (notifier == null) {
      notifier = createNotifier();
    }
    return notifier;
  }

  protected Notifier.NotificationInfoProvider createNotificationProvider(Context context) {
    return new ChatNotificationProvider(context);
  }

  public void registerConnectionListener() {
    Log.d(LOG_TAG, "init listener");
    // Each call builds and adds a new listener, so calling twice registers two, and the field
    // keeps only the latest.
    connectionListener= new ChatConnectionListener(this);
    EMChatManager.getInstance().addConnectionListener(connectionListener);
  }

  /**
   * Empty by default; ChatConnectionListener calls these four hooks, and subclasses override them
   * to react.
   */
  protected void onDisconnectedWithCode(int errorCode) {
  }

  protected void onConnectedToServer() {
  }

  protected void onAccountLoggedElsewhere() {
  }

  protected void onAccountRemoved() {
  }

  /**
   * Supplies the text, title, icon and tap intent for message notifications, resolving strings
   * against the application context.
   */
  class ChatNotificationProvider implements Notifier.NotificationInfoProvider {
    Context appContext;

    ChatNotificationProvider(Context context) {
      appContext = context.getApplicationContext();
    }

    @Override
      public String getDisplayedText(EMMessage message) {
        // The message's recipient is looked up as a group id; on a match the sender's nickname is
        // prefixed, e.g. "nick:hello", otherwise only the content is shown.
        Conversation conversation = Conversations.getInstance()
          .getConversationByGroupId(message.getTo());
        if (conversation != null) {
          String nickName = conversation.getNicknameByMessage(message);
          return nickName + ":" + getMessageContent(message);
        } else {
          return getMessageContent(message);
        }
      }

    private String getMessageContent(EMMessage message) {
      String ticker = "";
      // Location, image, voice and video get fixed localized labels; any unlisted type leaves the
      // empty string.
      switch (message.getType()) {
        case LOCATION:
          ticker = appContext.getString(R.string.chat_content_location);
          break;
        case IMAGE:
          ticker = appContext.getString(R.string.chat_content_image);
          break;
        case VOICE:
          ticker = appContext.getString(R.string.chat_content_voice);
          break;
        case VIDEO:
          ticker = appContext.getString(R.string.chat_content_video);
          break;
        case TXT:
          // Only text messages show their actual body.
          ticker = ((TextMessageBody) message.getBody()).getMessage();
          break;
        default:
          break;
      }
      return ticker;
    }

    @Override
      public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
        // For 3 senders and 7 messages this yields "3联系人发来7条消息".
        return fromUsersNum + "联系人发来" + messageNum + "条消息";
      }

    @Override
      public String getTitle(EMMessage message) {
        return appContext.getString(R.string.app_name);
      }

    @Override
      public int getSmallIcon(EMMessage message) {
        return R.drawable.ic_launcher;
      }

    @Override
      public Intent getLaunchIntent(EMMessage message) {
        Intent intent;
        // If isAppOnTop reports true, the existing main tab activity is cleared to and brought
        // forward; otherwise the app starts from Splash.
        if (AppForegroundTracker.isAppOnTop(appContext)) {
          intent = new Intent(appContext, MainTabActivity.class);
          // FLAG_ACTIVITY_NEW_TASK is needed in both branches because the intent is started from
          // an application context rather than an Activity.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
              | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        } else {
          intent = new Intent(appContext, Splash.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Both branches carry the same two extras for the launched screen to read.
        intent.putExtra("isLauncherByPush", true);
        intent.putExtra("targetTabIndex", 1);
        return intent;
      }
  }
}
