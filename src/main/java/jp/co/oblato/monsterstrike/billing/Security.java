/*
 * Checks a purchase's JSON against its signature using an RSA public key stored as a Base64
 * string. verifyPurchase rejects empty inputs, builds the key through getPublicKey, then has
 * verifySignature run SHA1withRSA over the data's bytes. A malformed key becomes an IOException
 * that verifyPurchase turns into false. Signature decode, key and signature errors also give
 * false. A missing algorithm is rethrown as an unchecked exception.
 */
package jp.co.oblato.monsterstrike.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

class Security {
    public static PublicKey getPublicKey() throws IOException {
        try {
            // The decoded bytes are read as an X.509 public-key encoding; a malformed encoding
            // raises InvalidKeySpecException, which is logged and rethrown as IOException.
            byte[] decodedKey = Base64.decode(Security.base64PublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            Log.w("IABUtil/Security", msg);
            throw new IOException(msg);
        }
    }

    public static Boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w("IABUtil/Security", "Base64 decoding failed.");
            return Boolean.FALSE;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            // getBytes uses the platform default charset, which is UTF-8 on Android, so the check
            // covers the JSON's UTF-8 bytes.
            signatureAlgorithm.update(signedData.getBytes());
            if (!signatureAlgorithm.verify(signatureBytes)) {
                Log.w("IABUtil/Security", "Signature verification failed...");
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.e("IABUtil/Security", "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e("IABUtil/Security", "Signature exception.");
        }
        // Reached only after an invalid key or a signature exception; both are logged and reported
        // as not verified.
        return Boolean.valueOf(false);
    }

    private static final String base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlOc0L/OXbYNSMBzsw27Mms24kY4oGu0H553cRSu0mkLMz9O7D38UwtjIx7ZKjqlJcqy/JejjVVQG7y4Opl0K6rUFXbJlrSihDIR7UplCz8u1lK81j+Amg1xLHTWjhk6JMiHuLtZQEjkQknGyTgRtHxVrdoj+kCxpKf2Y20232HIXmC2HDRO6G3WrrMO/3C+AopNlxnP0EhLaEScRRM/fBuHJ2Ud9cJL33yZPVAP9ohLNozCDiPyolgvSA+DHOYmnAo4svCCHjbnZtsGExb8nvnq4YqOqxDxKTwLpdZLe9LvO+ZJw5EDUKCrxk/oe0W0fpa9HdoUqWZB2LOHk3a4TRwIDAQAB";

    public static boolean verifyPurchase(String signedData, String signature) {
        // Any missing piece fails at once. After that, only a matching signature returns true.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.w("IABUtil/Security", "Purchase verification failed: missing data.");
            return false;
        }

        try {
            PublicKey key = Security.getPublicKey();
            return Security.verifySignature(key, signedData, signature);
        } catch (IOException e) {
            Log.e("IABUtil/Security", "Error generating PublicKey from encoded key: " + e.getMessage());
            return false;
        }
    }
}
