/*
 * Provides a shared Executor and typed reads of manifest meta-data. getExecutor picks the executor
 * once under a lock. It prefers AsyncTask's public THREAD_POOL_EXECUTOR, found by reflection, and
 * otherwise builds a thread pool from the default constants; later calls return that same
 * instance. getMetaData reads the application's meta-data bundle and converts the value when
 * Boolean or String is requested.
 */
package com.solnonia.login.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.BaseBundle;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Settings
{
    private static final Object LOCK = new Object();
    /**
     * The first getExecutor call chooses the executor under LOCK, and volatile makes that same
     * object visible to every later caller.
     */
    private static volatile Executor executor;

    private static final int DEFAULT_CORE_POOL_SIZE = 5;
    private static final int DEFAULT_MAXIMUM_POOL_SIZE = 128;
    private static final int DEFAULT_KEEP_ALIVE = 1;

    /**
     * Holds at most 10 waiting tasks. Under ThreadPoolExecutor rules, threads beyond the 5 core
     * ones start only when this queue is full. For example, the 16th concurrent task starts a 6th
     * thread, and once 128 threads run with 10 tasks waiting, further tasks are rejected.
     */
    private static final BlockingQueue<Runnable> DEFAULT_WORK_QUEUE =
        new LinkedBlockingQueue<Runnable>(10);

    private static final ThreadFactory DEFAULT_THREAD_FACTORY = new ThreadFactory()
    {
        private final AtomicInteger counter = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable runnable)
        {
            // Each thread gets a fixed prefix plus a running number from the counter, starting at
            // 1.
            return new Thread(runnable, "FacebookSdk #" + counter.incrementAndGet());
        }
    };

    /**
     * Each failure step returns null so getExecutor can fall back: a missing field, an unreadable
     * field, a null value, or a value that is not an Executor.
     */
    private static Executor getAsyncTaskExecutor()
    {
        Field executorField;
        try
        {
            executorField = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
        }
        catch (NoSuchFieldException e)
        {
            return null;
        }

        Object executorObject;
        try
        {
            executorObject = executorField.get(null);
        }
        catch (IllegalAccessException e)
        {
            return null;
        }

        if (executorObject == null)
        {
            return null;
        }
        if (executorObject instanceof Executor == false)
        {
            return null;
        }

        return (Executor) executorObject;
    }

    public static Executor getExecutor()
    {
        synchronized (LOCK)
        {
            if (executor == null)
            {
                executor = getAsyncTaskExecutor();
            }

            // getAsyncTaskExecutor() may return null; fall back to an own thread pool
            if (executor == null)
            {
                executor = new ThreadPoolExecutor(
                    DEFAULT_CORE_POOL_SIZE,
                    DEFAULT_MAXIMUM_POOL_SIZE,
                    DEFAULT_KEEP_ALIVE,
                    TimeUnit.SECONDS,
                    DEFAULT_WORK_QUEUE,
                    DEFAULT_THREAD_FACTORY);
            }
        }

        return executor;
    }

    /**
     * Direct access to read metadata from AndroidManifest file
     * @param context
     * @param key
     * @param base
     * @param <T>
     * @return
     */
    public static <T> T getMetaData(Context context, String key, Class<T> base)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            L.d("getMetaData appInfo" + info.packageName);
            BaseBundle _bundle = info.metaData;
            if (_bundle == null)
            {
                // With no meta-data at all, the result is null for every requested type, Boolean
                // included.
                return null;
            }
            Object fileObj = _bundle.get(key);

            // For Boolean, a missing key gives FALSE rather than null; otherwise the result is the
            // bundle's getBoolean value.
            if(base == Boolean.class)
            {
                if (fileObj == null)
                {
                    return (T) Boolean.FALSE;
                }

                return (T) new Boolean(info.metaData.getBoolean(key));
            }
            else if(base == String.class)
            {
                // For String, the result is null when the key is missing or the value is not a
                // String.
                return (T) info.metaData.getString(key);
            }

            // Any other type returns the raw value through an unchecked cast, so the requested
            // type is not verified here.
            return (T) info.metaData.get(key);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // An unknown package name also yields null.
            return null;
        }
    }


}
