/*
 * Supplies a TokenSigner whose stored key stays masked and is unmasked only when the key is
 * requested. The constructor hands the masked bytes to the superclass unchanged. getKey passes
 * them through unmaskKey and returns a new array on every call, so the stored field keeps the
 * masked form.
 */
package com.garnevo.skewer.account.internal;

import android.support.annotation.VisibleForTesting;

import com.garnevo.skewer.token.TokenSigner;

public class ObfuscatedSigner extends TokenSigner
{
    /**
     * Expects the key already masked; a plain key given here would come back from getKey altered
     * by the masks.
     */
    public ObfuscatedSigner(byte[] key)
    {
        super(key);
    }

    // XORs the first 32 bytes with a fixed mask and copies the rest unchanged
    @VisibleForTesting
    static byte[] unmaskKey(final byte[] key) {
        // The result is the same length as the input; bytes from index 32 on are filled by the
        // arraycopy below.
        byte[] result = new byte[key.length];
        try {
            // Each of the first 32 bytes is XORed with its own fixed mask value. XOR is its own
            // inverse, so the same masks turn a plain key into the masked form and back. The cast
            // to byte keeps only the low eight bits of the int that the XOR produces.
            result[0] = (byte)((key[0] ^ 112) & 0xFF);
            result[1] = (byte)((key[1] ^ 143) & 0xFF);
            result[2] = (byte)((key[2] ^ 50) & 0xFF);
            result[3] = (byte)((key[3] ^ 120) & 0xFF);
            result[4] = (byte)((key[4] ^ 82) & 0xFF);
            result[5] = (byte)((key[5] ^ 1) & 0xFF);
            result[6] = (byte)((key[6] ^ 251) & 0xFF);
            result[7] = (byte)((key[7] ^ 31) & 0xFF);
            result[8] = (byte)((key[8] ^ 96) & 0xFF);
            result[9] = (byte)((key[9] ^ 115) & 0xFF);
            result[10] = (byte)((key[10] ^ 13) & 0xFF);
            result[11] = (byte)((key[11] ^ 220) & 0xFF);
            result[12] = (byte)((key[12] ^ 30) & 0xFF);
            result[13] = (byte)((key[13] ^ 185) & 0xFF);
            result[14] = (byte)((key[14] ^ 198) & 0xFF);
            result[15] = (byte)((key[15] ^ 218) & 0xFF);
            result[16] = (byte)((key[16] ^ 35) & 0xFF);
            result[17] = (byte)((key[17] ^ 125) & 0xFF);
            result[18] = (byte)((key[18] ^ 102) & 0xFF);
            result[19] = (byte)((key[19] ^ 177) & 0xFF);
            result[20] = (byte)((key[20] ^ 252) & 0xFF);
            result[21] = (byte)((key[21] ^ 196) & 0xFF);
            result[22] = (byte)((key[22] ^ 135) & 0xFF);
            result[23] = (byte)((key[23] ^ 156) & 0xFF);
            result[24] = (byte)((key[24] ^ 103) & 0xFF);
            result[25] = (byte)((key[25] ^ 220) & 0xFF);
            result[26] = (byte)((key[26] ^ 94) & 0xFF);
            result[27] = (byte)((key[27] ^ 188) & 0xFF);
            result[28] = (byte)((key[28] ^ 120) & 0xFF);
            result[29] = (byte)((key[29] ^ 78) & 0xFF);
            result[30] = (byte)((key[30] ^ 162) & 0xFF);
            result[31] = (byte)((key[31] ^ 5) & 0xFF);

            // Copies key.length - 32 bytes starting at offset 32; for a key of exactly 32 bytes
            // that count is zero and nothing is copied.
            System.arraycopy(key, 32, result, 32, key.length - 32);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return result;
    }

    @Override
    protected byte[] getKey()
    {
        // Unmasks on each call instead of once in the constructor, which leaves the inherited key
        // field holding the masked bytes.
        return unmaskKey(key);
    }
}
