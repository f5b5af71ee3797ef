package com.solnonia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.EditText;

import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.model.AuthCode;
import com.solnonia.server.LoginCashServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TWMSessionTest {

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
		shadowOf(flow.entry).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), null);
		LoginFlow.waitFor(() -> !flow.events.isEmpty());

		assertEquals("[complete 0]", flow.events.toString());
		assertTrue(flow.loginData.isFirstTime());
		assertEquals(IdentityType.FB, flow.loginData.getLoginType());
		assertEquals(flow.session.getUserId(), flow.loginData.getUserId());
		assertTrue(LoginCashServer.class.cast(LoginFlow.server()).isLoggedIn(flow.loginData.getUserId()));
	}

	@Test
	public void aWrongSmsCodeIsRefusedAndTheScreenStays() throws Exception {
		LoginFlow flow = new LoginFlow();
		VerifySmsActivity verify = flow.loginWithPhoneNumber("987654321");
		int code = Integer.parseInt(codeOf(LoginFlow.server().lastSms("+1987654321")));
		((EditText) verify.findViewById(2)).setText(String.format("%04d", (code + 1) % 10000));
		verify.findViewById(3).performClick();
		LoginFlow.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		assertEquals("驗證碼錯誤", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(verify.isFinishing());
		assertFalse(flow.session.isLogin());
	}

	@Test
	public void leavingTheLoginScreenReportsACancel() throws Exception {
		LoginFlow flow = new LoginFlow();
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
	public void aStaleAuthCodeSignsThePlayerInAgainAsTheSameUser() throws Exception {
		LoginFlow flow = new LoginFlow();
		flow.loginWithSso();
		String userId = flow.session.getUserId();
		flow.session.getAuthCodeCachingOperator().save(new AuthCode("stale").toCacheBundle());
		flow.session.reloadAuthCode();

		flow.session.verifyCode(flow.game, flow);
		LoginActivity login = LoginFlow.startedFrom(flow.game, LoginActivity.class).get();
		LoginFlow.waitFor(() -> !flow.events.isEmpty());

		assertEquals("[complete 0]", flow.events.toString());
		assertTrue(login.isFinishing());
		assertEquals(userId, flow.session.getUserId());
		assertNotEquals("stale", flow.session.getAuthCode());
	}
}
