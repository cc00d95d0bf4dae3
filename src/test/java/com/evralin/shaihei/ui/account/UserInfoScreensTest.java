/*
 * Robolectric tests of editing one's own profile. Before each test the Backend helper is reset, an
 * account is registered, the app logs in through Account, and the profile screen is built. open
 * taps a list row and builds the editor from the intent it started. back returns that editor's
 * result to the profile screen, row reads a row's text, and save taps save and then reads the
 * stored profile. Each test edits one field and checks both the list row and the backend profile,
 * which is read with a token of the test's own.
 */
package com.evralin.shaihei.ui.account;

import static com.evralin.shaihei.testsupport.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evralin.customcomponents.ResourceIds;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.testsupport.Backend;
import com.evralin.shaihei.testsupport.DeviceMediaStore;
import com.google.gson.JsonObject;
import com.xg.webview.XGBridgeWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing one's own profile from UserInfoActivity_: each row opens its editor, the editor's answer
 * comes back to the list, and "save" sends it through Person.save to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoScreensTest {

	/**
	 * Account used by every test; Backend.reset in setup lets it be registered anew each time.
	 */
	private static final String PHONE = "13900000041";
	/**
	 * Token from Backend.login, used to read the profile directly, apart from the app's session.
	 */
	private String token;
	private ActivityController<UserInfoActivity_> screen;
	private UserInfoActivity_ info;
	/**
	 * The intent of the editor most recently opened by open. back answers it, so back must follow
	 * the open of that same editor.
	 */
	private Intent started;


	/** Registers and logs in through Account, then opens the profile screen. */
	@Before
	public void logInAndOpen() throws Exception {
		// Reset first, so each test starts with only this account.
		Backend.reset();
		Backend.register(PHONE, "abc123", "xiaoming", "M");
		final AtomicReference<Object> got = new AtomicReference<>();
		// The callback stores the person or the error, and waitFor polls until one of them is
		// there.
		Account.login(PHONE, "abc123", RuntimeEnvironment.getApplication(), (e, p) -> got.set(e == null ? p : e));
		waitFor(() -> got.get() != null);
		assertTrue(Account.isLogin());
		token = Backend.login(PHONE, "abc123");
		// setup() takes the activity through create, start and resume.
		screen = Robolectric.buildActivity(UserInfoActivity_.class).setup();
		info = screen.get();
	}

	/** Taps row (header = 0) and returns the editor it opened, built from that intent. */
	private <T extends Activity> T open(int row, Class<T> editor) {
		ListView list = (ListView) info.findViewById(R.id.info_list);
		// Positions here count the header as 0, while row() skips it. For example, open(1) opens
		// the nickname editor and row(0) shows the nickname.
		list.performItemClick(null, row, row);
		// The recorded start is taken from the queue, and it must name the expected editor class.
		started = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(editor.getName(), started.getComponent().getClassName());
		// The editor is built with the very intent that was started, so it sees the extras the
		// profile screen passed.
		return Robolectric.buildActivity(editor, started).setup().get();
	}

	/** Hands the finished editor's result back to the profile screen. */
	private void back(Activity editor) {
		// The editor must already have finished itself before its result is handed back.
		assertTrue(editor.isFinishing());
		// receiveResult calls onActivityResult on the profile screen with the request code that
		// was recorded for the started intent.
		shadowOf(info).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	private String row(int row) {
		ListView list = (ListView) info.findViewById(R.id.info_list);
		// Without measure and layout the list has no children. The height of 4000 makes every row
		// a child, so getChildAt(row + 1) finds it.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return ((TextView) list.getChildAt(row + 1).findViewById(R.id.info_content)).getText().toString();
	}

	/** Saves and waits for the screen to close; returns the backend's profile. */
	private JsonObject save() throws Exception {
		// right_btn is the save item. The screen closes itself once the save is done, and waitFor
		// polls for that.
		shadowOf(info).clickMenuItem(R.id.right_btn);
		waitFor(() -> info.isFinishing());
		return Backend.data(Backend.get(token, "account/profile/"));
	}

	private static String hudText() {
		// Messages from ProgressHud appear as toasts, so the text comes from the latest toast's
		// message view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(ResourceIds.ViewIds.message)).getText().toString();
	}

	/** Drives the page side of a bridged web view: the page is ready, then answers the latest call. */
	private static void pageAnswers(XGBridgeWebView web, String answer) throws Exception {
		// The page side is played by calling "ready" on the bridge object registered under
		// NATIVE_NAME, as the page would.
		Object bridge = shadowOf(web).getJavascriptInterface(XGBridgeWebView.NATIVE_NAME);
		invoke(bridge, "ready");
		// Idling lets the native side evaluate its call into the page.
		shadowOf(Looper.getMainLooper()).idle();
		String js = shadowOf(web).getLastEvaluatedJavascript();
		// The callback id lies between the last `,"` and the last quote. For example,
		// `f({...},"cb7")` gives cb7.
		String callbackId = js.substring(js.lastIndexOf(",\"") + 2, js.lastIndexOf('"'));
		// The answer goes back under that id, as if the page replied.
		invoke(bridge, "respond", callbackId, answer);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void invoke(Object target, String name, String... args) throws Exception {
		// The first public method with that name is invoked with the string arguments.
		// AssertionError is thrown if no method has that name.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(target, (Object[]) args);
				return;
			}
		}
		throw new AssertionError(name);
	}


	@Test
	public void avatarFromAlbumIsCroppedAndUploaded() throws Exception {
		// Registering the provider lets queries on MediaStore Uris resolve during the pick and the
		// crop.
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
		String before = Backend.data(Backend.get(token, "account/profile/")).get("avatar").getAsString();
		info.findViewById(R.id.user_avatar).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		// The avatar pick offers the camera as well, so it arrives as a chooser.
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		File photo = File.createTempFile("album", ".jpg");
		writeJpeg(photo);
		// An album answer carries the photo's Uri as its data, and that Uri becomes the crop
		// source.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
		// This is the file the cropper would write, and the test writes a JPEG there itself.
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(cropped.getPath()));
		// The crop file's Uri has to survive recreation through saved state, or the crop result
		// has no file to read.
		info = screen.recreate().get(); // while the crop is in front
		// A crop answers with no data, so the new screen must use its restored crop Uri.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		// A changed avatar on the backend shows that the cropped file was uploaded.
		assertNotEquals(before, save().get("avatar").getAsString());
	}

	@Test
	public void avatarFromCameraCropsThePhotoTaken() {
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
		info.findViewById(R.id.user_avatar).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		// The camera intent is the chooser's initial intent, and its EXTRA_OUTPUT is the file the
		// camera would write.
		Intent camera = (Intent) pick.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		info = screen.recreate().get(); // while the camera is in front
		// Null data is how the camera answers, so the picker falls back to its camera Uri, which
		// must have been restored after recreation.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		// The photo the camera wrote must become the crop source.
		assertEquals(camera.getExtras().get(MediaStore.EXTRA_OUTPUT), crop.getData());
	}

	private static void writeJpeg(File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		// A valid 20 x 20 image, which is enough for the crop and the upload.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void nicknameIsEditedAndSaved() throws Exception {
		// The nickname editor starts with the current nickname filled in.
		InputSomeInfoActivity input = open(1, InputSomeInfoActivity.class);
		EditText field = (EditText) input.findViewById(R.id.edit_field);
		assertEquals("xiaoming", field.getText().toString());
		field.setText("小明");
		// right_btn confirms the edit and finishes the editor with a result.
		shadowOf(input).clickMenuItem(R.id.right_btn);
		back(input);
		assertEquals("小明", row(0));
		assertEquals("小明", save().get("nickname").getAsString());
	}

	@Test
	public void sloganIsEditedAndSaved() throws Exception {
		// Position 6 opens the slogan editor, and row(5) shows the slogan.
		InputSomeInfoActivity input = open(6, InputSomeInfoActivity.class);
		((EditText) input.findViewById(R.id.edit_field)).setText("天天开心");
		shadowOf(input).clickMenuItem(R.id.right_btn);
		back(input);
		assertEquals("天天开心", row(5));
		assertEquals("天天开心", save().get("slogan").getAsString());
	}

	@Test
	public void sexCannotBeChanged() {
		// The account was registered with sex "M", so the row shows male.
		assertEquals(info.getString(R.string.male), row(1));
		((ListView) info.findViewById(R.id.info_list)).performItemClick(null, 2, 2);
		assertEquals(info.getString(R.string.not_allow_to_change_sext), hudText());
		assertEquals(null, shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void schoolIsChosenFromTheProvinceList() throws Exception {
		// Position 3 opens the school chooser, and the list is filled asynchronously, hence the
		// wait.
		final ChooseSchoolActivity choose = open(3, ChooseSchoolActivity.class);
		final ListView schools = (ListView) choose.findViewById(R.id.school_list);
		waitFor(() -> schools.getAdapter() != null && schools.getAdapter().getCount() > 0);
		int i = 0;
		while (!"暨南大学".equals(schools.getAdapter().getItem(i).toString())) i++;
		schools.performItemClick(null, i, i);
		back(choose);
		assertEquals("暨南大学", row(2));
		// The school is saved as an object, and the test checks its name.
		assertEquals("暨南大学", save().getAsJsonObject("school").get("name").getAsString());
	}

	@Test
	public void schoolIsFoundBySearch() throws Exception {
		ChooseSchoolActivity choose = open(3, ChooseSchoolActivity.class);
		// Search opens its own screen for a result. Its answer goes back to the chooser, and the
		// chooser's answer then goes back to the profile screen.
		choose.onSearchClick(null);
		Intent intent = shadowOf(choose).getNextStartedActivityForResult().intent;
		final SearchSchoolActivity_ search = Robolectric.buildActivity(SearchSchoolActivity_.class, intent).setup().get();
		EditText name = (EditText) search.findViewById(R.id.search_content);
		name.setText("复旦");
		// The IME search action is what starts the search.
		name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		final ListView results = (ListView) search.findViewById(R.id.result_list);
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
		results.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		// The search result is handed to the chooser with the request intent the chooser started.
		shadowOf(choose).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		back(choose);
		assertEquals("复旦大学", row(2));
	}

	@Test
	public void tagsAreChosenOnTheTagPage() throws Exception {
		final EditTagActivity tags = open(7, EditTagActivity.class);
		// The page is driven by hand here because the init call has to be checked before the
		// answer.
		Object bridge = shadowOf(tags.webView).getJavascriptInterface(XGBridgeWebView.NATIVE_NAME);
		invoke(bridge, "ready");
		// After "ready", the native side starts the page with editTagPageInit and the current
		// tags.
		waitFor(() -> String.valueOf(shadowOf(tags.webView).getLastEvaluatedJavascript()).contains("editTagPageInit"));
		assertTrue(shadowOf(tags.webView).getLastEvaluatedJavascript().contains("吃货"));
		// right_btn asks the page for its selection, and pageAnswers replies with a JSON array.
		shadowOf(tags).clickMenuItem(R.id.right_btn);
		pageAnswers(tags.webView, "[\"吃货\",\"学霸\"]");
		back(tags);
		// The same two tags are joined with 、 in the row and with # on the backend.
		assertEquals("吃货、学霸", row(6));
		assertEquals("吃货#学霸", save().get("tags").getAsString());
	}

	@Test
	public void constellationIsChosenOnItsPage() throws Exception {
		// The constellation page answers with a single name string.
		ChooseConstellationActivity page = open(5, ChooseConstellationActivity.class);
		pageAnswers(page.webView, "天蝎座");
		back(page);
		assertEquals("天蝎座", row(4));
		assertEquals("天蝎座", save().get("constellation").getAsString());
	}

	@Test
	public void faceAgeIsChosenOnTheWheel() throws Exception {
		ChooseWithWheel wheel = open(4, ChooseWithWheel.class);
		((NumberPicker) wheel.findViewById(R.id.wheel)).setValue(18);
		shadowOf(wheel).clickMenuItem(R.id.right_btn);
		back(wheel);
		assertEquals("18", row(3));
		// back with a change asks first; "ok" saves
		info.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> info.isFinishing());
		// The profile is read directly because save() would tap the save item again.
		assertEquals("18", Backend.data(Backend.get(token, "account/profile/")).get("face_age").getAsString());
	}

	/** A nickname is cut to 8 Chinese characters; an emptied one is not returned; one with illegal characters is refused on save. */
	@Test
	public void nicknameChecks() throws Exception {
		InputSomeInfoActivity input = open(1, InputSomeInfoActivity.class);
		EditText field = (EditText) input.findViewById(R.id.edit_field);
		// Ten characters are cut to the first eight.
		field.setText("一二三四五六七八九十");
		assertEquals("一二三四五六七八", field.getText().toString());
		// An emptied field confirms with RESULT_CANCELED, so no value is returned.
		field.setText("");
		shadowOf(input).clickMenuItem(R.id.right_btn);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(input).getResultCode());

		input = open(1, InputSomeInfoActivity.class);
		((EditText) input.findViewById(R.id.edit_field)).setText("a b!");
		shadowOf(input).clickMenuItem(R.id.right_btn);
		back(input);
		shadowOf(info).clickMenuItem(R.id.right_btn);
		// Idling lets the hud toast appear.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(info.getString(R.string.nickname_char_illegal), hudText());
		assertFalse(info.isFinishing());
		// The refused save leaves the backend nickname unchanged.
		assertEquals("xiaoming", Backend.data(Backend.get(token, "account/profile/")).get("nickname").getAsString());
	}
}
