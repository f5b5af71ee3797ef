/*
 * Drives the game-cash payment flow end to end under Robolectric against a login and cash server,
 * with the test class itself serving as the payment callback. Each test calls openCash first to
 * build the login flow, register a TWMGameCash and stock the server with gem100 at 120. The
 * helpers openPayment and payUpToTheTransaction then log in, start the payment and step the
 * payment dialog's WebView by handing URLs straight to its WebViewClient. Callbacks are recorded
 * as names in results, so each test checks the whole ordered sequence by comparing
 * results.toString() with a bracketed list.
 */
package com.solnonia.pt.gamecashflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnonia.login.CloseButtonView;
import com.solnonia.login.LoginActivity;
import com.solnonia.login.LoginFlow;
import com.solnonia.pt.gamecashflow.model.BillItem;
import com.solnonia.pt.gamecashflow.model.Result;
import com.solnonia.server.LoginCashServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TWMGameCashTest implements TWMGameCash.GameCashCallback {
	/**
	 * Every callback appends one entry here in arrival order; waits count its size and asserts
	 * compare its toString, e.g. "[NOTIFY_TRANS_NO, PAY_SUCCESS]" after a paid item.
	 */
	private final List<String> results = new ArrayList<String>();
	/**
	 * Bill from the latest onComplete; it stays null until the first completion, so tests read it
	 * only after NOTIFY_TRANS_NO has arrived.
	 */
	private BillItem bill;
	private LoginFlow flow;
	private TWMGameCash gameCash;
	private WebView web;
	private WebViewClient client;

	@Override
	public void onComplete(BillItem bill, Result result) {
		this.bill = bill;
		results.add(result.name());
	}

	@Override
	public void onError(String errCode, String errDesc) {
		// Errors go into the same ordered list as completions, as "error " plus the code; the
		// description is dropped.
		results.add("error " + errCode);
	}

	/**
	 * Must run before the other helpers because it sets flow and gameCash, which they use. The 120
	 * stocked here is the price the success test expects as paid; any other content id, such as
	 * gem999, is one the server was not given.
	 */
	private LoginCashServer openCash() throws Exception {
		flow = new LoginFlow();
		gameCash = new TWMGameCash(flow.game);
		TWMGameCash.setGameCash(gameCash);
		LoginFlow.server().putItem("gem100", 120);
		return LoginFlow.server();
	}

	/** logs in and pays for the item, up to the cash server's first answer */
	private String openPayment(String contentId) throws Exception {
		// Logging in first keeps the payment off the login screen; the logged-out path has its own
		// test.
		flow.loginWithSso();
		gameCash.pay(flow.game, contentId, "stage 3", this);
		LoginFlow.startedFrom(flow.game, PayActivity.class);
		// The WebView is looked up only once the payment dialog is the latest dialog, because it
		// lives in that dialog's decor view.
		LoginFlow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameCashWebDialog);
		web = LoginFlow.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		client = shadowOf(web).getWebViewClient();
		// The returned URL is the server's first answer; callers hand it to the client's
		// shouldOverrideUrlLoading to take the next step.
		return LoginFlow.follow(shadowOf(web).getLastLoadedUrl());
	}

	/** pays for gem100 up to the payment page, which has named the transaction */
	private String payUpToTheTransaction() throws Exception {
		String transaction = openPayment("gem100");
		// Handing the server's answer to the client must yield exactly one callback,
		// NOTIFY_TRANS_NO, before any payment result; the URL is returned so callers can follow it
		// on to the completion.
		client.shouldOverrideUrlLoading(web, transaction);
		LoginFlow.waitFor(() -> results.size() == 1);
		assertEquals("[NOTIFY_TRANS_NO]", results.toString());
		return transaction;
	}

	@Test
	public void payingAnItemReportsTheTransactionThenThePayment() throws Exception {
		LoginCashServer server = openCash();
		String transaction = payUpToTheTransaction();
		// Following the transaction URL once more gives the completion URL, which the client turns
		// into the second callback.
		client.shouldOverrideUrlLoading(web, LoginFlow.follow(transaction));
		LoginFlow.waitFor(() -> results.size() == 2);

		assertEquals("[NOTIFY_TRANS_NO, PAY_SUCCESS]", results.toString());
		// The bill carries the 120 stocked by openCash, and the server record for its transaction
		// number is PAID for the logged-in user.
		assertEquals(BillItem.STATUS.PAID, bill.getStatus());
		assertEquals(Integer.valueOf(120), bill.getPaidPrice());
		assertEquals("PAID", server.getPayment(bill.getTrans_no()).status);
		assertEquals(flow.session.getUserId(), server.getPayment(bill.getTrans_no()).userId);
	}

	@Test
	public void aCompletionForAnotherTransactionIsAFailedPayment() throws Exception {
		LoginCashServer server = openCash();
		payUpToTheTransaction();
		// trans_no=T0 is not the number the server issued, so despite paySuccess=Y the completion
		// ends with error 2001 and the server record stays NOT_PAID.
		client.shouldOverrideUrlLoading(web, "https://" + server.getHost() + "/payment/payComplete?paySuccess=Y&trans_no=T0&price=120");
		LoginFlow.waitFor(() -> results.size() == 2);

		assertEquals("[NOTIFY_TRANS_NO, error 2001]", results.toString());
		assertEquals("NOT_PAID", server.getPayment(bill.getTrans_no()).status);
	}

	@Test
	public void anItemTheServerDoesNotSellFailsThePayment() throws Exception {
		openCash();
		String refused = openPayment("gem999");
		// For an item the server does not stock no NOTIFY_TRANS_NO comes: after the answer is
		// handed over and the dialog closed, the only entry is error 2001.
		client.shouldOverrideUrlLoading(web, refused);
		LoginFlow.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CloseButtonView.class).performClick();
		LoginFlow.waitFor(() -> !results.isEmpty());

		assertEquals("[error 2001]", results.toString());
	}

	@Test
	public void anSslErrorEndsThePayment() throws Exception {
		openCash();
		payUpToTheTransaction();
		// An untrusted certificate for the page currently loaded ends the payment with error 2003,
		// after the transaction was already named.
		client.onReceivedSslError(web, new SslErrorHandler(),
				new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("local", "local", "", ""), shadowOf(web).getLastLoadedUrl()));
		LoginFlow.waitFor(() -> results.size() == 2);

		assertEquals("[NOTIFY_TRANS_NO, error 2003]", results.toString());
	}

	@Test
	public void closingThePaymentPageCancelsTheTransaction() throws Exception {
		final LoginCashServer server = openCash();
		payUpToTheTransaction();
		LoginFlow.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CloseButtonView.class).performClick();
		// The wait covers both the CANCEL callback and the server's CANCELED record; the && reads
		// bill only once two results exist.
		LoginFlow.waitFor(() -> results.size() == 2 && server.getPayment(bill.getTrans_no()).status.equals("CANCELED"));

		assertEquals("[NOTIFY_TRANS_NO, CANCEL]", results.toString());
		assertEquals(BillItem.STATUS.CANCELED, bill.getStatus());
	}

	@Test
	public void aFailedLoginRedirectOnThePaymentPageLogsInAgainAndReopensThePage() throws Exception {
		openCash();
		openPayment("gem100");
		// The first dialog is kept so the wait can tell a newly opened payment dialog from this
		// one.
		final GameCashWebDialog page = (GameCashWebDialog) ShadowDialog.getLatestDialog();
		// An unsupported-scheme load error on a login URL makes the page log in again and reopen;
		// no callback is expected, so results stays empty.
		client.onReceivedError(web, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME", "funapps://login");
		LoginFlow.waitFor(() -> ShadowDialog.getLatestDialog() != page && ShadowDialog.getLatestDialog() instanceof GameCashWebDialog);

		assertEquals("[]", results.toString());
	}

	@Test
	public void payingLoggedOutAsksForTheLoginAndItsCancelEndsThePayment() throws Exception {
		openCash();
		gameCash.pay(flow.game, "gem100", "", this);
		PayActivity pay = LoginFlow.startedFrom(flow.game, PayActivity.class).get();
		// Destroying the login screen ends the payment with error 1003, finishes the payment
		// activity and leaves no pending request.
		LoginFlow.startedFrom(pay, LoginActivity.class).destroy();
		LoginFlow.waitFor(() -> !results.isEmpty());

		assertEquals("[error 1003]", results.toString());
		assertTrue(pay.isFinishing());
		assertNull(gameCash.getPendingARequest());
	}

	@Test
	public void logoutClearsTheCachedLogin() throws Exception {
		final LoginCashServer server = openCash();
		flow.loginWithSso();
		final String userId = flow.session.getUserId();
		gameCash.logout(flow.game, this);
		// Waits on both the callback and the server, then checks that the cached token, auth code
		// and user info are all gone and the user id is reset.
		LoginFlow.waitFor(() -> !results.isEmpty() && !server.isLoggedIn(userId));

		assertEquals("[LOGOUT_SUCCESS]", results.toString());
		assertTrue(flow.session.getTokenCachingOperator().load().isEmpty());
		assertTrue(flow.session.getAuthCodeCachingOperator().load().isEmpty());
		assertTrue(flow.session.getUserInfoCachingOperator().load().isEmpty());
		assertEquals("", flow.session.getUserId());
	}
}
