/*
 * Thin wrapper over android.util.Log whose tag is the caller's location, which getInfo builds as
 * "full.Class.method(Class.java:line)". Only the e and w methods write to the log. The i, v and d
 * methods compute the caller information, and sometimes the exception message, but print nothing;
 * the d methods return early unless debugEnable is true. Every public method calls getInfo
 * directly, so the stack depth is the same for all of them.
 */
package com.solnonia.login.utils;

import android.util.Log;

public class L
{
    /**
     * Public and static, so any code can switch it, and it affects only the d methods.
     */
    public static boolean debugEnable = false;
    
    /**
     * 設定debugEnable旗標，debug等級的方法只在旗標為true時取得呼叫資訊
     * @param enable debug旗標
     */
    public static void setDebugEnable(boolean enable)
    {
        debugEnable = enable;
    }
    
    /**
     * 取得輸出Log到Android Monitor上時開頭的資訊
     * @return Log開頭的資訊，包含類別名稱、方法名稱與執行資訊
     */
    private static String getInfo()
    {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        String fullClassName = stackTraceElement.getClassName();
        // Keeps the text after the last dot; with no dot, lastIndexOf returns -1 and the whole
        // name is kept.
        String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        String methodName = stackTraceElement.getMethodName();
        String lineNumber = "" + Thread.currentThread().getStackTrace()[4].getLineNumber();
        return fullClassName + "." + methodName + "(" + className + ".java:"
            + lineNumber + ")";
    }

    /**
     * 產生Error等級的Log
     * @param text
     */
    public static void e(String text)
    {
        Log.e(getInfo(), text);
    }

    /**
     * Info等級：只取得呼叫資訊，不輸出Log
     * @param text
     */
    public static void i(String text)
    {
        getInfo();
    }

    /**
     * Verbose等級：只取得呼叫資訊，不輸出Log
     * @param text
     */
    public static void v(String text)
    {
        getInfo();
    }

    /**
     * 產生Warning等級的Log
     * @param text
     */
    public static void w(String text)
    {
        Log.w(getInfo(), text);
    }

    /**
     * 產生Error等級與錯誤訊息的Log
     * @param ex
     */
    public static void e(Throwable ex)
    {
        // The message may be null; the stack trace of ex is still written.
        Log.e(getInfo(), ex.getMessage(), ex);
    }

    /**
     * Info等級：只取得呼叫資訊與錯誤訊息，不輸出Log
     * @param ex
     */
    public static void i(Throwable ex)
    {
        getInfo();
        ex.getMessage();
    }

    /**
     * Verbose等級：只取得呼叫資訊與錯誤訊息，不輸出Log
     * @param ex
     */
    public static void v(Throwable ex)
    {
        getInfo();
        ex.getMessage();
    }

    /**
     * 產生Warning等級與錯誤訊息的Log
     * @param ex
     */
    public static void w(Throwable ex)
    {
        Log.w(getInfo(), ex.getMessage(), ex);
    }

    /**
     * 產生Error等級、顯示自訂訊息與錯誤訊息的Log
     * @param text
     * @param ex
     */
    public static void e(String text, Throwable ex)
    {
        Log.e(getInfo(), text, ex);
    }

    /**
     * Info等級：只取得呼叫資訊，不輸出Log
     * @param text
     * @param ex
     */
    public static void i(String text, Throwable ex)
    {
        getInfo();
    }

    /**
     * Verbose等級：只取得呼叫資訊，不輸出Log
     * @param text
     * @param ex
     */
    public static void v(String text, Throwable ex)
    {
        getInfo();
    }

    /**
     * 產生Warning等級、顯示自訂訊息與錯誤訊息的Log
     * @param text
     * @param ex
     */
    public static void w(String text, Throwable ex)
    {
        Log.w(getInfo(), text, ex);
    }

    /**
     * debug等級：debugEnable為true時只取得呼叫資訊，不輸出Log
     * @param text
     */
    public static void d(String text)
    {
        // With debugging off this returns before any stack walk, so disabled debug calls cost
        // almost nothing.
        if(!debugEnable)
        {
            return;
        }
        getInfo();
    }

    /**
     * debug等級：debugEnable為true時只取得呼叫資訊，不輸出Log
     * @param text
     * @param ex
     */
    public static void d(String text, Throwable ex)
    {
        if(!debugEnable)
        {
            return;
        }
        getInfo();
    }
    
    /**
     * debug等級：debugEnable為true時只取得呼叫資訊與錯誤訊息，不輸出Log
     * @param ex
     */
    public static void d(Throwable ex)
    {
        if(!debugEnable)
        {
            return;
        }
        getInfo();
        ex.getMessage();
    }       
}
