/*
 * Tests start-up and sign-in of xflagBackup against PlatformSession. Each test builds a session in
 * setUp, calls xflagBackup as the engine would, reads the engine's printed callback with
 * awaitEngine, and closes the session in tearDown. The arguments of finishedWithAuth tell the
 * sign-in outcomes apart: true with the email on success, false with -100 when denied, -101 after
 * logout and 1 when the token endpoint refuses the client.
 */
package jp.co.oblato.monsterstrike.xflag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.garnevo.account.shared.ObfuscatedSigner;
import com.garnevo.account.shared.jwt.TokenUtil;
import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.net.Environment;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.token.XflagTokenHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start-up and sign-in, as the engine calls xflagBackup. */
@RunWith(RobolectricTestRunner.class)
public class XflagBackupAccountTest {
    private PlatformSession session;

    @Before
    public void setUp() throws Exception {
        session = new PlatformSession();
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void startUpPicksTheEngineEnvironmentAndRestoresTheStoredAccount() {
        // The stored account is written before start, so it is already there when xflagBackup is
        // constructed.
        session.activity.getSharedPreferences("xflag.account", Context.MODE_PRIVATE).edit()
                .putString("account_token", "{\"sub\":\"u1\",\"login_email\":\"saved@example.com\"}").commit();
        session.start();

        // endpointAtStart was read before the session switched to the local server, so this is
        // xflagBackup's own choice.
        assertEquals(Environment.Endpoint.STAGING, session.endpointAtStart);
        // The result comes back as an engine callback, not as a return value.
        xflagBackup.getLoginEmail();
        assertEquals("engine: xflagBackup.finishedWithAuth(true, \"saved@example.com\", 0)",
                session.awaitEngine("finishedWithAuth"));
    }

    @Test
    public void signInHandsTheAccountToTheEngineAndLogoutForgetsIt() throws Exception {
        session.server.addUser("player@example.com");
        session.start();

        xflagBackup.login();
        session.signInAs("player@example.com", xflagBackup.REQUEST_RESOLVE_XFLAG_LOGIN);
        assertEquals("engine: xflagBackup.finishedWithAuth(true, \"player@example.com\", 0)",
                session.awaitEngine("finishedWithAuth"));

        xflagBackup.logout();
        // After logout the same query reports false, an empty email and -101.
        xflagBackup.getLoginEmail();
        assertEquals("engine: xflagBackup.finishedWithAuth(false, \"\", -101)",
                session.awaitEngine("finishedWithAuth"));
    }

    @Test
    public void signInDeniedAtTheServiceIsACancel() throws Exception {
        // No user is added to the server, so the sign-in is denied and reported as -100, the same
        // as a cancel.
        session.start();

        xflagBackup.loginMixi();
        session.signInAs("stranger@example.com", xflagBackup.REQUEST_RESOLVE_XFLAG_LOGIN);
        assertEquals("engine: xflagBackup.finishedWithAuth(false, \"\", -100)",
                session.awaitEngine("finishedWithAuth"));
    }

    @Test
    public void createSessionWithoutAccountOpensTheSignInAndReportsItsCancel() throws Exception {
        session.start();

        xflagBackup.createSessionWithGetAccount();
        // The result goes back with request code 100 instead of REQUEST_RESOLVE_XFLAG_LOGIN, and
        // the denied sign-in surfaces as finishedCreateSession with 65535.
        session.signInAs("stranger@example.com", 100);
        assertEquals("engine: xflagBackup.finishedCreateSession(65535, \"\")",
                session.awaitEngine("finishedCreateSession"));
    }

    @Test
    public void tokenEndpointRefusingTheClientAssertionFailsTheSignIn() throws Exception {
        // Replaces the client's registered secret, so the assertion signed with SECRET no longer
        // verifies: the sign-in fails with 1 and no account is kept.
        session.server.registerClient(PlatformSession.CLIENT_ID, "another-secret".getBytes());
        session.server.addUser("player@example.com");
        session.start();

        xflagBackup.login();
        session.signInAs("player@example.com", xflagBackup.REQUEST_RESOLVE_XFLAG_LOGIN);
        assertEquals("engine: xflagBackup.finishedWithAuth(false, \"\", 1)",
                session.awaitEngine("finishedWithAuth"));
        assertNull(xflagBackup.getAccountProvider().getLogindAccount());
    }

    @Test
    public void idTokenSignatureIsChecked() throws Exception {
        ObfuscatedSigner signer = new ObfuscatedSigner(PlatformSession.SECRET);
        String token = TokenUtil.sign(XflagTokenHeader.getDefault(),
                "{\"sub\":\"u1\",\"login_email\":\"player@example.com\"}", signer.getSecret());
        assertEquals("player@example.com", XflagAccount.fromToken(token, signer).getLoginEmail());

        // The forged token keeps the original header and signature but carries the payload signed
        // for sub u2, so the signature no longer matches and fromToken throws with code 101.
        String[] parts = token.split("\\.");
        String forged = parts[0] + "." + TokenUtil.sign(XflagTokenHeader.getDefault(),
                "{\"sub\":\"u2\",\"login_email\":\"player@example.com\"}", signer.getSecret()).split("\\.")[1]
                + "." + parts[2];
        try {
            XflagAccount.fromToken(forged, signer);
            fail("forged token accepted");
        } catch (XflagTokenException e) {
            assertEquals(101, e.getCode());
        }
    }
}
