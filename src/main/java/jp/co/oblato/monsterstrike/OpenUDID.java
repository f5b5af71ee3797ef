/*
 * Builds a device identifier once and caches it in a static field, then derives per-corp hashes
 * from it. syncContext must run before getOpenUDIDInContext or getCorpUDID, which otherwise read
 * null; getCorpUDID would then hash the text "x.null" for corpId x.
 */
package jp.co.oblato.monsterstrike;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class OpenUDID
{
    public static String udid;
    
    public static String md5Hex(String data)
    {
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        md.update(data.getBytes(), 0, data.length());
        byte[] byteData = md.digest();

        StringBuffer result = new StringBuffer();

        for (int i = 0; i < byteData.length; ++i)
        {
            // Masking with 0xff turns a negative byte such as -1 into 255. Values up to 15 get a
            // leading zero, so 10 becomes "0a" (later "0A"), and each byte gives exactly two hex
            // digits.
            int unsignedByte = byteData[i] & 0xff;
            if (unsignedByte <= 0x0f)
            {
                result.append("0");
            }
            result.append(Integer.toHexString(unsignedByte));
        }
        return result.toString().toUpperCase();
    }

    public static void syncContext(Context context)
    {
        if (udid == null)
        {
            try
            {
                // Reads settings through another package's context when that package exists;
                // otherwise the exception is ignored and the caller's context is used.
                context = context.createPackageContext("com.monsterstrike",Context.CONTEXT_IGNORE_SECURITY);
            }
            catch (PackageManager.NameNotFoundException e)
            {
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null)
            {
                androidId = androidId.toLowerCase();
            }
            // A missing id, an id of 14 characters or fewer, or the one listed fixed value falls
            // back to the hash of a random UUID, so the identifier then changes with each new
            // process.
            if (androidId == null || androidId.length() <= 14 || androidId.equals("9774d56d682e549c"))
            {
                udid = md5Hex(UUID.randomUUID().toString());
            }
            else
            {
                // Otherwise the identifier is "ANDROID:", then 32 uppercase hex digits hashed from
                // the model name, then the lowercased id.
                udid = "ANDROID:" + md5Hex(Build.MODEL) + androidId;
            }
        }
    }
    
    public static String getOpenUDIDInContext()
    {
        return udid;
    }
    
    public static String getCorpUDID(String corpId)
    {
        return OpenUDID.md5Hex(corpId + "." + OpenUDID.getOpenUDIDInContext());
    }
}
