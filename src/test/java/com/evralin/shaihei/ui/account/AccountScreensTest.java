/*
 * Drives the account screens end to end under Robolectric. Each test builds the real activity,
 * types into its fields and clicks its buttons, then waits with Wait.waitFor until the work done
 * against Backend shows on screen or in Backend's data. Screens started for a result are answered
 * through answer, bridged web pages through page, and error huds are read with hudText. setUp
 * calls Backend.reset before every test, and each test that needs an existing account registers it
 * itself after that.
 */
package com.evralin.shaihei.ui.account;

import static com.evralin.shaihei.testsupport.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.testsupport.Backend;
import com.evralin.shaihei.testsupport.DeviceMediaStore;
import com.evralin.shaihei.ui.CommonDocsActivity;
import com.evralin.shaihei.ui.MainTabActivity;
import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xg.webview.XGBridgeWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account jobs driven from their screens against the backend stand-in: log in, register, verify
 * identity, reset password; then the checks the screens make before calling it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * One phone number serves every test; tests needing it registered call Backend.register after
	 * setUp's reset.
	 */
	private static final String PHONE = "13912345678";

	@Before
	public void setUp() {
		Backend.reset();
		// Registers DeviceMediaStore under the MediaStore authority, so MediaStore calls made
		// while picking avatars and student cards go to it.
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
	}



	@Test
	public void logInOpensMainTabs() throws Exception {
		Backend.register(PHONE, "abc123", "xiaoming", "M");
		// setup runs create, start and resume, so the views exist before the fields are filled.
		final LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.password)).setText("abc123");
		login.findViewById(R.id.btn_login).performClick();
		// The screen finishes only after the login reply comes back, so the test polls for that
		// before reading which activity it started.
		waitFor(() -> login.isFinishing());
		assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInWithEmptyPhoneStays() {
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText("");
		((EditText) login.findViewById(R.id.password)).setText("abc123");
		login.findViewById(R.id.btn_login).performClick();
		// Idling the main looper runs whatever the click posted; only then do the two checks show
		// that the empty phone stopped the login.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerVerifiesPhoneFillsOutInfoAndOpensMainTabs() throws Exception {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		ShadowActivity screen = shadowOf(register);
		register.findViewById(R.id.show_agreement).performClick();
		// getNextStartedActivity also removes this intent from the queue, so later reads see only
		// what is started afterwards.
		assertEquals(CommonDocsActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
		((EditText) register.findViewById(R.id.phone)).setText(PHONE);
		register.findViewById(R.id.get_verify_code).performClick();
		// Both conditions are needed: a code must exist in Backend, and the button must have
		// become unclickable, which shows the screen has handled the reply.
		waitFor(() -> Backend.lastCode(PHONE) != null && !register.findViewById(R.id.get_verify_code).isClickable());
		((EditText) register.findViewById(R.id.verify_code)).setText(Backend.lastCode(PHONE));
		((EditText) register.findViewById(R.id.password)).setText("abc123");
		register.findViewById(R.id.nextStep).performClick();
		// current runs pending fragment transactions before each poll, so the swap to
		// FillOutInfoFragment_ in R.id.container is seen as soon as it is committed.
		waitFor(() -> current(register) instanceof FillOutInfoFragment_);

		// avatar: the album answers with a photo, the crop app writes the square one
		register.findViewById(R.id.upload_avatar).performClick();
		// Once the album answers, the screen starts a crop whose EXTRA_OUTPUT names the file it
		// will read back.
		answer(screen, new Intent().setData(Uri.fromFile(photo(register))));
		Uri cropped = screen.peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Plays the crop app by copying the photo to that path, because the answer that follows
		// carries no data and the screen reads the file itself.
		java.nio.file.Files.copy(photo(register).toPath(), new File(cropped.getPath()).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		answer(screen, new Intent());
		((EditText) register.findViewById(R.id.nickname)).setText("小明");
		register.findViewById(R.id.male).performClick();
		// school: tapped in the school list
		register.findViewById(R.id.school).performClick();
		// The school list is built from the intent the form started for a result, and its result
		// intent is later handed back through answer.
		ChooseSchoolActivity schools = Robolectric.buildActivity(ChooseSchoolActivity.class,
				screen.peekNextStartedActivityForResult().intent).setup().get();
		final ListView schoolList = (ListView) schools.findViewById(R.id.school_list);
		waitFor(() -> schoolList.getAdapter() != null && schoolList.getAdapter().getCount() > 0);
		String school = schoolList.getAdapter().getItem(0).toString();
		// Tapping row 0 sets the chooser's result; the name read just before is compared with the
		// saved profile at the end.
		schoolList.performItemClick(null, 0, 0);
		answer(screen, shadowOf(schools).getResultIntent());
		// tags: the tag page answers the save item with the chosen tags
		register.findViewById(R.id.tags).performClick();
		EditTagActivity tagEditor = Robolectric.buildActivity(EditTagActivity.class,
				screen.peekNextStartedActivityForResult().intent).setup().get();
		// The save item asks the page for the chosen tags; page then plays the page's reply for
		// callback java_1 with a JSON array of one tag.
		shadowOf(tagEditor).clickMenuItem(R.id.right_btn);
		page(tagEditor, "respond", "java_1", "[\"阳光\"]");
		answer(screen, shadowOf(tagEditor).getResultIntent());

		register.findViewById(R.id.submit_info).performClick();
		waitFor(() -> current(register) instanceof VerifyIdentityFragment_);
		// the student card is skipped
		screen.clickMenuItem(R.id.right_btn);
		// Skipping the card asks for confirmation first; the positive button ends registration and
		// opens the main tabs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainTabActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
		assertTrue(register.isFinishing());
		// Logs in again directly on Backend and reads the profile, so each field the form sent is
		// checked where it was stored, including a non-null avatar made from the cropped file.
		JsonObject me = Backend.data(Backend.get(Backend.login(PHONE, "abc123"), "account/profile/"));
		assertEquals("小明", me.get("nickname").getAsString());
		assertEquals(school, me.getAsJsonObject("school").get("name").getAsString());
		assertEquals("阳光", me.get("tags").getAsString());
		assertFalse(me.get("avatar").isJsonNull());
	}

	@Test
	public void thirdPartyUserWithARegisteredPhoneBindsIt() throws Exception {
		Backend.register(PHONE, "abc123", "xiaoming", "M");
		// The third-party extras make the registration screen bind the WeChat id wx-1 to the
		// phone, which already has an account, so no password is typed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
				.putExtra(RegisterActivity.EXTRA_IS_THIRD_PARTY, true).putExtra(RegisterActivity.EXTRA_BIND_ID, "wx-1")
				.putExtra(RegisterActivity.EXTRA_ACCESS_TOKEN, "t").putExtra(RegisterActivity.EXTRA_SHARE_MEDIA, SHARE_MEDIA.WEIXIN);
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		((EditText) register.findViewById(R.id.phone)).setText(PHONE);
		register.findViewById(R.id.get_verify_code).performClick();
		waitFor(() -> Backend.lastCode(PHONE) != null && !register.findViewById(R.id.get_verify_code).isClickable());
		((EditText) register.findViewById(R.id.verify_code)).setText(Backend.lastCode(PHONE));
		register.findViewById(R.id.nextStep).performClick();
		// Waits for any started activity instead of finishing, since only the main-tabs intent is
		// checked.
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals(MainTabActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// Logs in by the bind id to show the binding was stored; this line has no assertion of its
		// own, so the check rests on how Backend.data treats a refused login.
		Backend.data(Backend.post(null, "account/login/", "bind_id", "wx-1", "platform", "wechat"));
	}

	@Test
	public void registerChecksPasswordAndAgreementFirst() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.phone)).setText(PHONE);
		((EditText) register.findViewById(R.id.verify_code)).setText("1234");
		((EditText) register.findViewById(R.id.password)).setText("abc");
		// A 3-character password is refused before any request, so the hud text is read at once
		// without waiting.
		register.findViewById(R.id.nextStep).performClick();
		assertEquals(register.getString(R.string.invalid_psw), hudText());

		((EditText) register.findViewById(R.id.password)).setText("abc123");
		((CheckBox) register.findViewById(R.id.agree)).setChecked(false);
		register.findViewById(R.id.nextStep).performClick();
		assertEquals(register.getString(R.string.must_agree_agreement), hudText());
		assertTrue(current(register) instanceof VerifyPhoneNumFragment_);

		// turned (recreated): the restored page is the only one
		register = Robolectric.buildActivity(RegisterActivity.class).setup().recreate().get();
		// Called only to run pending transactions before the fragments are counted.
		current(register);
		assertEquals(1, register.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void fillOutInfoRefusesEmptyOrIllegalNickname() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Puts the info form straight into the container and skips phone verification; commitNow
		// makes it present at once.
		register.getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, FillOutInfoFragment.newInstance(PHONE, "abc123", "1234")).commitNow();
		FillOutInfoFragment form = (FillOutInfoFragment) current(register);
		// Avatar and sex are filled through the form's fields, so the nickname is the only thing
		// left that can fail.
		form.avatarUri = android.net.Uri.parse("file:///tmp/avatar.jpg");
		form.sexGroup.check(R.id.male);
		form.nicknameEdit.setText("");
		register.findViewById(R.id.submit_info).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty nickname is reported in a plain toast, not in the hud that hudText reads.
		assertEquals(register.getString(R.string.set_nickname), ShadowToast.getTextOfLatestToast());

		// "a b!" holds a space and a punctuation mark; the form refuses it and stays on the same
		// fragment.
		form.nicknameEdit.setText("a b!");
		register.findViewById(R.id.submit_info).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(register.getString(R.string.nickname_char_illegal), ShadowToast.getTextOfLatestToast());
		assertTrue(current(register) instanceof FillOutInfoFragment_);
	}

	@Test
	public void nicknameIsCutToEightChineseCharacters() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, FillOutInfoFragment.newInstance(PHONE, "abc123", "1234")).commitNow();
		FillOutInfoFragment form = (FillOutInfoFragment) current(register);
		// Ten characters are typed and the field keeps the first eight, so the limit works on
		// input, not on submit.
		form.nicknameEdit.setText("一二三四五六七八九十");
		assertEquals("一二三四五六七八", form.nicknameEdit.getText().toString());
	}

	@Test
	public void resetPasswordThenLogInAgain() throws Exception {
		Backend.register(PHONE, "abc123", "xiaoming", "M");
		final ResetPswActivity_ reset = Robolectric.buildActivity(ResetPswActivity_.class).setup().get();
		((EditText) reset.findViewById(R.id.phone)).setText(PHONE);
		reset.findViewById(R.id.get_verify_code).performClick();
		waitFor(() -> Backend.lastCode(PHONE) != null && !reset.findViewById(R.id.get_verify_code).isClickable());
		((EditText) reset.findViewById(R.id.verify_code)).setText(Backend.lastCode(PHONE));
		((EditText) reset.findViewById(R.id.password)).setText("xyz789");
		reset.findViewById(R.id.nextStep).performClick();
		waitFor(() -> reset.isFinishing());
		assertEquals(LoginActivity_.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
		Backend.login(PHONE, "xyz789");
	}

	@Test
	public void resetPasswordNeedsCodeFirst() {
		ResetPswActivity_ reset = Robolectric.buildActivity(ResetPswActivity_.class).setup().get();
		// With nothing filled in, nextStep is refused before any request, and the hud asks for a
		// code first.
		reset.findViewById(R.id.nextStep).performClick();
		assertEquals(reset.getString(R.string.get_verfity_code_first), hudText());
	}

	@Test
	public void verifyIdentityUploadsTheStudentCard() throws Exception {
		// The token returned here is used later to read the profile straight from Backend.
		String token = Backend.register(PHONE, "abc123", "xiaoming", "M");
		final AtomicReference<Object> got = new AtomicReference<>();
		// Logs in through Account so that the verify screen has a current account; the callback
		// stores its second argument, so the wait ends when that is non-null.
		Account.login(PHONE, "abc123", RuntimeEnvironment.getApplication(), (e, p) -> got.set(p));
		waitFor(() -> got.get() != null);
		final VerifyIdentityActivity verify = Robolectric.buildActivity(VerifyIdentityActivity.class).setup().get();
		verify.findViewById(R.id.img1).performClick();
		answer(shadowOf(verify), new Intent().setData(Uri.fromFile(photo(verify))));
		verify.findViewById(R.id.submit_verify).performClick();
		waitFor(() -> verify.isFinishing());
		assertNull(shadowOf(verify).getNextStartedActivity());
		assertEquals(Account.AccountState.Authenticating, Account.currentAccount().getState());
		// The local state becomes Authenticating and Backend's profile reports status 1 right
		// after the upload, before any review.
		assertEquals(1, Backend.data(Backend.get(token, "account/profile/")).get("status").getAsInt());

		// the reviewer passes the card; the auto-login of the next start (a new process) reads it
		Backend.ensureStarted().passStudentCard(PHONE);
		// passStudentCard changes only Backend; the local state follows after logoutLocally clears
		// the session and autoLogin reads the account again.
		got.set(null);
		Account.logoutLocally();
		Account.autoLogin(RuntimeEnvironment.getApplication(), (e, p) -> got.set(p));
		waitFor(() -> got.get() != null);
		assertEquals(Account.AccountState.Authenticated, Account.currentAccount().getState());
	}

	/** The screen started for a result answers OK with this data. */
	private static void answer(ShadowActivity screen, Intent data) {
		// Pops the same launch from the plain started-activity queue, so later
		// getNextStartedActivity calls, such as the final main-tabs check, do not return the
		// pickers.
		screen.getNextStartedActivity();
		// The answer comes back as RESULT_OK, and the looper is idled so the screen's result
		// handling runs before the next step.
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A small picture in the app's cache dir. */
	private static File photo(Context context) throws Exception {
		// Every call rewrites the same 8x8 PNG in the cache dir and returns the same path.
		File file = new File(context.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** What a bridge page does: XGBridgeNative.ready() / send(...) / respond(callbackId, data). */
	private static void page(Activity activity, String method, Object... args) throws Exception {
		// Finds the object the bridge web view registered under NATIVE_NAME.
		Object bridge = shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview))
				.getJavascriptInterface(XGBridgeWebView.NATIVE_NAME);
		// Every public method with that name is called with args, so the name must not be
		// overloaded with other parameter lists; the looper is then idled so the native side's
		// reply runs.
		for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** ProgressHud.showError shows its message in a toast of its own layout. */
	private static String hudText() {
		// Needs the latest toast to be a hud with R.id.message in its view; no toast, or a plain
		// one, makes this line fail instead of returning text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	/**
	 * Runs pending fragment transactions first, so a replace committed by a click is visible, then
	 * returns whatever fragment fills R.id.container.
	 */
	private static Fragment current(RegisterActivity activity) {
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}
}
