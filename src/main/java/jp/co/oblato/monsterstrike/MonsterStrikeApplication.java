/*
 * Stores the application context in a static field during onCreate, so code without its own
 * Context can get it from getAppContext, which returns null before onCreate runs.
 */
package jp.co.oblato.monsterstrike;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

public class MonsterStrikeApplication extends MultiDexApplication
{
    /** アプリケーションコンテキスト */
    public static Context mAppContext;
    
    /**
     * アプリケーションコンテキスト取得.
     *
     * @return アプリケーションコンテキスト
     */
    public static Context getAppContext()
    {
        return mAppContext;
    }
    
    @Override
    public final void onCreate()
    {
        super.onCreate();

        mAppContext = getApplicationContext();
    }
}
