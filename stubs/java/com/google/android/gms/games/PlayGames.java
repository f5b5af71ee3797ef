// Stand-in for Play Games Services v2 (play-services-games-v2, a sign-in service that is not
// served): hands out the clients. The signed-in account is kept in the app's preferences; a
// sign-in takes the device's Google account, so the player is not signed in where the device
// has none.
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public final class PlayGames {

    private static final String PREFS = "com.google.android.gms.games.stand-in";

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        final Context context = initialized(activity);
        return new GamesSignInClient() {
            @Override
            public Task<AuthenticationResult> isAuthenticated() {
                return Tasks.forResult(new AuthenticationResult(signedInAccount(context) != null));
            }

            @Override
            public Task<AuthenticationResult> signIn() {
                // This signs in with the first Google account on the device, with no prompt. The
                // Play Games sign-in may instead show its own sign-in flow to the player.
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                if (accounts.length == 0) {
                    return Tasks.forResult(new AuthenticationResult(false));
                }
                prefs(context).edit().putString("account", accounts[0].name).apply();
                return Tasks.forResult(new AuthenticationResult(true));
            }
        };
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        final Context context = initialized(activity);
        return new PlayersClient() {
            @Override
            public Task<Player> getCurrentPlayer() {
                final String account = signedInAccount(context);
                if (account == null) {
                    return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
                }
                return Tasks.forResult(new Player() {
                    @Override
                    public String getDisplayName() {
                        return account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
                    }

                    @Override
                    public String getPlayerId() {
                        // The ID comes from the account name's hashCode, so two names can share
                        // one. Play Games gives out player IDs from its servers.
                        return "g" + Integer.toHexString(account.hashCode());
                    }
                });
            }
        };
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        final Context context = initialized(activity);
        return new AchievementsClient() {
            @Override
            public Task<Intent> getAchievementsIntent() {
                if (signedInAccount(context) == null) {
                    return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
                }
                Set<String> unlocked = prefs(context).getStringSet("achievements", new HashSet<String>());
                // This intent's action and its unlocked extra belong to this stub. The library's
                // intent opens the Play Games achievements screen and is meant for
                // startActivityForResult.
                return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                        .putExtra("unlocked", unlocked.toArray(new String[0])));
            }

            @Override
            public void unlock(String id) {
                if (signedInAccount(context) == null) {
                    return;
                }
                Set<String> unlocked = new HashSet<>(prefs(context).getStringSet("achievements", new HashSet<String>()));
                unlocked.add(id);
                prefs(context).edit().putStringSet("achievements", unlocked).apply();
            }
        };
    }

    private static Context initialized(Activity activity) {
        if (PlayGamesSdk.appContext == null) {
            throw new IllegalStateException("PlayGamesSdk.initialize has not been called");
        }
        return activity.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // The recorded account counts only while the device still has it.
    private static String signedInAccount(Context context) {
        String name = prefs(context).getString("account", null);
        if (name == null) {
            return null;
        }
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(name)) {
                return name;
            }
        }
        return null;
    }
}
