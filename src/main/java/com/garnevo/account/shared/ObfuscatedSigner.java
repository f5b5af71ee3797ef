/*
 * Keeps a TokenSigner secret in masked form and restores the real key bytes on demand. The
 * constructor passes the stored bytes to the base class unchanged. getSecret builds a new array by
 * XORing each of the first 32 bytes with a fixed constant for that position and copying any later
 * bytes as they are. The inherited secret field keeps holding the masked bytes, so only getSecret
 * yields the unmasked key.
 */
package com.garnevo.account.shared;

import com.garnevo.skewer.token.TokenSigner;

/**
 * Stores the secret masked; {@link #getSecret()} unmasks the first 32 bytes with a fixed XOR pattern.
 */
public class ObfuscatedSigner extends TokenSigner {
    public ObfuscatedSigner(byte[] secret) {
        super(secret);
    }

    /**
     * Final, so no subclass can replace the unmasking. Each call allocates a new array, so
     * changing the result leaves the stored bytes untouched.
     */
    @Override
    public final byte[] getSecret() {
        byte[] secretObfuscated = this.secret;
        byte[] ret = new byte[secretObfuscated.length];
        // For a secret shorter than 32 bytes, reading past its end throws and the catch below
        // stops the work. By then every index of ret is filled, so a 5-byte secret comes back
        // fully unmasked, and an empty secret gives an empty array.
        try {
            ret[0] = (byte) ((secretObfuscated[0] ^ 0x70) & 0xff);
            ret[1] = (byte) ((secretObfuscated[1] ^ 0x8f) & 0xff);
            ret[2] = (byte) ((secretObfuscated[2] ^ 0x32) & 0xff);
            ret[3] = (byte) ((secretObfuscated[3] ^ 0x78) & 0xff);
            ret[4] = (byte) ((secretObfuscated[4] ^ 0x52) & 0xff);
            ret[5] = (byte) ((secretObfuscated[5] ^ 0x01) & 0xff);
            ret[6] = (byte) ((secretObfuscated[6] ^ 0xfb) & 0xff);
            ret[7] = (byte) ((secretObfuscated[7] ^ 0x1f) & 0xff);
            ret[8] = (byte) ((secretObfuscated[8] ^ 0x60) & 0xff);
            ret[9] = (byte) ((secretObfuscated[9] ^ 0x73) & 0xff);
            ret[10] = (byte) ((secretObfuscated[10] ^ 0x0d) & 0xff);
            ret[11] = (byte) ((secretObfuscated[11] ^ 0xdc) & 0xff);
            ret[12] = (byte) ((secretObfuscated[12] ^ 0x1e) & 0xff);
            ret[13] = (byte) ((secretObfuscated[13] ^ 0xb9) & 0xff);
            ret[14] = (byte) ((secretObfuscated[14] ^ 0xc6) & 0xff);
            ret[15] = (byte) ((secretObfuscated[15] ^ 0xda) & 0xff);
            ret[16] = (byte) ((secretObfuscated[16] ^ 0x23) & 0xff);
            ret[17] = (byte) ((secretObfuscated[17] ^ 0x7d) & 0xff);
            ret[18] = (byte) ((secretObfuscated[18] ^ 0x66) & 0xff);
            ret[19] = (byte) ((secretObfuscated[19] ^ 0xb1) & 0xff);
            ret[20] = (byte) ((secretObfuscated[20] ^ 0xfc) & 0xff);
            ret[21] = (byte) ((secretObfuscated[21] ^ 0xc4) & 0xff);
            ret[22] = (byte) ((secretObfuscated[22] ^ 0x87) & 0xff);
            ret[23] = (byte) ((secretObfuscated[23] ^ 0x9c) & 0xff);
            ret[24] = (byte) ((secretObfuscated[24] ^ 0x67) & 0xff);
            ret[25] = (byte) ((secretObfuscated[25] ^ 0xdc) & 0xff);
            ret[26] = (byte) ((secretObfuscated[26] ^ 0x5e) & 0xff);
            ret[27] = (byte) ((secretObfuscated[27] ^ 0xbc) & 0xff);
            ret[28] = (byte) ((secretObfuscated[28] ^ 0x78) & 0xff);
            ret[29] = (byte) ((secretObfuscated[29] ^ 0x4e) & 0xff);
            ret[30] = (byte) ((secretObfuscated[30] ^ 0xa2) & 0xff);
            ret[31] = (byte) ((secretObfuscated[31] ^ 0x05) & 0xff);

            // Bytes from index 32 onward are copied without masking; for an exactly 32-byte secret
            // the copy length is zero.
            System.arraycopy(secretObfuscated, 32, ret, 32, secretObfuscated.length - 32);

        } catch (ArrayIndexOutOfBoundsException ignored) {

        }
        return ret;
    }
}
