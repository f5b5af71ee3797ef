/*
 * Looks up an installed package's single signing certificate and turns it into hex digests. One
 * digest is SHA-1 over the re-encoded X.509 certificate. The other is SHA-256 over the raw
 * signature bytes, which verify compares with an expected value. A package that is missing, or
 * that has zero or several signatures, gives an empty fingerprint, a null hash and a false verify.
 */
package com.garnevo.skewer.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import okio.ByteString;

@Keep
public class SignatureVerifier {

    private static final String TAG = "SignatureVerifier";

    private final Context context;

    public SignatureVerifier(@NonNull Context context) {
        // Keeps the application context rather than a possibly shorter-lived context that was
        // passed in.
        this.context = context.getApplicationContext();
    }

    public String getPackageFingerprint(@NonNull String packageName) {
        Signature signature = getPackageSignature(packageName);
        if (signature == null) {
            return "";
        }
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X509");
            ByteArrayInputStream in = new ByteArrayInputStream(signature.toByteArray());
            Certificate cert = certFactory.generateCertificate(in);
            if (cert == null) {
                return "";
            }
            // The certificate is parsed and then encoded again, so this digest covers its encoded
            // form rather than the raw signature bytes.
            return ByteString.of(cert.getEncoded()).sha1().hex();
        } catch (CertificateException e) {
            return "";
        }
    }

    @Nullable
    public Signature getPackageSignature(@NonNull String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures.length != 1) {
                return null;
            }
            return packageInfo.signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @VisibleForTesting
    public String getPackageSignatureHash(@NonNull String packageName) {
        Signature signature = getPackageSignature(packageName);
        if (signature == null) {
            return null;
        }
        return ByteString.of(signature.toByteArray()).sha256().hex();
    }

    public boolean verify(@NonNull String packageName, @NonNull String hash) {
        // Hash is the receiver, so a null from getPackageSignatureHash yields false; case is
        // ignored, so upper-case hex also matches.
        return hash.equalsIgnoreCase(getPackageSignatureHash(packageName));
    }
}
