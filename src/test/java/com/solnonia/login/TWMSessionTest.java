/*
 * Robolectric tests of login through TWMSession, driven by LoginFlow and its local server: phone
 * number login with the SMS code typed or delivered by broadcast, the country picker, a wrong
 * code, a cancelled login, operator sign-in with auth code checks, a stale auth code, a second
 * concurrent login, a locale's default dial code and a token with padding. Codes are read back
 * from the server's last SMS to each number.
 */
package com.solnonia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.listener.LoginCallback;
import com.solnonia.login.model.AuthCode;
import com.solnonia.login.model.TWMLoginData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TWMSessionTest {

	/**
	 * Takes everything after the first ": "; "...: 1234" gives "1234", and text without ": " gives
	 * indexOf -1, so substring(1).
	 */
	private static String codeOf(String sms) {
		return sms.substring(sms.indexOf(": ") + 2);
	}

	@Test
	public void phoneNumberLoginWithTheSmsCodeLogsIn() throws Exception {
		LoginFlow flow = new LoginFlow();
		final VerifySmsActivity verify = flow.loginWithPhoneNumber("912345678");
		((EditText) verify.findViewById(2)).setText(codeOf(LoginFlow.server().lastSms("+1912345678")));
		verify.findViewById(3).performClick();
		LoginFlow.waitFor(() -> verify.isFinishing());
		// The verify screen's result is handed to the phone number screen by hand, so that the
		// flow can finish.
		shadowOf(flow.entry).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), null);
		LoginFlow.waitFor(() -> !flow.events.isEmpty());

		assertEquals("[complete 0]", flow.events.toString());
		assertTrue(flow.loginData.isFirstTime());
		assertEquals(IdentityType.FB, flow.loginData.getLoginType());
		assertEquals(flow.session.getUserId(), flow.loginData.getUserId());
		assertTrue(LoginFlow.server().isLoggedIn(flow.loginData.getUserId()));
	}

	/** an SMS-DELIVER PDU from the sender, text in UCS-2 */
	private static byte[] smsPdu(String sender, String text) throws Exception {
		java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
		// The third header byte is the sender's digit count.
		pdu.write(new byte[] { 0x00, 0x04, (byte) sender.length(), (byte) 0x81 });
		// Odd digit counts get an F pad, then each pair is written swapped: "0900000001" becomes
		// 0x90, 0x00, 0x00, 0x00, 0x10.
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(new byte[] { 0x00, 0x08, 0x62, 0x21, 0x61, (byte) 0x80, 0x00, 0x00, 0x00 });
		byte[] body = text.getBytes("UTF-16BE");
		// The length byte counts bytes, two per UTF-16 character here, and write keeps only its
		// low 8 bits, so bodies must stay within 255 bytes.
		pdu.write(body.length);
		pdu.write(body);
		return pdu.toByteArray();
	}

	@Test
	public void theSmsCodeArrivingOnThePhoneIsSentByItself() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_SMS", "android.permission.RECEIVE_SMS");
		LoginFlow flow = new LoginFlow();
		final VerifySmsActivity verify = flow.loginWithPhoneNumber("955555555");
		// The server's own message is delivered, so the app must find the code by itself without
		// anything typed.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { smsPdu("0900000001", LoginFlow.server().lastSms("+1955555555")) })
				.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		LoginFlow.waitFor(() -> verify.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
	}

	@Test
	public void aTaiwanNumberPickedFromTheCountryListIsSentWithoutTheDialCode() throws Exception {
		LoginFlow flow = new LoginFlow();
		EntryPhoneActivity entry = flow.openEntryPhone("fb-tw");
		Button country = (Button) entry.findViewById(11);
		country.performClick();
		CountryCodeActivity picker = LoginFlow.startedFrom(entry, CountryCodeActivity.class).get();
		ListView list = LoginFlow.find(picker.getWindow().getDecorView(), ListView.class);
		// Row 1 is the second entry; the assertions below show it is the +886 entry.
		list.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		shadowOf(entry).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		assertEquals("台灣\n+886", country.getText().toString());
		// Picking that entry prefills "09" in the number field.
		assertEquals("09", ((EditText) entry.findViewById(3)).getText().toString());
		flow.sendPhoneNumber("0912345678");
		// This time the SMS is held under the number as typed, with no dial code added.
		assertTrue(LoginFlow.server().lastSms("0912345678").startsWith("驗證碼: "));
	}

	@Test
	public void aWrongSmsCodeIsRefusedAndTheScreenStays() throws Exception {
		LoginFlow flow = new LoginFlow();
		VerifySmsActivity verify = flow.loginWithPhoneNumber("987654321");
		int code = Integer.parseInt(codeOf(LoginFlow.server().lastSms("+1987654321")));
		((EditText) verify.findViewById(2)).setText(String.format("%04d", (code + 1) % 10000));
		verify.findViewById(3).performClick();
		// Waits until the latest alert is no longer the progress dialog, that is, until the answer
		// dialog is up.
		LoginFlow.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		assertEquals("驗證碼錯誤", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(verify.isFinishing());
		assertFalse(flow.session.isLogin());
	}

	@Test
	public void leavingTheLoginScreenReportsACancel() throws Exception {
		LoginFlow flow = new LoginFlow();
		// Destroying the login screen without a choice must report "complete 11" and leave the
		// session logged out.
		flow.openLogin().destroy();
		LoginFlow.waitFor(() -> !flow.events.isEmpty());

		assertEquals("[complete 11]", flow.events.toString());
		assertFalse(flow.session.isLogin());
	}

	@Test
	public void operatorSignInLogsInAndTheAuthCodeVerifies() throws Exception {
		LoginFlow flow = new LoginFlow();
		flow.loginWithSso();
		assertEquals(IdentityType.TWM, flow.loginData.getLoginType());

		flow.session.verifyCode(flow.game, flow);
		LoginFlow.waitFor(() -> !flow.events.isEmpty());
		assertEquals("[complete 0]", flow.events.toString());
		assertEquals(flow.loginData.getUserId(), flow.session.getUserId());
	}

	@Test
	public void aSignedInRequestKeepsTheTokenAndAuthCodeOutOfItsUrl() throws Exception {
		LoginFlow flow = new LoginFlow();
		flow.loginWithSso();

		Request verify = Request.newPostRequest(flow.session, flow.session.getServerUrl(), RequestBehavior.VERIFY_AUTH_CODE, null);
		assertEquals("https://" + flow.session.getServerUrl() + "/verifyAuthCode", verify.getUrlForSingleRequest());
		assertEquals(flow.session.getAuthCode(), verify.getParameters().getString("authCode"));
	}

	@Test
	public void aStaleAuthCodeSignsThePlayerInAgainAsTheSameUser() throws Exception {
		LoginFlow flow = new LoginFlow();
		flow.loginWithSso();
		String userId = flow.session.getUserId();
		// A stale code is cached and reloaded, so the next verifyCode runs with it.
		flow.session.getAuthCodeCachingOperator().save(new AuthCode("stale").toCacheBundle());
		flow.session.reloadAuthCode();

		flow.session.verifyCode(flow.game, flow);
		// verifyCode opens the login screen again, which must finish by itself with the same user
		// and a new code.
		LoginActivity login = LoginFlow.startedFrom(flow.game, LoginActivity.class).get();
		LoginFlow.waitFor(() -> !flow.events.isEmpty());

		assertEquals("[complete 0]", flow.events.toString());
		assertTrue(login.isFinishing());
		assertEquals(userId, flow.session.getUserId());
		assertNotEquals("stale", flow.session.getAuthCode());
	}

	@Test
	public void aSecondLoginWhileOneIsOpenIsToldItIsBusyAndTheFirstGoesOn() throws Exception {
		LoginFlow flow = new LoginFlow();
		LoginActivity login = flow.openLogin().get();
		final List<String> second = new ArrayList<String>();
		// A second login while the first screen is open gets error 2 at once; the first login
		// still completes afterwards.
		flow.session.login(flow.game, new LoginCallback() {
			public void onComplete(TWMLoginData data) { second.add("complete " + data.getRetCode()); }
			public void onError(int errorCode, String errorMsg, Throwable throwable) { second.add("error " + errorCode + " " + errorMsg); }
			public void onLogout(int status) { second.add("logout " + status); }
		});
		LoginFlow.waitFor(() -> !second.isEmpty());
		assertEquals("[error 2 進行登入操作中]", second.toString());

		login.findViewById(4).performClick();
		LoginFlow.waitFor(() -> !flow.events.isEmpty());
		assertEquals("[complete 0]", flow.events.toString());
	}

	@Test
	public void aPhoneInMalaysiaStartsWithMalaysiasDialCode() throws Exception {
		Locale locale = Locale.getDefault();
		// The default locale is process-wide, so it is restored in finally for the tests that
		// follow.
		Locale.setDefault(new Locale("ms", "MY"));
		try {
			EntryPhoneActivity entry = new LoginFlow().openEntryPhone("fb-my");
			assertEquals("馬來西亞\n+60", ((Button) entry.findViewById(11)).getText().toString());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void aFacebookTokenWithBase64PaddingIsKeptWhole() throws Exception {
		LoginFlow flow = new LoginFlow();
		flow.openEntryPhone("fb-bG9naW4=");
		// The trailing '=' of the token must survive parsing of the URL fragment.
		assertEquals("fb-bG9naW4=", flow.session.getAccessToken());
	}
}
