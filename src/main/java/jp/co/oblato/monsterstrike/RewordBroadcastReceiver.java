/*
 * Listens for the billing purchases-updated broadcast and answers each one with an alert dialog
 * whose title, body and button text come from string resources. start creates one shared instance
 * and registers it for that action, and stop unregisters it and clears the field. stop must get
 * the same context that start registered with, since unregisterReceiver throws for a receiver not
 * registered there.
 */
package jp.co.oblato.monsterstrike;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.system.SystemHelper;

public class RewordBroadcastReceiver extends BroadcastReceiver
{
    public static RewordBroadcastReceiver instance;
    
    // 購入更新通知の受信を開始
    public static void start(Context context)
    {
        LogUtil.d("GOOGLE_REWORD", "========== RewordBroadcastReceiver start.");
        // Only the first call creates the receiver; later calls reuse the same instance.
        if (RewordBroadcastReceiver.instance == null)
        {
            RewordBroadcastReceiver.instance = new RewordBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        if (Build.VERSION.SDK_INT >= 33)
        {
            SystemHelper.registerRewordReceiver(context, instance, intentFilter);
        }
        else
        {
            context.registerReceiver(RewordBroadcastReceiver.instance, intentFilter);
        }
    }
    
    public static void stop(Context context)
    {
        LogUtil.d("GOOGLE_REWORD", "========== RewordBroadcastReceiver stop.");
        if (RewordBroadcastReceiver.instance != null)
        {
            // Clearing the field lets a later start create and register a fresh receiver, and
            // makes a second stop do nothing instead of unregistering an already removed receiver.
            context.unregisterReceiver(RewordBroadcastReceiver.instance);
            RewordBroadcastReceiver.instance = null;
        }
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        LogUtil.d("GOOGLE_REWORD", "========== RewordBroadcastReceiver onReceive.");
        
        final String action = intent.getAction();
        
        if (action.equals("com.android.vending.billing.PURCHASES_UPDATED"))
        {
            LogUtil.d("GOOGLE_REWORD", "========== RewordReciever received.");

            final String title = context.getText(R.string.reword_title).toString();
            final String message = context.getText(R.string.reword_body).toString();
            final String button = context.getText(R.string.reword_button).toString();
            
            // The dialog is built on the receiver's context, and the null button listener means
            // the button only dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(button, null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
