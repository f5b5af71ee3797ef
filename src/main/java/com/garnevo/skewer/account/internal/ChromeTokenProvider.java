/*
 * Bundles what the Custom Tabs login in LoginActivity needs: a signer built from the client secret
 * key, the identity provider with endpoints and redirect URI, the authorization service, browser
 * selection, the HTTP client and the toolbar color. The Builder is created with the activity,
 * which selects a browser and creates the service. The caller then fills clientInfo,
 * redirectScheme, toolbarColor and httpClient before passing it to the constructor. close releases
 * the authorization service and belongs in the activity's teardown.
 */
package com.garnevo.skewer.account.internal;

import com.garnevo.account.shared.ObfuscatedSigner;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.SignatureVerifier;

import java.io.Closeable;

import jp.co.oblato.monsterstrike.R;

import net.openid.appauth.BrowserSupport;
import net.openid.appauth.XflagAuthorizationService;

import okhttp3.OkHttpClient;

/**
 * CustomTabs (chrome) authentication handler.
 */
public class ChromeTokenProvider implements XflagTokenProvider, Closeable {
    public final ObfuscatedSigner signer;
    public final IdentityProvider identityProvider;
    public final XflagAuthorizationService authService;
    public final BrowserSupport browserSupport;
    public final OkHttpClient httpClient;
    public final int toolbarColor;

    public ChromeTokenProvider(Builder builder) {
        httpClient = builder.httpClient;
        // A scheme of "myapp" yields "myapp:/oauth2redirect"; a null scheme yields
        // "null:/oauth2redirect", so redirectScheme must be set before construction.
        String redirectUri = builder.redirectScheme + ":/oauth2redirect";
        this.toolbarColor = builder.toolbarColor;
        this.authService = builder.authService;
        this.browserSupport = builder.browserSupport;
        this.signer = new ObfuscatedSigner(builder.clientInfo.secretKey);
        this.identityProvider = new IdentityProvider.Builder()
                .setClientId(builder.clientInfo.clientId)
                .setRedirectUri(redirectUri)
                .build();
    }

    @Override
    public final void close() {
        authService.dispose();
    }

    public static class Builder {
        public XflagAccountProvider.ClientInfo clientInfo;
        public OkHttpClient httpClient;
        public int toolbarColor;
        public String redirectScheme;
        public final BrowserSupport browserSupport;
        public final XflagAuthorizationService authService;

        public Builder(LoginActivity activity) throws XflagTokenException {
            // The default is the resource id itself, not a resolved color; LoginActivity
            // overwrites it with getColor before construction.
            toolbarColor = R.color.colorChromeToolbar;
            SignatureVerifier verifier = new SignatureVerifier(activity);
            BrowserSupport support = new BrowserSupport();
            support.selectedBrowser = null;
            support.activity = activity;
            support.verifier = verifier;
            browserSupport = support;
            browserSupport.selectBrowser();
            authService = new XflagAuthorizationService(activity);
        }
    }
}
