/*
 * Gets a signed XflagAccount for this client from the platform AccountManager, using accounts of
 * one fixed type. login and loginSilently first check that an authenticator for that type is
 * registered and, unless the APK is a debug build, that its package passes SignatureVerifier. If
 * there is no account, login adds one and loginSilently only cancels; otherwise both request an
 * auth token for the single existing account. The token's payload is turned into an XflagAccount
 * with the client-secret signer. Results reach the caller through AuthenticatorCallback as
 * success, cancel or a failure carrying an XflagTokenException code.
 */
package com.garnevo.skewer.account.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garnevo.account.shared.ObfuscatedSigner;
import com.garnevo.account.shared.jwt.TokenUtil;
import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.Liblog;
import com.garnevo.skewer.util.SignatureVerifier;

import java.io.IOException;

public class AuthAppTokenProvider {
  static final String TAG = AuthAppTokenProvider.class.getSimpleName();

  private static final String ACCOUNT_TYPE = "com.garnevo.auth.account";

  final AccountManager accountManager;

  private final String clientId;
  private final TokenSigner signer;
  private final boolean debug;
  private final SignatureVerifier signatureVerifier;

  public AuthAppTokenProvider(@NonNull Context context,
                              @NonNull XflagAccountProvider.ClientInfo ci,
                              boolean isDebugApk) {

    this.accountManager = AccountManager.get(context);

    this.clientId = ci.clientId;
    // Built once from the client's secret key and passed to every token parse in parseAccount.
    this.signer = new ObfuscatedSigner(ci.secretKey);
    // When true, isAuthenticatorValid accepts any registered authenticator of the account type
    // without checking its package signature.
    this.debug = isDebugApk;
    this.signatureVerifier = new SignatureVerifier(context);
  }


  private XflagAccount parseAccount(final String tokenJson) throws XflagTokenException {
    // A result bundle with no KEY_AUTHTOKEN gives null here. That becomes code 101 instead of
    // reaching TokenUtil.
    if (tokenJson == null) {
        throw new XflagTokenException(101);
    }
    String payload = TokenUtil.getPayload(tokenJson);
    return XflagAccount.fromDelegatedTokenJson(clientId, payload, signer);
  }

  private void fetchAuthToken(final Account[] accounts, final XflagAccountProvider.AuthenticatorCallback callback) {
    // Exactly one account is required. For zero accounts, or for two or more, the call fails with
    // code 121 and the count in the message, for example "account count:2", and no token is
    // requested.
    if (accounts.length != 1) {
      callback.onFail(new XflagTokenException(121, "account count:" + accounts.length));
    } else {

      final Bundle extra = new Bundle();
      // With notifyAuthFailure true, an authenticator that needs user input makes the platform
      // post a notification rather than return a token, so the token read below is null. The null
      // handler makes the callback run on the main thread.
      accountManager.getAuthToken(
        accounts[0],
        clientId,
        extra,
        true,
        new AccountManagerCallback<Bundle>() {
          @Override
          public void run(AccountManagerFuture<Bundle> future) {
            try {
              Log.v(TAG, "call callBack");
              // Failures from getResult are mapped as follows: cancellation calls onCancel, an I/O
              // error gives code 2, an authenticator error gives code 122, and a parse error
              // passes through unchanged.
              Bundle bundle = future.getResult();
              String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
              final XflagAccount account = parseAccount(token);

              callback.onSuccess(account);

            } catch (OperationCanceledException e) {
              callback.onCancel();
            } catch (IOException e) {
              callback.onFail(new XflagTokenException(2, e));
            } catch (AuthenticatorException e) {
              callback.onFail(new XflagTokenException(122, e));
            } catch (XflagTokenException e) {
              callback.onFail(e);
            }
          }
        },
        null
      );
    }
  }

  /**
   * confirm the authenticator is fake or not.
   *
   * @return true if the authenticator is installed and its signature is trusted
   */
  private boolean isAuthenticatorValid() {
    boolean isValidAuth = false;
    // Stops at the first registered authenticator whose type equals ACCOUNT_TYPE. If none matches,
    // the result stays false, so login and logout then treat the authenticator as unavailable.
    for (AuthenticatorDescription dscr: accountManager.getAuthenticatorTypes()) {
      if (ACCOUNT_TYPE.equals(dscr.type)) {
        isValidAuth = debug ? true : signatureVerifier.verify(dscr.packageName, "");
        break;
      }
    }
    return isValidAuth;
  }

  public void login(final Activity activity, final XflagAccountProvider.AuthenticatorCallback callback) {
    if (!isAuthenticatorValid()) {
      callback.onFail(new XflagTokenException(120, "Authenticator is fake"));
    } else {

      // This runs only after the authenticator check passes. With no account, addAccount calls
      // login again on success, so the check and this lookup are repeated before the token is
      // fetched for the new account.
      final Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);

      if (accounts.length <= 0) {
        addAccount(activity, callback);
      } else {
        fetchAuthToken(accounts, callback);
      }
    }
  }

  /**
   * get the token silently.
   *
   * @param callback receives the account, or a cancel when no account exists
   */
  public void loginSilently(final XflagAccountProvider.AuthenticatorCallback callback) {
    final Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
    // Accounts are checked before the authenticator, so a device with no account of this type gets
    // onCancel even when no authenticator is installed. The add-account screen is never shown from
    // here.
    if (accounts.length <= 0) {
      // there is no Xflag account on this device.
      callback.onCancel();
    } else if (!isAuthenticatorValid()) {
      callback.onFail(new XflagTokenException(120, "Authenticator is fake"));
    } else {
      // fetch
      fetchAuthToken(accounts, callback);
    }
  }

  /**
   * this method checks that the authenticator is installed and not fake.
   *
   * @return true if the authenticator is available
   */
  public boolean isAuthenticatorAvailable() {
    return isAuthenticatorValid();
  }

  public void logout() {
    // When the check fails, logout does nothing. Otherwise each account's current token is fetched
    // and then invalidated in the AccountManager cache. Errors are only logged, and the caller
    // gets no completion signal.
    if (isAuthenticatorAvailable()) {
      final Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
      final Bundle extra = new Bundle();
      for (Account account: accounts) {
        accountManager.getAuthToken(account, clientId, extra, true, new AccountManagerCallback<Bundle>() {
          @Override
          public void run(AccountManagerFuture<Bundle> future) {
            try {
              Bundle bundle = future.getResult();
              String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
              accountManager.invalidateAuthToken(ACCOUNT_TYPE, token);
            } catch (OperationCanceledException | IOException | AuthenticatorException e) {
              Liblog.w(TAG, "logout fail", e);
            }
          }
        }, null);
      }
    }
  }


  public void addAccount(final Activity activity, final XflagAccountProvider.AuthenticatorCallback callback) {
    final Bundle extra = new Bundle();
    Log.v(TAG, "account not found");
    // The activity lets the platform start the authenticator's add-account screen. The result
    // bundle is discarded on success; login is rerun instead, which checks the authenticator again
    // and fetches the token for the new account.
    accountManager.addAccount(
      ACCOUNT_TYPE,
      clientId,
      null,
      extra,
      activity,
      new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
          Log.e(TAG, "acc account callback");
          try {
            future.getResult();
            login(activity, callback);
          } catch (OperationCanceledException e) {
            callback.onCancel();
          } catch (IOException e) {
            callback.onFail(new XflagTokenException(2, e));
          } catch (AuthenticatorException e) {
            callback.onFail(new XflagTokenException(122, e));
          }
        }
      },
      null
    );
  }
}
