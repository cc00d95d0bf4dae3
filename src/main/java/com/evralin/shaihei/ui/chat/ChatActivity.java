/*
 * Runs one chat screen: it reads a Greet from the launching intent, wraps it in a Conversation and
 * shows that conversation's messages through ChatAdapter, while it turns text, emoji, voice,
 * image, video and location input into SDK messages. Every outgoing path ends in sendMessage,
 * which passes this activity as the EMCallBack, so onSuccess and onError refresh the list.
 * Incoming SDK events and relation broadcasts also refresh the list on the UI thread. The message
 * listener is added in onResume and removed in onStop, while the relation receiver and the adapter
 * last until onDestroy. Whether the relation is established decides whether an introduction header
 * is shown and whether the more and voice buttons are offered.
 */
package com.evralin.shaihei.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMNotifierEvent.Event;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Conversation;
import com.evralin.shaihei.models.Greet;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.ui.adapter.ChatAdapter;
import com.evralin.shaihei.util.AvatarPicker;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.util.ChatSdkHelper;
import com.evralin.shaihei.util.FileUtils;
import com.evralin.shaihei.view.RoleView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 聊天页面
 * 
 */
@EActivity(value = R.layout.activity_chat)
public class ChatActivity extends BaseNormalActivity implements OnTouchListener, OnEditorActionListener, EMCallBack, EMEventListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	/**
	 * Intent key for the serialized Greet that loadGreet reads; every other step dereferences
	 * greet or the Conversation built from it, so the launching intent must carry it.
	 */
	public static final String EXTRA_GREET = "greet";

	/**
	 * Request codes that onActivityResult switches on to route each returned result to its
	 * handler.
	 */
	public static final int REQUEST_LOCATION = 8;
	public static final int REQUEST_PICK_IMAGE = 9;
	public static final int REQUEST_TAKE_PHOTO = 13;
	public static final int REQUEST_RECORD_VIDEO = 15;
	public static final int REQUEST_PREVIEW_IMAGE = 16;
	public static final int REQUEST_INVITE = 17;

	@ViewById(value = R.id.recording_container) View recordingContainer;
	@ViewById(value = R.id.recording_hint) TextView recordingHint;
	@ViewById(value = R.id.mic_image) ImageView micImage;

	@ViewById(value = R.id.pb_load_more) ProgressBar loadMoreProgress;
	@ViewById(value = R.id.more) View moreView;
	@ViewById(value = R.id.btn_send) Button sendButton;
	@ViewById(value = R.id.btn_more) ImageView moreButton;
	@ViewById(value = R.id.btn_set_mode_voice) ImageView voiceModeButton;
	@ViewById(value = R.id.iv_emoticons_normal) ImageView emoticonsButton;

	/**
	 * Non-null exactly while the introduction header is attached to listView; updateHeader uses it
	 * as that flag.
	 */
	View headerView;
	EmojiconsFragment emojiconsFragment;

	private VoiceRecorder voiceRecorder;

	/**
	 * Both are set once in loadGreet, before any other initialisation step reads them.
	 */
	private Greet greet;
	private Conversation conversation;
	ChatAdapter messageAdapter;

	/**
	 * Set while a page of older messages is loading, so a second idle scroll state at the top does
	 * not start another load.
	 */
	private boolean loadingMore;
	private AvatarPicker avatarPicker;
	private RelationReceiver relationReceiver;
	/**
	 * Holds the URI of a picked image between the pick result and the preview result, because the
	 * preview activity only returns a result code.
	 */
	private Uri imageUri;

	@ViewById(value = R.id.et_message) EmojiconEditText messageInput;
	@ViewById(value = R.id.list) ListView listView;
	@ViewById(value = R.id.btn_press_to_speak) TextView pressToSpeakView;
	/**
	 * Cleared for good once a load returns an empty or short batch, which stops further paging for
	 * this screen.
	 */
	private boolean hasMoreMessages = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The picker is restored from the saved bundle so that the instance which built the
		// take-photo intent is also the one asked for the captured URI, even if the activity is
		// recreated in between.
		avatarPicker = AvatarPicker.restore(this, savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		avatarPicker.saveState(outState);
	}

	@AfterViews
	void initAll() {
		// loadGreet must run first, because the list, the input and the title all read greet or
		// conversation.
		loadGreet();
		initMessageList();
		initInput();
		updateTitle();
	}

	/**
	 * Picks the title from who the current user is in this greet: a one-to-one chat shows the
	 * presenter, and other cases may join two names with "、", e.g. a greeter facing an unbound
	 * role sees "PresenterNick、RoleNick".
	 */
	private void updateTitle() {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return;
		}
		if (greet.getChatType() == EMConversation.EMConversationType.Chat) {
			actionBar.setTitle(greet.getPresenter().getNickname());
		} else if (conversation.isCurrentUserGreeter()) {
			if (greet.getRole() == null || (greet.getRole().isBound() && isRoleBoundToPresenter())) {
				actionBar.setTitle(greet.getPresenter().getNickname());
			} else {
				actionBar.setTitle(String.format("%s、%s", greet.getPresenter().getNickname(), greet.getRole().getRoleNickname()));
			}
		} else {
			// Presenter viewing: the role name is added only when a role exists that is not bound
			// to the presenter; otherwise only the greeter's nickname is shown.
			if (Account.isPersonCurrentUser(greet.getPresenter())) {
				if (greet.getRole() == null || isRoleBoundToPresenter()) {
					actionBar.setTitle(greet.getGreeter().getNickname());
				} else {
					actionBar.setTitle(String.format("%s、%s", greet.getRole().getRoleNickname(), greet.getGreeter().getNickname()));
				}
			} else {
				// A user who is neither greeter nor presenter sees both participants' nicknames.
				actionBar.setTitle(String.format("%s、%s", greet.getPresenter().getNickname(), greet.getGreeter().getNickname()));
			}
		}
	}

	/**
	 * Requires a non-null role; fillHeader and updateTitle check for null before calling this.
	 */
	private boolean isRoleBoundToPresenter() {
		return greet.getRole().isBound() && greet.getRole().getBoundPerson().getAccountId() == greet.getPresenter().getAccountId();
	}

	/**
	 * Builds the Conversation from the greet, loads its stored messages and marks them all read,
	 * so the adapter created next starts from the full, read history.
	 */
	private void loadGreet() {
		greet = (Greet) getIntent().getSerializableExtra(EXTRA_GREET);
		conversation = new Conversation(greet, getApplicationContext());
		conversation.initConversationMsg(getApplicationContext());
		conversation.markAllMsgAsRead(getApplicationContext());
	}

	void initMessageList() {
		messageAdapter = new ChatAdapter(this, conversation);
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView after an adapter is set.
		updateHeader();
		listView.setAdapter(messageAdapter);
		listView.setOnScrollListener(new LoadMoreScrollListener());
		messageAdapter.refresh();
		listView.setOnTouchListener(new ChatTouchListener(this));
	}

	/**
	 * Keeps the header in step with the relation state: without a relation the header is inflated
	 * once and the more and voice buttons are hidden; once the relation is established the header
	 * is removed and both buttons come back.
	 */
	final void updateHeader() {
		// Returns early when the header is already attached, so repeated calls never add a second
		// header.
		if (!conversation.isRelationEstablished() && headerView != null) return;
		if (!conversation.isRelationEstablished()) {
			headerView = getLayoutInflater().inflate(R.layout.header_chat, listView, false);
			fillHeader();
			listView.addHeaderView(headerView);
			moreButton.setVisibility(View.GONE);
			voiceModeButton.setVisibility(View.GONE);
		} else if (headerView != null) {
			listView.removeHeaderView(headerView);
			headerView = null;

			moreButton.setVisibility(View.VISIBLE);
			voiceModeButton.setVisibility(View.VISIBLE);
		} else {
			moreButton.setVisibility(View.VISIBLE);
			voiceModeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the freshly inflated header with up to two columns, which are person or role,
	 * depending on who the current user is in the greet; the second column and line2 are hidden
	 * when only one counterpart applies.
	 */
	private void fillHeader() {
		TextView firstNicknameView = (TextView) headerView.findViewById(R.id.first_person_nickname);
		TextView secondNicknameView = (TextView) headerView.findViewById(R.id.second_person_nickname);
		RoleView firstAvatarView = (RoleView) headerView.findViewById(R.id.first_person_avatar);
		RoleView secondAvatarView = (RoleView) headerView.findViewById(R.id.second_person_avatar);
		TextView firstTag1 = (TextView) headerView.findViewById(R.id.first_tag_1);
		TextView firstTag2 = (TextView) headerView.findViewById(R.id.first_tag_2);
		TextView firstTag3 = (TextView) headerView.findViewById(R.id.first_tag_3);
		TextView secondTag1 = (TextView) headerView.findViewById(R.id.second_tag_1);
		TextView secondTag2 = (TextView) headerView.findViewById(R.id.second_tag_2);
		TextView secondTag3 = (TextView) headerView.findViewById(R.id.second_tag_3);
		View line2 = headerView.findViewById(R.id.line2);

		// A default avatar is set first so that a column shows it while the real avatar is still
		// loading or when none exists.
		firstAvatarView.setImageAvatarStub(R.drawable.mandefault);
		secondAvatarView.setImageAvatarStub(R.drawable.mandefault);

		if (conversation.isCurrentUserGreeter()) {
			Role role = conversation.getGreet().getRole();
			bindPerson(firstNicknameView, firstAvatarView, firstTag1, firstTag2, firstTag3, conversation.getGreet().getPresenter());
			// A role bound to the presenter stands for the same party as the presenter, so only
			// the presenter column is shown.
			if (role != null && role.isBound() && isRoleBoundToPresenter()) {
				hideHeaderViews(secondNicknameView, secondAvatarView, secondTag1, secondTag2, secondTag3, line2);
			} else if (role == null) {
				hideHeaderViews(secondNicknameView, secondAvatarView, secondTag1, secondTag2, secondTag3, line2);
			} else {
				bindRole(secondNicknameView, secondAvatarView, secondTag1, secondTag2, secondTag3, role);
			}
		} else {
			if (Account.isPersonCurrentUser(conversation.getGreet().getPresenter())) {
				Person greeter = conversation.getGreet().getGreeter();
				// The presenter sees the role first and the greeter second, unless there is no
				// role or the role is bound to the presenter.
				if (conversation.getGreet().getRole() != null && !isRoleBoundToPresenter()) {
					bindRole(firstNicknameView, firstAvatarView, firstTag1, firstTag2, firstTag3, conversation.getGreet().getRole());
					bindPerson(secondNicknameView, secondAvatarView, secondTag1, secondTag2, secondTag3, greeter);
				} else {
					bindPerson(firstNicknameView, firstAvatarView, firstTag1, firstTag2, firstTag3, greeter);
					hideHeaderViews(secondNicknameView, secondAvatarView, secondTag1, secondTag2, secondTag3, line2);
				}
			} else {
				// A viewer who is neither greeter nor presenter sees both people and no role.
				Person firstPerson = conversation.getGreet().getPresenter();
				Person secondPerson = conversation.getGreet().getGreeter();
				bindPerson(firstNicknameView, firstAvatarView, firstTag1, firstTag2, firstTag3, firstPerson);
				bindPerson(secondNicknameView, secondAvatarView, secondTag1, secondTag2, secondTag3, secondPerson);
			}
		}
	}

	private void bindRole(TextView nicknameView, RoleView avatarView, TextView tag1, TextView tag2, TextView tag3, Role role) {
		avatarView.setAvatar(role.getRoleAvatar(), role.getDefaultColor(getApplicationContext()));
		nicknameView.setText(role.getRoleNickname());
		bindTags(tag1, tag2, tag3, role.getTagList());
	}

	/**
	 * Persons pass 0 as the avatar colour, unlike roles, which supply their own default colour.
	 */
	private void bindPerson(TextView nicknameView, RoleView avatarView, TextView tag1, TextView tag2, TextView tag3, Person person) {
		nicknameView.setText(person.getNickname());
		avatarView.setAvatar(person.getAvatarUrl(), 0);
		bindTags(tag1, tag2, tag3, person.getTagList());
	}

	private void hideHeaderViews(TextView nicknameView, RoleView avatarView, TextView tag1, TextView tag2, TextView tag3, View line) {
		avatarView.setVisibility(View.GONE);
		nicknameView.setVisibility(View.GONE);
		tag1.setVisibility(View.GONE);
		tag2.setVisibility(View.GONE);
		tag3.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
	}

	/**
	 * Hides the tag slots that have no tag and fills the rest in order, e.g. two tags fill tag1
	 * and tag2 and hide tag3; any tag after the third is ignored by the loop's break.
	 */
	private void bindTags(TextView tag1, TextView tag2, TextView tag3, List<String> tags) {
		if (tags.isEmpty()) {
			tag1.setVisibility(View.GONE);
			tag2.setVisibility(View.GONE);
			tag3.setVisibility(View.GONE);
		} else if (tags.size() == 1) {
			tag2.setVisibility(View.GONE);
			tag3.setVisibility(View.GONE);
		} else if (tags.size() == 2) {
			tag3.setVisibility(View.GONE);
		}
		for (int i = 0; i < tags.size(); i++) {
			if (i == 0) {
				tag1.setText(tags.get(i));
			} else if (i == 1) {
				tag2.setText(tags.get(i));
			} else if (i == 2) {
				tag3.setText(tags.get(i));
			} else {
				break;
			}
		}
	}

	/**
	 * Both the text field and the press-to-speak view share this activity as touch listener;
	 * onTouch tells them apart by view id.
	 */
	private void initInput() {
		messageInput.setOnEditorActionListener(this);
		pressToSpeakView.setOnTouchListener(this);
		voiceRecorder = new VoiceRecorder(null);
		messageInput.setOnTouchListener(this);
		emojiconsFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(R.id.emoji_input);
		// The emoji panel starts hidden, and its hidden state is what onBackPressed,
		// hideEmojiPanel and handleEmojiTouch test.
		getSupportFragmentManager().beginTransaction().hide(emojiconsFragment).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the removal in onStop, so events reach this screen only while it is visible.
		registerMsgListener();
		// The receiver is registered only once and stays until onDestroy, so relation changes are
		// still caught while the screen is stopped.
		if (relationReceiver == null) {
			relationReceiver = new RelationReceiver();
			BroadcastHelper.registerReceiverForActions(new String[] { "relationEstablished",
					"agreeByOthers" }, getApplicationContext(), relationReceiver);
		}
		// Refreshes on every resume to show messages that arrived while the listener was removed.
		refreshList();
		hideEmojiOnResume();
	}

	/**
	 * Closes the more panel and the emoji panel so the screen always comes back with only the
	 * normal input showing.
	 */
	private void hideEmojiOnResume() {
		if (moreView.getVisibility() == View.VISIBLE) {
			moreView.setVisibility(View.GONE);
			moreView.setSelected(false);
		}
		if (!emojiconsFragment.isHidden()) {
			hideEmojiPanel();
		}
	}

	private void registerMsgListener() {
		conversation.addMsgEventListener(getApplicationContext(), this, new Event[] { EMNotifierEvent.Event.EventNewMessage,
				EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck });
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing the listener here means events that arrive while stopped are picked up by the
		// refresh in onResume.
		conversation.removeMsgEventListner(getApplicationContext(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is released and nulled; refreshOnNewMessage, refreshList and onError test
		// for null, so late callbacks after destruction do nothing.
		messageAdapter.release();
		messageAdapter = null;
		listView.setAdapter(null);
		if (relationReceiver != null) {
			BroadcastHelper.unregisterReceiver(getApplicationContext(), relationReceiver);
			relationReceiver = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open emoji panel and only leaves the screen when the panel is
		// already hidden.
		if (!emojiconsFragment.isHidden()) {
			hideEmojiPanel();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_RECORD_VIDEO:
			if (resultCode == RESULT_OK) {
				handleVideoResult(data);
			}
			break;
		// A picked image is not sent at once: its URI is kept in imageUri and shown in preview
		// mode, and only an OK from the preview sends it.
		case REQUEST_PICK_IMAGE:
			if (data != null) {
				imageUri = data.getData();
				Intent intent = new Intent(ChatActivity.this, ShowBitImageActivity_.class);
				intent.putExtra("isPreviewMode", true);
				intent.putExtra("imagePath", imageUri.toString());
				startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
			}
			break;
		case REQUEST_PREVIEW_IMAGE:
			if (resultCode == RESULT_OK) {
				// Sends the URI saved from the pick step.
				sendImageFromUri(imageUri);
			}
			break;
		case REQUEST_TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				// The captured image's URI comes from the same picker instance that built the
				// camera intent in onTakePicClick.
				Uri tempUri = avatarPicker.getCapturedImageUri(data);
				sendImageFromUri(tempUri);
			}
			break;
		case REQUEST_LOCATION:
			if (resultCode == RESULT_OK) {
				handleLocationResult(data);
			}
			break;
		case REQUEST_INVITE:
			if (resultCode == RESULT_OK && data != null) {
				// 0 is the default when the extra is missing, so only a returned, non-zero person
				// id is reported to the conversation.
				int personId = data.getIntExtra("invitedPersonId", 0);
				if (personId != 0) {
					conversation.onSuccessToInvite(personId);
				}
			}
			break;
		}

	}

	/**
	 * Resolves the video file path, reads its duration, writes a JPEG thumbnail to a timestamped
	 * file under the SDK image path, and then sends the video with that thumbnail path.
	 */
	private void handleVideoResult(Intent data) {
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		String filePath = FileUtils.getPath(this, data.getData());
		int time = getVideoDuration(filePath);
		File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
		try {
			// The parent folder is created first, since FileOutputStream cannot create missing
			// directories.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			bitmap = ThumbnailUtils.createVideoThumbnail(filePath, 3);
			// Only a frame taken from the video is compressed to the file; the fallback resource
			// bitmap is decoded but not written, and either bitmap is recycled in finally.
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.imagedownloadfail);
			} else {
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		// The send happens after the try block, so the video is still sent when making the
		// thumbnail threw.
		sendVideoMessage(filePath, file.getAbsolutePath(), time);
	}

	// duration in seconds
	private int getVideoDuration(String filePath) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(filePath);
		// The metadata value is in milliseconds and integer division truncates, e.g. "5800"
		// becomes 5; when no duration is present, Long.parseLong throws and the exception leaves
		// this method.
		int time = (int) (Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
		return time;
	}

	/**
	 * A URI that FileUtils cannot resolve to a path sends nothing and shows no message.
	 */
	private void sendImageFromUri(Uri tempUri) {
		String picPath = FileUtils.getPath(this, tempUri);
		if (!TextUtils.isEmpty(picPath)) {
			ImageMessageBody body = new ImageMessageBody(new File(picPath));
			sendMessageBody(Type.IMAGE, body);
		}
	}

	private void sendVideoMessage(String videoPath, String thumbPath, int time) {
		File videoFile = new File(videoPath);
		if (videoFile.exists()) {
			// The body gets the file's length in bytes and the duration in seconds.
			VideoMessageBody videoBody = new VideoMessageBody(videoFile, thumbPath, time, videoFile.length());
			sendMessageBody(Type.VIDEO, videoBody);
		}
	}

	/**
	 * The coordinates and address returned by MapActivity are passed unchanged into the location
	 * body.
	 */
	private void handleLocationResult(Intent data) {
		double latitude = data.getDoubleExtra("latitude", -190);
		double longitude = data.getDoubleExtra("longitude", -190);
		String locationAddress = data.getStringExtra("address");

		LocationMessageBody body = new LocationMessageBody(locationAddress, latitude, longitude);
		sendMessageBody(Type.LOCATION, body);
	}

	/**
	 * 获取listview
	 */
	public ListView getListView() {
		return listView;
	}

	@AfterTextChange(value = R.id.et_message)
	public void onInputTextChanged(Editable s, TextView sender) {
		// Any text swaps the more button for the send button; with empty text the more button
		// returns only if the relation is established, matching what updateHeader allows.
		if (s.length() > 0) {
			moreButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		} else {
			if (conversation.isRelationEstablished()) {
				moreButton.setVisibility(View.VISIBLE);
			}
			sendButton.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Consumes the IME send action only when there is text, so an empty field keeps the
		// default editor behaviour.
		if (actionId == EditorInfo.IME_ACTION_SEND && !TextUtils.isEmpty(v.getText().toString())) {
			onSendText(null);
			return true;
		}
		return false;
	}

	public void onSendText(View view) {
		com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "chat_send");
		sendMessage(conversation.createTxtMessage(messageInput.getText().toString()));
		// Clearing the field triggers onInputTextChanged, which puts the more button back in place
		// of send.
		messageInput.setText("");
	}

	/**
	 * The button's selected state records voice mode: selected means the press-to-speak view
	 * replaces the text field.
	 */
	public void onSwitchVoiceMode(View view) {
		if (canSendText()) {
			if (view.isSelected()) {
				pressToSpeakView.setVisibility(View.GONE);
				messageInput.setVisibility(View.VISIBLE);
				messageInput.requestFocus();
				showSoftKeyboard();
			} else {
				hideKeyboard();
				hideEmojiPanel();
				pressToSpeakView.setVisibility(View.VISIBLE);
				messageInput.setVisibility(View.GONE);
			}
			view.setSelected(!view.isSelected());
			if (moreView.getVisibility() == View.VISIBLE) {
				moreView.setVisibility(View.GONE);
				moreView.setSelected(false);
			}
		}
	}

	/**
	 * Voice input and the more panel need a non-empty receive target; without one an error is
	 * shown for 3000 ms and only text stays possible.
	 */
	private boolean canSendText() {
		if (TextUtils.isEmpty(conversation.getReceivedTarget())) {
			ProgressHud.showError(this, getString(R.string.only_text_allowed), 3000);
			return false;
		}
		return true;
	}

	public void onMoreClick(View view) {
		if (canSendText()) {
			// A visible panel is swapped for the keyboard; otherwise the keyboard and emoji panel
			// are closed and ChatShowViewRunnable is posted with a 200 ms delay.
			if (moreView.isShown()) {
				showSoftKeyboard();
				moreView.setVisibility(View.GONE);
			} else {
				hideKeyboard();
				hideEmojiPanel();
				moreView.postDelayed(new ChatShowViewRunnable(this), 200);
			}
			// Opening either panel leaves voice mode, so the text field is visible again.
			resetVoiceMode();
		}
	}

	/**
	 * The clicked view's selected state is the toggle: selected means the emoji panel is open and
	 * a click goes back to the keyboard.
	 */
	public void onShowFaceKeyboardClick(View view) {
		if (view.isSelected()) {
			hideEmojiPanel();
			showSoftKeyboard();
		} else {
			showEmojiPanel();
			moreView.setVisibility(View.GONE);
		}
		resetVoiceMode();
	}

	private void resetVoiceMode() {
		if (voiceModeButton.isSelected()) {
			voiceModeButton.setSelected(false);
			pressToSpeakView.setVisibility(View.GONE);
			messageInput.setVisibility(View.VISIBLE);
			messageInput.requestFocus();
		}
	}

	final void hideKeyboard() {
		// Skipped when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or no view has
		// focus, since hiding needs a focused view's window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		}
	}

	final void hideEmojiPanel() {
		if (!emojiconsFragment.isHidden()) {
			// The emoticons button's selected flag is cleared together with hiding, so the toggle
			// in onShowFaceKeyboardClick stays in step.
			getSupportFragmentManager().beginTransaction().hide(emojiconsFragment).commit();
			emoticonsButton.setSelected(false);
		}
	}

	private void showEmojiPanel() {
		// The keyboard is hidden first; ChatCountDownTimer is then started with 200 ms values.
		hideKeyboard();
		emoticonsButton.setSelected(true);
		new ChatCountDownTimer(this, 200, 200).start();
	}

	private void showSoftKeyboard() {
		messageInput.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(messageInput, 0);
		// Showing the keyboard also closes the more panel and clears the emoji toggle, so only one
		// input surface is shown at a time.
		moreView.setVisibility(View.GONE);
		emoticonsButton.setSelected(false);
	}

	public void onChoosePicClick(View view) {
		// Uses a new AvatarPicker here, unlike onTakePicClick, which must use the saved field for
		// the camera result.
		startActivityForResult(new AvatarPicker().createPickImageIntent(this, false), REQUEST_PICK_IMAGE);
		com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "chat_album_click");
	}

	public void onTakePicClick(View view) {
		com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "chat_camera_click");
		startActivityForResult(avatarPicker.createTakePhotoIntent(this), REQUEST_TAKE_PHOTO);
	}

	public void onSendLocClick(View view) {
		startActivityForResult(new Intent(this, MapActivity.class), REQUEST_LOCATION);
		com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "chat_location_click");
	}

	public void onSendVideoClick(View view) {
		com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "chat_video_click");
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Asks the camera for low quality (0) and a recording limit of 6 seconds.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 6);
		startActivityForResult(intent, REQUEST_RECORD_VIDEO);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage:
			EMMessage newMessage = (EMMessage) event.getData();
			// An event without a message still refreshes the list.
			if (newMessage == null) {
				refreshOnNewMessage();
				return;
			}

			// Every message is matched by its recipient: the group, or the user in a one-to-one
			// chat. Messages for any other chat go to the notifier instead of this list.
			String msgTo = newMessage.getTo();

			// Only messages whose recipient equals this conversation's target refresh the list.
			if (msgTo.equals(conversation.getReceivedTarget())) {
				refreshOnNewMessage();
			} else {
				// 如果消息不是和当前聊天ID的消息
				ChatSdkHelper.getInstance().getNotifier().onNewMessage(newMessage);
			}
			break;
		case EventDeliveryAck:
			// Delivery and read acknowledgements only refresh the list, so the adapter can show
			// the new status.
			EMMessage msg = (EMMessage) event.getData();
			refreshList();
			break;

		case EventReadAck:
			EMMessage readMsg = (EMMessage) event.getData();
			refreshList();
			break;
		case EventOfflineMessage:
			refreshList();
			break;
		default:
			break;
		}
	}

	/**
	 * Both helpers do nothing once onDestroy has nulled the adapter.
	 */
	private void refreshOnNewMessage() {
		if (messageAdapter != null) {
			runOnUiThread(new ChatRefreshRunnable(this));
		}
	}

	private void refreshList() {
		if (messageAdapter != null) {
			runOnUiThread(new ChatStartRunnable(this));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		if (id == R.id.et_message) {
			return handleEmojiTouch(event);
		}
		return handleVoiceTouch(v, event);
	}

	/**
	 * Drives press-to-speak: down starts recording, moving above the button's top edge (y < 0)
	 * shows the cancel hint, up there discards, up elsewhere stops and sends, and any other action
	 * discards.
	 */
	private boolean handleVoiceTouch(View v, MotionEvent event) {
		boolean consumed = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Without an SD card, down is not consumed, so the view gets no further events for
			// this gesture.
			if (!FileUtils.isSdCardAvailable()) {
				Toast.makeText(this, R.string.Send_voice_need_sdcard_support, Toast.LENGTH_SHORT).show();
				break;
			}
			try {
				v.setPressed(true);
				// Any voice message that is playing is stopped before recording starts.
				if (VoiceMessagePlayer.isPlaying) {
					VoiceMessagePlayer.currentPlayer.stopPlayback();
				}
				startVoiceUi();
				consumed = true;
			} catch (Exception e) {
				e.printStackTrace();
				v.setPressed(false);
				if (voiceRecorder != null) {
					voiceRecorder.discardRecording();
				}
				stopVoiceUi();
				Toast.makeText(this, R.string.recoding_fail, Toast.LENGTH_LONG).show();
			}
			break;
		case MotionEvent.ACTION_UP:
			com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "chat_voice_send");
			v.setPressed(false);
			stopVoiceUi();
			if (event.getY() < 0) {
				// discard the recorded audio.
				voiceRecorder.discardRecording();
			} else {
				// stop recording and send voice file
				try {
					int dur = voiceRecorder.stopRecoding();
					// A positive duration is sent; any other value except -1011 is reported as too
					// short.
					if (dur > 0) {
						sendVoiceMessage(voiceRecorder.getVoiceFilePath(), voiceRecorder.getVoiceFileName(conversation.getReceivedTarget()),
								Integer.toString(dur), false);
					} else if (dur == -1011) {
						// -1011 is reported when recording is not permitted
						Toast.makeText(getApplicationContext(), R.string.recording_without_permission, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), R.string.recording_time_too_short, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.send_voice_fail, Toast.LENGTH_SHORT).show();

				}
			}
			consumed = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() < 0) {
				recordingHint.setText(getString(R.string.release_to_cancel));
			} else {
				recordingHint.setText(getString(R.string.swipe_to_cancel));
				recordingHint.setBackgroundColor(Color.TRANSPARENT);
			}
			consumed = true;
			break;
		// Actions such as ACTION_CANCEL discard the recording, so an interrupted gesture sends
		// nothing.
		default:
			stopVoiceUi();
			if (voiceRecorder != null) {
				voiceRecorder.discardRecording();
			}
			break;
		}
		return consumed;
	}

	private void stopVoiceUi() {
		recordingContainer.setVisibility(View.INVISIBLE);
		pressToSpeakView.setText(R.string.touch_to_tape);
		AnimationDrawable drawable = (AnimationDrawable) micImage.getDrawable();
		if (drawable != null) {
			drawable.stop();
		}
	}

	/**
	 * The hint, button text and mic animation are set before recording starts; stopVoiceUi undoes
	 * each of them.
	 */
	private void startVoiceUi() {
		recordingContainer.setVisibility(View.VISIBLE);
		recordingHint.setText(getString(R.string.swipe_to_cancel));
		pressToSpeakView.setText(R.string.let_go_to_stop_tape);
		((AnimationDrawable) micImage.getDrawable()).start();
		// The recording is named by the receive target, the same target passed to getVoiceFileName
		// when sending.
		voiceRecorder.startRecording(null, conversation.getReceivedTarget(), getApplicationContext());
	}

	private void sendVoiceMessage(String filePath, String fileName, String length, boolean isResend) {
		// A missing file sends nothing; a length that does not parse is caught and logged, and
		// nothing is sent.
		if (!(new File(filePath).exists())) {
			return;
		}
		try {
			int dur = Integer.parseInt(length);
			VoiceMessageBody body = new VoiceMessageBody(new File(filePath), dur);

			sendMessageBody(Type.VOICE, body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every non-text message passes through here, so each gets the conversation's chat type and
	 * receipt setting before sendMessage.
	 */
	private void sendMessageBody(Type type, MessageBody body) {
		EMMessage message = EMMessage.createSendMessage(type);
		message.setChatType(conversation.getMessageChatType());
		message.setReceipt(conversation.getSendMsgReceipt(true));
		message.addBody(body);
		sendMessage(message);
	}

	private void sendMessage(EMMessage message) {
		conversation.sendMessage(getApplicationContext(), message, this);
		// RESULT_OK tells the activity that started this screen that at least one message was
		// sent.
		setResult(RESULT_OK);
		// Refreshes at once so the outgoing message appears; onSuccess and onError refresh again
		// when the send ends.
		messageAdapter.refresh();
	}

	class RelationReceiver extends BroadcastReceiver {
		/**
		 * Gives code that holds the receiver a reference to the enclosing activity.
		 */
		final ChatActivity chatActivity = ChatActivity.this;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions are the ones registered in onResume; the refresh is posted to the UI
			// thread.
			if (action.equals("relationEstablished") || TextUtils.equals(action, "agreeByOthers")) {
				runOnUiThread(new ChatInnerRefreshRunnable(this));
			}
		}

	}

	private class LoadMoreScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// scroll to top
				if (view.getFirstVisiblePosition() == 0 && !loadingMore && hasMoreMessages) {
					loadingMore = true;
					loadMoreProgress.setVisibility(View.VISIBLE);
					List<EMMessage> messages;
					try {
						messages = conversation.loadMoreMessages();
					} catch (Exception e1) {
						// When loading throws, only the progress bar is hidden before returning.
						loadMoreProgress.setVisibility(View.GONE);
						return;
					}
					// Selecting index size - 1 keeps the view on the newest of the old messages,
					// e.g. a batch of 10 selects item 9; any batch not exactly 10 long, e.g. 7,
					// ends paging.
					if (messages.size() != 0) {
						if (messages.size() > 0) {
							messageAdapter.refreshAndSelect(messages.size() - 1);
						}
						if (messages.size() != 10) {
							hasMoreMessages = false;
						}
					} else {
						hasMoreMessages = false;
					}
					loadMoreProgress.setVisibility(View.GONE);
					loadingMore = false;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Touching the text field closes an open emoji panel and brings up the keyboard, consuming the
	 * touch; with the panel hidden it only closes the more panel and lets the field handle the
	 * touch.
	 */
	private boolean handleEmojiTouch(MotionEvent event) {
		if (emojiconsFragment.isHidden()) {
			moreView.setVisibility(View.GONE);
		} else {
			hideEmojiPanel();
			showSoftKeyboard();
			return true;
		}
		return false;
	}

	@Override
	public void onSuccess() {
		refreshOnNewMessage();
	}

	@Override
	public void onError(int code, String message) {
		if (messageAdapter != null) {
			messageAdapter.refresh();
		}
	}

	@Override
	public void onProgress(int progress, String status) {
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// A synthetic ACTION_DOWN DEL key event is flagged as coming from the soft keyboard, so
		// the field deletes the character or emoji before the cursor just as the keyboard's delete
		// key would.
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, KeyCharacterMap.BUILT_IN_KEYBOARD, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		messageInput.dispatchKeyEvent(event);
	}

	@Override
	public void onEmojiconClicked(com.rockerhieu.emojicon.emoji.Emojicon emojicon) {
		if (emojicon != null) {
			// append always adds the emoji at the end of the text, not at the cursor.
			messageInput.append(emojicon.getEmoji());
		}
	}

}
