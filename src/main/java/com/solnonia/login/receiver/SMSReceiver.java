/*
 * Delivers incoming SMS messages to registered listeners. addListener stores a listener, and for
 * the first one it registers a single shared receiver for the SMS_RECEIVED broadcast;
 * removeListener unregisters that receiver when the last listener leaves. Each broadcast goes to a
 * worker thread that decodes the PDUs and calls every listener with the sender number and the
 * message body, so callbacks run off the main thread. The listener list is static and
 * copy-on-write, so the worker can iterate it while other threads add or remove listeners.
 */
package com.solnonia.login.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;

import com.solnonia.login.utils.L;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSReceiver extends BroadcastReceiver
{
    public static interface GetMessageResponseListener
    {
        /**
         * 收到訊息時觸發事件的Function
         * @param from 發送訊息的門號
         * @param messageBody 內容
         */
        public void onReceiverMessage(String from, String messageBody);
    }

    private static List<GetMessageResponseListener> getMessageResponseListeners = new CopyOnWriteArrayList<GetMessageResponseListener>();
    private static SMSReceiver smsReceiver;

    /**
     * 把event listener加入SMSReceiver中，並註冊監聽SMS
     * @param context
     * @param notify
     */
    public static void addListener(Context context, GetMessageResponseListener notify)
    {
        if (notify == null)
        {
            return;
        }
        // 檢查是否已加入過
        if (getMessageResponseListeners.contains(notify))
        {
            return;
        }
        // 如果getMessageResponseListener是空的，就把SMS註冊起來
        if (getMessageResponseListeners.isEmpty())
        {
            // Registration happens before the add because the list is empty only for the first
            // listener; after that the receiver is already registered.
            registerSMSReceiver(context, getInstance());
        }

        getMessageResponseListeners.add(notify);
        L.d("register addListener");
    }

    /**
     * Lazily creates the single receiver, so registering and unregistering always refer to the
     * same object.
     */
    public static SMSReceiver getInstance()
    {
        if (smsReceiver == null)
        {
            smsReceiver = new SMSReceiver();
        }
        return smsReceiver;
    }

    /**
     * Filters for the SMS_RECEIVED action only; with a null context nothing is registered.
     */
    private static void registerSMSReceiver(Context context, BroadcastReceiver smsReceiverInstance)
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        if (context != null)
        {
            context.registerReceiver(smsReceiverInstance, filter);
        }
    }

    /**
     * Unregisters only when a listener was actually removed and the list became empty. Android
     * unregisters a receiver from the context it was registered with, so pass the same context
     * used in addListener.
     */
    public static void removeListener(Context context, GetMessageResponseListener notify)
    {
        if (getMessageResponseListeners.remove(notify) && getMessageResponseListeners.isEmpty())
        {
            unregisterSMSReceiver(context, getInstance());
        }
    }

    private static void unregisterSMSReceiver(Context context, BroadcastReceiver smsReceiverInstance)
    {
        if (context != null)
        {
            context.unregisterReceiver(smsReceiverInstance);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 收到SMS時，以新的執行緒執行ProcSMSReceiver處理
        ProcSMSReceiver procSMS = new ProcSMSReceiver();

        procSMS.context = context;
        procSMS.smsReceiver = this;
        procSMS.intent = intent;
        // Decoding and listener calls move to a new thread so onReceive returns quickly; the task
        // object serves as the Runnable.
        new Thread(procSMS).start();
    }

    /**
     * Worker that reads the "pdus" extra of an SMS_RECEIVED intent; its public fields must be set
     * before it runs.
     */
    public class ProcSMSReceiver extends Thread
    {
        public SMSReceiver smsReceiver = null;
        public Context context = null;
        public Intent intent = null;
        public void run()
        {
            try
            {
                if (this.intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
                {
                    SmsMessage[] msgs;
                    // Each element holds the raw bytes of one PDU, so a message split into several
                    // PDUs reaches listeners as several separate parts.
                    Object[] extras = (Object[]) intent.getExtras().get("pdus");
                    msgs = new SmsMessage[extras.length];
                    for (int i = 0; i < extras.length; i++)
                    {
                        // Errors are caught per PDU, so a bad PDU is logged and the remaining ones
                        // are still delivered.
                        try
                        {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) extras[i]);
                            String A_msisdn = msgs[i].getOriginatingAddress();// 判斷發送端號碼 for SMS
                            // 收到的簡訊內容
                            String smsBody = msgs[i].getMessageBody();

                            long time = msgs[i].getTimestampMillis();
                            L.d("A_msisdn[" + A_msisdn + "]");
                            L.d("smsBody[" + smsBody + "]");
                            L.d("time[" + time + "]");

                            for (GetMessageResponseListener notify : getMessageResponseListeners)
                            {
                                notify.onReceiverMessage(A_msisdn, smsBody);
                            }
                        }
                        catch (RuntimeException e)
                        {
                            L.e(e);
                        }
                        catch (OutOfMemoryError e)
                        {
                            L.e(e);
                        }
                        catch (Exception e)
                        {
                            L.e(e);
                        }
                    }
                }
            }
            catch (RuntimeException e)
            {
                // The outer handlers catch failures before the loop, such as a missing action or a
                // missing pdus extra; these end processing of the broadcast after logging.
                L.e(e);
            }
            catch (OutOfMemoryError e)
            {
                L.e(e);
            }
            catch (Exception e)
            {
                L.e(e);
            }
        }
    }
}
