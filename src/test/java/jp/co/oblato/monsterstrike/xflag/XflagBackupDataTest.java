/*
 * Tests backup, restore and game connection of xflagBackup for a player who is signed in before
 * every test. setUp adds the user to the local server, signs in and waits for a successful
 * finishedWithAuth. Each test then calls xflagBackup and checks the engine callback it prints,
 * sometimes together with what the server stored or received. Failures carry 99 plus a detail code
 * and message: 201 for no backup, 203 for a bad MD5, 104 for a refused token and 2 for an
 * unreachable server.
 */
package jp.co.oblato.monsterstrike.xflag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.garnevo.skewer.net.Environment;
import com.garnevo.skewer.server.PlatformServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Backup, restore and connect of a signed-in player, as the engine calls xflagBackup. */
@RunWith(RobolectricTestRunner.class)
public class XflagBackupDataTest {
    private PlatformSession session;
    /**
     * The server's id for the signed-in user, used to read its stored backup and its
     * notifications.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        session = new PlatformSession();
        userId = session.server.addUser("player@example.com");
        session.start();
        xflagBackup.login();
        session.signInAs("player@example.com", xflagBackup.REQUEST_RESOLVE_XFLAG_LOGIN);
        // Matching finishedWithAuth(true means setUp times out and fails unless the sign-in
        // succeeded; the call also empties the captured output.
        session.awaitEngine("finishedWithAuth(true");
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void restoreReturnsWhatTheBackupStored() throws Exception {
        byte[] save = "save data of the player".getBytes();
        xflagBackup.backup(save);
        assertEquals("engine: xflagBackup.finishedWithUpload(true, 0, 0, \"\")",
                session.awaitEngine("finishedWithUpload"));
        // The server holds exactly the uploaded bytes.
        assertArrayEquals(save, session.server.storedBackup(userId));
        xflagBackup.notifyBackupCompleted();

        xflagBackup.restore();
        assertEquals("engine: xflagBackup.finishedWithDownload(true, array[" + save.length + "], 0, 0, \"\")",
                session.awaitEngine("finishedWithDownload"));
        xflagBackup.notifyRestoreCompleted();
        // Polls up to 100 times at 50 ms intervals until both notifications have reached the
        // server.
        for (int i = 0; i < 100 && session.server.notifications(userId).size() < 2; i++) {
            Thread.sleep(50);
        }
        // There is one notification per notify call, in call order: backup completed first, then
        // restore completed.
        assertEquals(Arrays.asList("GU1234567890:1", "GU1234567890:2"), session.server.notifications(userId));
    }

    @Test
    public void restoreFailsWhenTheDataDoesNotMatchItsMd5() {
        xflagBackup.backup(new byte[] {1, 2, 3, 4});
        session.awaitEngine("finishedWithUpload(true");
        // After this one-byte change, the restore below is expected to fail its MD5 check with
        // 203.
        session.server.storedBackup(userId)[0] = 9;

        xflagBackup.restore();
        assertEquals("engine: xflagBackup.finishedWithDownload(false, array[0], 99, 203, "
                + "\"download signature validation is failed\")", session.awaitEngine("finishedWithDownload"));
    }

    @Test
    public void restoreWithoutBackupIsNotFound() {
        xflagBackup.restore();
        assertEquals("engine: xflagBackup.finishedWithDownload(false, array[0], 99, 201, \"backup data is not found\")",
                session.awaitEngine("finishedWithDownload"));
    }

    @Test
    public void tokenRefusedByTheServerRevokesTheAccount() throws Exception {
        // A fresh server with no client or user registered does not know the session's token, so
        // the upload fails with 104 and the account is dropped.
        PlatformServer otherServer = new PlatformServer();
        Environment.setEndpoint(otherServer);
        try {
            xflagBackup.backup(new byte[] {1});
            assertEquals("engine: xflagBackup.finishedWithUpload(false, 99, 104, \"invalid token\")",
                    session.awaitEngine("finishedWithUpload"));
            assertNull(xflagBackup.getAccountProvider().getLogindAccount());
        } finally {
            otherServer.close();
        }
    }

    @Test
    public void backupWithTheServerUnreachableFails() {
        // Closing the server first makes the backup call fail with detail code 2.
        session.server.close();
        xflagBackup.backup(new byte[] {1});
        assertEquals("engine: xflagBackup.finishedWithUpload(false, 99, 2, \"cannot call backup api\")",
                session.awaitEngine("finishedWithUpload"));
    }

    @Test
    public void connectsTheGameOfASession() {
        xflagBackup.createSessionWithGetAccount();
        String created = session.awaitEngine("finishedCreateSession");
        assertTrue(created, created.startsWith("engine: xflagBackup.finishedCreateSession(0, \""));
        // The code is the text between the first pair of quotes in the callback line.
        String code = created.split("\"")[1];

        xflagBackup.connect(code);
        assertEquals("engine: xflagBackup.finishedConnect(0)", session.awaitEngine("finishedConnect"));
        // Clears earlier logs so the awaited entry comes from findConnectedGames.
        ShadowLog.clear();
        xflagBackup.findConnectedGames();
        assertTrue(awaitLog(" gameId = monster-strike.jp gameUserId = " + userId + " connectedAt = "));

        // Connecting with the same code a second time reports 302.
        xflagBackup.connect(code);
        assertEquals("engine: xflagBackup.finishedConnect(302)", session.awaitEngine("finishedConnect"));
    }

    /**
     * Scans error-level log entries for the prefix up to 200 times at 50 ms intervals, about ten
     * seconds; an interrupt ends the wait with false.
     */
    private static boolean awaitLog(String prefix) {
        for (int i = 0; i < 200; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.type == Log.ERROR && item.msg.startsWith(prefix)) {
                    return true;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
