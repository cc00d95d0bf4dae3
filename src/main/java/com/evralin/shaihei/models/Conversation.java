package com.evralin.shaihei.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.R;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.util.TimeFormatter;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.models.database.ChatInvitation;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class Conversation {
    public static final String ATTRIBUTE_HINT = "boundHintMessage";
    public static final String TYPE_HINT_INVITE = "inviteHint";
    public static final String TYPE_HINT_HURRY = "hurryInvite";
    public static final String TYPE_PLAIN_HINT="plainHint";
    public static final String CMD_ACTION_NO_BIND = "hint_no_bind_recommended";
    public static final String CMD_ACTION_BIND = "hint_bind_recommended";
    public static final String CMD_ACTION_UNBOUND = "hint_unbind_recommended";
    public static final int PAGE_SIZE = 10;

    private static final String CMD_ATTRIBUTE_NAME_KEY = "receiver_nickname";

    protected EMConversation emConversation;
    private boolean isHidden;
    Greet mGreet;
    private GreetEventReceiver mReceiver;
    private SoftReference<EMEventListener> mGreetEventListener;
    private EMMessage.ChatType mMsgChatType;
    EMConversation.EMConversationType mConversationChatType;
    Context mContext;

    /**
     * 将打招呼消息本地保存
     */
    ArrayList<EMMessage> greetMsgs;

    @Deprecated
    private EMMessage greetMessage;

    public Conversation(Greet greet, Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        String toChatUsername = greet.getGroupId();
        mGreet = greet;
        mConversationChatType = mGreet.getChatType();
        if (mConversationChatType == EMConversation.EMConversationType.Chat) {
            mMsgChatType = EMMessage.ChatType.Chat;
        } else {
            mMsgChatType = EMMessage.ChatType.GroupChat;
        }
        if (!TextUtils.isEmpty(toChatUsername)) {
            emConversation = EMChatManager.getInstance().getConversationByType(getSendMsgReceipt(true), mGreet.getChatType());
        }
        isHidden = mGreet.isHidden();
        putGreetMsgs(mGreet);
    }

    private void putGreetMsgs(Greet greet) {
        if (greetMsgs == null) {
            greetMsgs = new ArrayList<>();
        } else {
            greetMsgs.clear();
        }

        if (greet != null && !greet.getGreetContents().isEmpty()) {
            for (Greet.GreetContent greetContent : greet.getGreetContents()) {
                EMMessage greetMsg = getGreetMsgByGreetContent(greetContent);
                greetMsgs.add(greetMsg);
            }
        }
    }

    private EMMessage getGreetMsgByGreetContent(Greet.GreetContent greetContent) {
        EMMessage greetMsg;
        if (isCurrentUserGreeter()) {
            greetMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);

        } else {
            greetMsg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            greetMsg.setFrom(mGreet.getGreeter().getPersonId());
        }
        TextMessageBody textBody = new TextMessageBody(greetContent.content);
        greetMsg.setChatType(EMMessage.ChatType.GroupChat);
        greetMsg.setReceipt("");
        greetMsg.addBody(textBody);
        greetMsg.status = EMMessage.Status.SUCCESS;
        long msgTime = TimeFormatter.parseTimestamp(greetContent.createTime);
        greetMsg.setMsgTime(msgTime);
        return greetMsg;
    }


    public EMConversation getEmConversation() {
        return emConversation;
    }

    public Greet getGreet() {
        return mGreet;
    }

    public String getAttachedFeedImg() {
        if (mGreet == null) {
            return "";
        }
        return mGreet.getAttachFeedImg();
    }

    public void setGreet(Greet greet) {
        if (greet != null) {
            mGreet = greet;
        }
    }

    public boolean isRelationEstablished() {
        return emConversation != null;
    }

    public void setEmConversation(EMConversation emConversation) {
        this.emConversation = emConversation;
    }


    public void setHidden(boolean isHidden) {
        mGreet.setHidden(isHidden);
        this.isHidden = isHidden;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public List<String> getTagByCondition() {
        if (isCurrentUserGreeter()) {
            return mGreet.getRole().getTagList();
        }
        return mGreet.getGreeter().getTagList();
    }

    public String getAvatarUrlByMessage(EMMessage message) {
        String url;
        if (message.direct == EMMessage.Direct.SEND) {
            url = Account.currentAccount().getPerson().getAvatarUrl();
        } else {
            String from = message.getFrom();
            if (TextUtils.equals(from, mGreet.getGreeter().getPersonId())) {
                url = mGreet.getGreeter().getAvatarUrl();
            } else if (TextUtils.equals(from, mGreet.getPresenter().getPersonId())) {
                url = mGreet.getPresenter().getAvatarUrl();
            } else {
                url = mGreet.getRole().getRoleAvatar();
            }
        }
        return url;
    }

    public Person getPersonByMessage(EMMessage msg) {
        String from = msg.getFrom();
        if (TextUtils.equals(from, mGreet.getGreeter().getPersonId())) {
            return mGreet.getGreeter();
        } else if (TextUtils.equals(from, mGreet.getPresenter().getPersonId())) {
            return mGreet.getPresenter();
        }
        return mGreet.getRole().getBoundPerson();
    }

    public EMMessage.Direct getWrapDirectByMessage(EMMessage msg) {
        EMMessage.Direct direction;
        if (mConversationChatType == EMConversation.EMConversationType.Chat) {
            direction = msg.direct;
        } else {
            if (msg.direct == EMMessage.Direct.SEND) {
                direction = msg.direct;
            } else {
                String from = msg.getFrom();
                String userId = Account.currentAccount().getPerson().getPersonId();
                if (isCurrentUserGreeter()) {
                    direction = EMMessage.Direct.RECEIVE;
                } else {
                    direction = TextUtils.equals(from, mGreet.getGreeter().getPersonId()) ? EMMessage.Direct.RECEIVE : EMMessage.Direct.SEND;
                }
            }
        }
        return direction;
    }

    public String getNicknameByMessage(EMMessage msg) {
        String nickname;
        if (msg == null) {
            nickname = mGreet.getGreeter().getNickname();
        } else if (msg.getType() == EMMessage.Type.TXT && isHintMessage(msg)) {
            nickname = "";
        } else {
            String from = msg.getFrom();
            if (TextUtils.equals(from, mGreet.getGreeter().getPersonId())) {
                nickname = mGreet.getGreeter().getNickname();
            } else if (TextUtils.equals(from, mGreet.getPresenter().getPersonId())) {
                nickname = mGreet.getPresenter().getNickname();
            } else {
                nickname = mGreet.getRole().getRoleNickname();
            }
        }
        return nickname;
    }

    private boolean isHintMessage(EMMessage msg) {
        String hintType = msg.getStringAttribute(ATTRIBUTE_HINT, "");
        return TextUtils.equals(hintType, TYPE_PLAIN_HINT)
                || TextUtils.equals(hintType, TYPE_HINT_INVITE)
                || TextUtils.equals(hintType, TYPE_HINT_HURRY);
    }

    public void sendMessage(Context context, EMMessage msg, EMCallBack callBack) {
        if (mGreet.getStatus() == 1) {
            addMessage(msg);
            sendIMMsg(msg, callBack);
        } else if (mGreet.getStatus() == 0) {
            if (isCurrentUserGreeter()) {
                MobclickAgent.onEvent(mContext, "chat_greet");
                if (msg.getBody() instanceof TextMessageBody) {
                    addMessage(msg);
                    doGreetAgain(context, msg, callBack);
                } else {
                    callBack.onError(0, "打招呼时只允许文字哦");
                }
            } else {
                addMessage(msg);
                MobclickAgent.onEvent(mContext, "chat_greetAccept");
                doAgree(context, msg, callBack);
            }
        }
    }

    public boolean isCurrentUserGreeter() {
        return (Account.isLogin() && ((Account.currentAccount().getAccountId() == mGreet.getGreeter().getAccountId())));
    }

    final void sendIMMsg(EMMessage msg, EMCallBack callBack) {
        EMChatManager.getInstance().sendMessage(msg, new ConversationSendCallback(this, callBack));
    }

    final void recordSendIMNum() {
        if (!mGreet.getRole().isBound() && mConversationChatType == EMConversation.EMConversationType.GroupChat && !isCurrentUserGreeter()) {
            ChatInvitation.getInstance().addSendRecord(mGreet.getGroupId(), mGreet.getSceneId());
        }
    }

    final void tryToShowInviteHint() {
        if (mGreet.getRole().isBound() || isCurrentUserGreeter()) {
            return;
        }
        if (ChatInvitation.getInstance().isEnoughToShow(getReceivedTarget(), mGreet.getSceneId())) {
            EMMessage hintMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
            String info;
            if (mGreet.getRole().getState() == Role.RoleState.UnBound || mGreet.getRole().getState() == Role.RoleState.CancelBound) {
                info = mContext.getString(R.string.chat_invite_hint);
                hintMsg.setAttribute(ATTRIBUTE_HINT, TYPE_HINT_INVITE);
            } else if (mGreet.getRole().getState() == Role.RoleState.Binding) {
                info = mContext.getString(R.string.chat_hurry_hint);
                hintMsg.setAttribute(ATTRIBUTE_HINT, TYPE_HINT_HURRY);
            } else {
                return;
            }

            TextMessageBody moreSayBody = new TextMessageBody(info);
            hintMsg.addBody(moreSayBody);
            hintMsg.setChatType(getMessageChatType());
            hintMsg.setMsgTime(System.currentTimeMillis());
            hintMsg.setReceipt(getReceivedTarget());
            if (emConversation != null && emConversation.getMessage(hintMsg.getMsgId(), false) == null) {
                EMChatManager.getInstance().importMessage(hintMsg, true);
            }
        }
    }

    final EMMessage findMessagetFromGreetMsgs(String msgId) {
        EMMessage foundedMsg = null;
        for (EMMessage message : greetMsgs) {
            if (TextUtils.equals(msgId, message.getMsgId())) {
                foundedMsg = message;
                break;
            }
        }
        return foundedMsg;
    }

    private void doAgree(Context context, EMMessage msg, EMCallBack callBack) {
        Context appContext = context.getApplicationContext();
        msg.status = EMMessage.Status.INPROGRESS;
        String sendingId = msg.getMsgId();
        mGreet.agree(context, new AgreeCallback(this, sendingId, callBack, appContext));
    }

    public EMMessage createTxtMessage(String txtMsgStr) {
        TextMessageBody body = new TextMessageBody(txtMsgStr);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(getMessageChatType());
        message.setReceipt(getSendMsgReceipt(true));
        message.addBody(body);
        message.setDelivered(false);
        return message;
    }

    public EMMessage.ChatType getMessageChatType() {
        return mMsgChatType;
    }

    public String getReceivedTarget() {
        if (mConversationChatType == EMConversation.EMConversationType.Chat) {
            return Account.isLogin() ? Account.currentAccount().getPerson().getPersonId() : "";
        }
        return mGreet.getGroupId();
    }

    public String getSendMsgReceipt(boolean isForSend) {
        if (mConversationChatType == EMConversation.EMConversationType.Chat) {
            return isForSend ? mGreet.getPresenter().getPersonId() : (Account.isLogin() ? Account.currentAccount().getPerson().getPersonId() : "");
        }
        return mGreet.getGroupId();
    }

    private void doGreetAgain(Context context, EMMessage emGreetMsg, EMCallBack callBack) {
        Context appContext = context.getApplicationContext();
        TextMessageBody body = (TextMessageBody) emGreetMsg.getBody();
        if (!greetMsgs.contains(emGreetMsg)) {
            greetMsgs.add(emGreetMsg);
        }
        mGreet.setContent(body.getMessage());
        emGreetMsg.status = EMMessage.Status.INPROGRESS;
        mGreet.send(context, new GreetAgainCallback(this, callBack, appContext));
    }

    protected void addMessage(EMMessage msg) {
        if (emConversation == null) {
            if (!greetMsgs.contains(msg)) {
                greetMsgs.add(msg);
            }
        } else {
            emConversation.addMessage(msg);
        }
    }

    public List<EMMessage> getAllMessages() {
        if (greetMsgs != null && mGreet.getGreetContents().size() > greetMsgs.size()) {
            putGreetMsgs(mGreet);
        }
        if (emConversation == null) {
            return greetMsgs;
        }
        List<EMMessage> result = new ArrayList<>();
        List<EMMessage> imMessages = emConversation.getAllMessages();
        if (imMessages == null || imMessages.size() <= PAGE_SIZE) {
            result.addAll(greetMsgs);
        }
        if (imMessages != null) {
            if (result.isEmpty()) {
                return imMessages;
            }
            result.addAll(imMessages);
        }
        return result;
    }

    public List<EMMessage> loadMoreMessages() {
        if (emConversation != null) {
            List<EMMessage> allMsg = emConversation.getAllMessages();
            EMMessage firstEMChatMsg = allMsg.get(0);

            if (mGreet.getChatType() == EMConversation.EMConversationType.Chat) {
                return emConversation.loadMoreMsgFromDB(firstEMChatMsg.getMsgId(), PAGE_SIZE);
            } else if (mGreet.getChatType() == EMConversation.EMConversationType.GroupChat) {
                return emConversation.loadMoreGroupMsgFromDB(firstEMChatMsg.getMsgId(), PAGE_SIZE);
            }
        }
        return new ArrayList<EMMessage>(1);
    }

    public long getWrapTimeStamp() {
        if (emConversation != null) {
            EMMessage emMessage = emConversation.getLastMessage();
            if (emMessage != null) {
                return emMessage.getMsgTime();
            }
        }
        return greetMsgs.isEmpty() ? 0 : greetMsgs.get(greetMsgs.size() - 1).getMsgTime();
    }

    public int getUnReadMsgCount() {
        if (emConversation != null) {
            return emConversation.getUnreadMsgCount();
        } else if (mGreet != null) {
            return mGreet.getUnReadCount();
        }
        return 0;
    }

    public EMMessage getLastEMMessage() {
        EMMessage emMessage = null;
        if (emConversation != null && emConversation.getLastMessage() != null) {
            emMessage = emConversation.getLastMessage();
        } else {
            if (greetMsgs != null && greetMsgs.size() != mGreet.getGreetContents().size()) {
                putGreetMsgs(mGreet);
            }
            if (greetMsgs != null && greetMsgs.size() > 0) {
                emMessage = greetMsgs.get(greetMsgs.size() - 1);
            }
        }
        return emMessage;
    }

    public String getChatListNickname() {
        String nickname;
        if (mConversationChatType == EMConversation.EMConversationType.Chat) {
            nickname = mGreet.getPresenter().getNickname();
        } else {
            StringBuilder buffer = new StringBuilder();
            if (Account.isPersonCurrentUser(mGreet.getPresenter())) {
                if (!mGreet.getRole().isPresenterIsRole()) {
                    buffer.append(mGreet.getRole().getRoleNickname()).append("、");
                }
                buffer.append(mGreet.getGreeter().getNickname());
            } else if (isCurrentUserGreeter()) {
                buffer.append(mGreet.getPresenter().getNickname());
                if (!mGreet.getRole().isPresenterIsRole()) {
                    buffer.append("、").append(mGreet.getRole().getRoleNickname());
                }
            } else {
                buffer.append(mGreet.getPresenter().getNickname()).append("、").append(mGreet.getGreeter().getNickname());
            }

            nickname = buffer.toString();
        }
        return nickname;
    }

    public void initConversationMsg(Context context) {
        if (emConversation != null) {
            List<EMMessage> allEMMessages = emConversation.getAllMessages();
            int count = allEMMessages != null ? allEMMessages.size() : 0;
            if (count < emConversation.getAllMsgCount() && count < PAGE_SIZE) {
                String msgId = null;
                if (allEMMessages != null && allEMMessages.size() > 0) {
                    msgId = allEMMessages.get(0).getMsgId();
                }
                emConversation.loadMoreGroupMsgFromDB(msgId, PAGE_SIZE);
            }
        }
    }

    public void markAllMsgAsRead(Context context) {
        int unreadCount = 0;
        if (emConversation != null) {
            unreadCount = emConversation.getUnreadMsgCount();
            emConversation.markAllMessagesAsRead();
        } else if (mGreet != null) {
            unreadCount = mGreet.getUnReadCount();
            Conversations.getInstance().markContentAsRead(mGreet.getGreetId());
        }
        if (unreadCount > 0) {
            BroadcastHelper.sendLocalBroadcast("imMsgRead", context);
        }

    }

    public void addMsgEventListener(Context context, EMEventListener listener, EMNotifierEvent.Event[] events) {
        mGreetEventListener = new SoftReference<EMEventListener>(listener);
        if (mReceiver == null) {
            mReceiver = new GreetEventReceiver();
        }

        BroadcastHelper.registerReceiverForActions(new String[]{
                "gotANewGreet",
                "agreeByOthers",
                "newMessageReceived"
        }, context.getApplicationContext(), mReceiver);

    }

    public void removeMsgEventListner(Context context, EMEventListener listener) {
        if (mReceiver != null) {
            mGreetEventListener = null;
            BroadcastHelper.unregisterReceiver(context, mReceiver);
            mReceiver = null;
        }
    }

    class GreetEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("gotANewGreet")) {
                if (mGreetEventListener != null && mGreetEventListener.get() != null) {
                    notifyNewMessage();
                }
            } else if (action.equals("agreeByOthers")) {
                String agreedGreetId = intent.getStringExtra("data");
                if (TextUtils.equals(Long.toString(mGreet.getGreetId()), agreedGreetId)) {
                    Conversation conversation = Conversations.getInstance().getConversationByGreetId(mGreet.getGreetId());
                    if (emConversation == null) {
                        emConversation = conversation.getEmConversation();
                        mGreet.setGroupId(conversation.getGreet().getGroupId());
                    }

                }
            } else if (action.equals("newMessageReceived")) {
                EMMessage msg = intent.getParcelableExtra("data");
                handleNewIMMsg(msg);
            }

        }
    }

    public void importPlainHintMsgToHX(String info, @Nullable EMMessage sameMsg) {
        EMMessage hintMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        hintMsg.setAttribute(ATTRIBUTE_HINT, TYPE_PLAIN_HINT);
        hintMsg.addBody(new TextMessageBody(info));
        hintMsg.setChatType(getMessageChatType());
        if (sameMsg != null) {
            hintMsg.setMsgTime(sameMsg.getMsgTime());
            hintMsg.setTo(sameMsg.getTo());
            hintMsg.setFrom(sameMsg.getFrom());
            hintMsg.setMsgId(sameMsg.getMsgId());
        }
        hintMsg.setReceipt(getReceivedTarget());
        if (emConversation != null && emConversation.getMessage(hintMsg.getMsgId(), false) == null) {
            EMChatManager.getInstance().importMessage(hintMsg, true);
            notifyNewMessage();
        }
    }

    private void notifyNewMessage() {
        if (mGreetEventListener != null && mGreetEventListener.get() != null) {
            EMEventListener listener = mGreetEventListener.get();
            EMNotifierEvent imEvent = new EMNotifierEvent();
            imEvent.setEvent(EMNotifierEvent.Event.EventNewMessage);
            listener.onEvent(imEvent);
        }
    }

    private void handleNewIMMsg(EMMessage msg) {
        if (msg != null) {
            String to = msg.getTo();
            if (TextUtils.equals(to, getReceivedTarget())) {
                switch (msg.getType()) {
                    case CMD:
                        addBoundHintInfo(msg, to);
                        break;
                    default:
                        notifyNewMessage();
                        break;
                }
            }
        }
    }

    public void addBoundHintInfo(EMMessage msg, String to) {
        if (mConversationChatType != EMConversation.EMConversationType.Chat
                && TextUtils.equals(to, getReceivedTarget())
                && msg.getType() == EMMessage.Type.CMD) {
            CmdMessageBody cmdMsgBody = (CmdMessageBody) msg.getBody();
            String action = cmdMsgBody.action;
            if (TextUtils.equals(action, CMD_ACTION_NO_BIND)) {
                tryToAddNoBindHint(msg);
            } else if (TextUtils.equals(action, CMD_ACTION_BIND)) {
                tryToAddBoundHint(msg);
            } else if (TextUtils.equals(action, CMD_ACTION_UNBOUND)) {
                addUnBoundHint(msg);
            }
        }
    }

    private void tryToAddNoBindHint(EMMessage msg) {
        if (isCurrentUserGreeter()) {
            String info = String.format(mContext.getString(R.string.chat_no_bound_hint),
                    mGreet.getRole().getRoleNickname(), mGreet.getPresenter().getNickname());
            importPlainHintMsgToHX(info, msg);
        }
    }

    private void tryToAddBoundHint(EMMessage msg) {
        if (isCurrentUserGreeter()) {
            if (mGreet.getRole().isBound()) {
                doShowBoundHint(msg);
            } else {
                mGreet.getGreetDetails(mContext, new BoundHintCallback(this, msg));
            }
        }
    }

    final void doShowBoundHint(EMMessage msg) {
        String info = String.format(mContext.getString(R.string.chat_bound_hint),
                mGreet.getRole().getRoleNickname());
        importPlainHintMsgToHX(info, msg);
    }

    private void addUnBoundHint(EMMessage msg) {
        if (!Account.isUserPresentee(getGreet().getRole())) {
            String targetNickName = msg.getStringAttribute(CMD_ATTRIBUTE_NAME_KEY, "");
            String info = String.format(mContext.getString(R.string.chat_unbound_hint), targetNickName, mGreet.getRole().getRoleNickname());
            mGreet.getRole().setBoundPerson(null);
            importPlainHintMsgToHX(info, msg);
        }
    }

    public void inviteLastPersonAgain() {
        if (!mGreet.getRole().isBound() && mContext != null && mGreet.getRole().getLastInvitedPersonId() != 0) {
            Person person = new Person();
            person.setUserId(mGreet.getRole().getLastInvitedPersonId());
            Invitation invitation = new Invitation(mGreet.getRole(), person);
            invitation.send(mContext, new HurrySuccessCallback(this));
        }

    }

    public void onSuccessToInvite(int personId) {
        mGreet.setLastInvitedPerson(personId);
        mGreet.setRoleState(Role.RoleState.Binding);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Conversation) {
            return ((Conversation) obj).getGreet().getGreetId() == this.getGreet().getGreetId();
        }
        return false;
    }
}
