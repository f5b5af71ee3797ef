/*
 * Reads and writes typed values in Android SharedPreferences opened in private mode. The
 * Context-based overloads resolve the named preferences on each call and forward to the
 * SharedPreferences-based overloads, which do the work. A blank name or a null context yields null
 * preferences, which turns the setters into silent no-ops and makes the getters fall back to their
 * defaults.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.content.SharedPreferences

object GlossomAdsPreferencesUtil {

    /**
     * Name of the preferences file opened by getDefaultSharedPreferences.
     */
    private const val CYTAZO_SHARED_PREF_NAME = "GlossomAdsLibrary"

    @JvmStatic
    fun getDefaultSharedPreferences(ctx: Context?): SharedPreferences? {
        return getSharedPreferences(ctx, CYTAZO_SHARED_PREF_NAME)
    }

    @JvmStatic
    fun getSharedPreferences(ctx: Context?, prefName: String): SharedPreferences? {
        // isBlank also rejects whitespace-only names such as " ", so those return null just as an
        // empty name does.
        if (prefName.isBlank() || ctx == null) {
            return null
        }
        val preferences = ctx.getSharedPreferences(
            prefName,
            Context.MODE_PRIVATE
        )
        return preferences
    }

    // setter (ctx)
    @JvmStatic
    fun setBoolean(
        ctx: Context?,
        prefName: String,
        key: String,
        defaultBool: Boolean
    ) {
        // Resolves the preferences afresh on every call, then stores defaultBool under key.
        setBoolean(getSharedPreferences(ctx, prefName), key, defaultBool)
    }

    @JvmStatic
    fun setFloat(ctx: Context?, prefName: String, key: String, defaultFloat: Float) {
        setFloat(getSharedPreferences(ctx, prefName), key, defaultFloat)
    }

    @JvmStatic
    fun setInt(ctx: Context?, prefName: String, key: String, defaultInt: Int) {
        setInt(getSharedPreferences(ctx, prefName), key, defaultInt)
    }

    @JvmStatic
    fun setLong(ctx: Context?, prefName: String, key: String, defaultLong: Long) {
        setLong(getSharedPreferences(ctx, prefName), key, defaultLong)
    }

    @JvmStatic
    fun setString(ctx: Context?, prefName: String, key: String, value: String) {
        // Each ctx setter opens the preferences and creates its own editor, so writing several
        // keys this way applies one edit per key.
        setString(getSharedPreferences(ctx, prefName), key, value)
    }

    // getter (ctx)
    @JvmStatic
    fun getBoolean(
        ctx: Context?,
        prefName: String,
        key: String,
        defaultBool: Boolean = false
    ): Boolean {
        // A missing key also returns defaultBool, so a caller cannot tell an absent key from a
        // stored value equal to the default.
        return getBoolean(getSharedPreferences(ctx, prefName), key, defaultBool)
    }

    @JvmStatic
    fun getFloat(
        ctx: Context?,
        prefName: String,
        key: String,
        defaultFloat: Float = 0F
    ): Float {
        return getFloat(getSharedPreferences(ctx, prefName), key, defaultFloat)
    }

    @JvmStatic
    fun getInt(
        ctx: Context?,
        prefName: String,
        key: String,
        defaultInt: Int = 0
    ): Int {
        // SharedPreferences keeps Int and Long as separate types, so a value saved with setInt and
        // read with getLong throws ClassCastException instead of widening.
        return getInt(getSharedPreferences(ctx, prefName), key, defaultInt)
    }

    @JvmStatic
    fun getLong(
        ctx: Context?,
        prefName: String,
        key: String,
        defaultLong: Long = 0
    ): Long {
        return getLong(getSharedPreferences(ctx, prefName), key, defaultLong)
    }

    @JvmStatic
    fun getString(
        ctx: Context?,
        prefName: String,
        key: String,
        defaultValue: String = ""
    ): String {
        return getString(getSharedPreferences(ctx, prefName), key, defaultValue)
    }

    // setter (SharedPreferences)
    @JvmStatic
    fun setBoolean(sharedPref: SharedPreferences?, key: String, defaultBool: Boolean) {
        // apply updates the in-memory map at once and writes to disk asynchronously, without
        // reporting whether the write failed.
        val editor = sharedPref?.edit()
        editor?.putBoolean(key, defaultBool)?.apply()
    }

    @JvmStatic
    fun setFloat(sharedPref: SharedPreferences?, key: String, defaultFloat: Float) {
        // With a null sharedPref the safe calls skip edit, putFloat and apply alike, so nothing is
        // written.
        val editor = sharedPref?.edit()
        editor?.putFloat(key, defaultFloat)?.apply()
    }

    @JvmStatic
    fun setInt(sharedPref: SharedPreferences?, key: String, defaultInt: Int) {
        val editor = sharedPref?.edit()
        editor?.putInt(key, defaultInt)?.apply()
    }

    @JvmStatic
    fun setLong(sharedPref: SharedPreferences?, key: String, defaultLong: Long) {
        val editor = sharedPref?.edit()
        editor?.putLong(key, defaultLong)?.apply()
    }

    @JvmStatic
    fun setString(sharedPref: SharedPreferences?, key: String, value: String) {
        val editor = sharedPref?.edit()
        editor?.putString(key, value)?.apply()
    }

    // getter (SharedPreferences)
    @JvmStatic
    fun getBoolean(
        sharedPref: SharedPreferences?,
        key: String,
        defaultBool: Boolean = false
    ): Boolean {
        return if (sharedPref != null) {
            // If key already holds a non-boolean value, Android's getBoolean throws
            // ClassCastException rather than returning defaultBool.
            sharedPref.getBoolean(key, defaultBool)
        } else {
            // With null prefs this gives defaultBool.
            defaultBool
        }
    }

    @JvmStatic
    fun getFloat(sharedPref: SharedPreferences?, key: String, defaultFloat: Float = 0F): Float {
        // With null prefs this gives defaultFloat, like the Int and Long getters.
        return sharedPref?.getFloat(key, defaultFloat) ?: defaultFloat
    }

    @JvmStatic
    fun getInt(sharedPref: SharedPreferences?, key: String, defaultInt: Int = 0): Int {
        // With null prefs this gives defaultInt. getInt(null, k, 5) is 5.
        return sharedPref?.getInt(key, defaultInt) ?: defaultInt
    }

    @JvmStatic
    fun getLong(sharedPref: SharedPreferences?, key: String, defaultLong: Long = 0): Long {
        // With null prefs this gives defaultLong.
        return sharedPref?.getLong(key, defaultLong) ?: defaultLong
    }

    @JvmStatic
    fun getString(
        sharedPref: SharedPreferences?,
        key: String,
        defaultValue: String = ""
    ): String {
        return sharedPref?.getString(key, defaultValue) ?: ""
    }
}
