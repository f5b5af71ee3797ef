/*
 * Looks up a recording class by name and, if it exists, registers a receiver for the action named
 * by its ACTION_FINISH_POST_VIDEO_ACTIVITY static field. When that broadcast arrives, the boolean
 * extra named by EXTRA_FINISH_POST_VIDEO_ACTIVITY_TRY_POST is passed to a native method. One
 * static receiver instance is shared, so start and stop work as a pair.
 */
package jp.co.oblato.monsterstrike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class RecBroadcastReceiver extends BroadcastReceiver
{
  private static Class<?> recClass;
  
  private static BroadcastReceiver receiver = null;
  
  /**
   * Returns null when the class is not on the classpath, which turns start into a no-op.
   */
  private static Class<?> findRecClass()
  {
    Class<?> lobiRecClass = null;
    try
    {
      lobiRecClass = Class.forName("com.melvodor.lobi.libnakamap.rec.LobiRec");
    } catch (ClassNotFoundException e) {
      return null;
    }
    return lobiRecClass;
  }
  
  /**
   * Reads a static field declared on that class; returns null if the class was not found or the
   * field is missing or inaccessible.
   */
  private static String readStaticString(String fieldName)
  {
    if (recClass == null) {
      return null;
    }
    Object value;
    try
    {
      Field field = recClass.getDeclaredField(fieldName);
      
      value = (String)field.get(null);
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
      value = null;
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      value = null;
    }
    return (String)value;
  }
  
  /**
   * Implemented in native code; it receives the try-post flag, which is false when the extra is
   * absent.
   */
  private native void onFinishPostVideoActivity(boolean tryPost);
  
  public static void start(Context context)
  {
    recClass = findRecClass();
    if (recClass == null) {
      return;
    }
    ArrayList<String> actions = new ArrayList<String>();
    actions.add(readStaticString("ACTION_FINISH_POST_VIDEO_ACTIVITY"));
    
    IntentFilter intentFilter = new IntentFilter();
    for (String action : actions) {
      if (action != null) {
        // A null field read adds no action, and a filter with no actions delivers no broadcasts.
        intentFilter.addAction(action);
      }
    }
    // The single receiver is reused, so a second start without stop registers the same object
    // again.
    if (receiver == null) {
      receiver = new RecBroadcastReceiver();
    }
    context.registerReceiver(receiver, intentFilter);
  }
  
  public static void stop(Context context)
  {
    if (receiver == null) {
      return;
    }
    context.unregisterReceiver(receiver);
    
    // Cleared so that the next start creates a fresh receiver and a repeated stop does nothing.
    receiver = null;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    
    // The names are read again on each broadcast; if either field is missing, the broadcast is
    // ignored.
    String finishAction = readStaticString("ACTION_FINISH_POST_VIDEO_ACTIVITY");
    
    String tryPostExtra = readStaticString("EXTRA_FINISH_POST_VIDEO_ACTIVITY_TRY_POST");
    if ((finishAction == null) || (tryPostExtra == null)) {
      return;
    }
    if (finishAction.equals(action))
    {
      boolean tryPost = intent.getBooleanExtra(tryPostExtra, false);
      onFinishPostVideoActivity(tryPost);
    }
  }
}
