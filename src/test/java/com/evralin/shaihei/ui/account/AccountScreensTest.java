package com.evralin.shaihei.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.testsupport.Backend;
import com.evralin.shaihei.ui.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Account jobs driven from their screens against the backend stand-in: log in, register, reset
 * password, settings; then the checks the screens make before calling it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	private static final String PHONE = "13912345678";

	@Before
	public void setUp() {
		Backend.reset();
	}

	/** Runs the main looper until the condition holds; the backend answers on other threads. */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	@Test
	public void logInOpensMainTabs() throws Exception {
		Backend.register(PHONE, "abc123", "xiaoming", "M");
		final LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.password)).setText("abc123");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInWithEmptyPhoneStays() {
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText("");
		((EditText) login.findViewById(R.id.password)).setText("abc123");
		login.findViewById(R.id.btn_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerVerifiesPhoneThenFillsOutInfo() throws Exception {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.phone)).setText(PHONE);
		register.findViewById(R.id.get_verify_code).performClick();
		waitFor(() -> Backend.lastCode(PHONE) != null && !register.findViewById(R.id.get_verify_code).isClickable());
		((EditText) register.findViewById(R.id.verify_code)).setText(Backend.lastCode(PHONE));
		((EditText) register.findViewById(R.id.password)).setText("abc123");
		register.findViewById(R.id.nextStep).performClick();
		waitFor(() -> current(register) instanceof FillOutInfoFragment_);
	}

	@Test
	public void registerChecksPasswordAndAgreementFirst() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.phone)).setText(PHONE);
		((EditText) register.findViewById(R.id.verify_code)).setText("1234");
		((EditText) register.findViewById(R.id.password)).setText("abc");
		register.findViewById(R.id.nextStep).performClick();
		assertEquals(register.getString(R.string.invalid_psw), hudText());

		((EditText) register.findViewById(R.id.password)).setText("abc123");
		((CheckBox) register.findViewById(R.id.agree)).setChecked(false);
		register.findViewById(R.id.nextStep).performClick();
		assertEquals(register.getString(R.string.must_agree_agreement), hudText());
		assertTrue(current(register) instanceof VerifyPhoneNumFragment_);
	}

	@Test
	public void fillOutInfoRefusesEmptyOrIllegalNickname() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, FillOutInfoFragment.newInstance(PHONE, "abc123", "1234")).commitNow();
		FillOutInfoFragment form = (FillOutInfoFragment) current(register);
		form.avatarUri = android.net.Uri.parse("file:///tmp/avatar.jpg");
		form.sexGroup.check(R.id.male);
		form.nicknameEdit.setText("");
		register.findViewById(R.id.submit_info).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(register.getString(R.string.set_nickname), ShadowToast.getTextOfLatestToast());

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
		reset.findViewById(R.id.nextStep).performClick();
		assertEquals(reset.getString(R.string.get_verfity_code_first), hudText());
	}

	/** ProgressHud.showError shows its message in a toast of its own layout. */
	private static String hudText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	private static Fragment current(RegisterActivity activity) {
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}
}
