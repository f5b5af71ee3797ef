/*
 * Runs the SMS verification-code screen of the login flow: the user, or an incoming SMS, fills a
 * 4-digit code, and a VERIFY_SMS POST sends it with the phone number through the active
 * TWMSession. onCreate requires a pending request on that session, reads the intent extras, builds
 * the whole view in code and, when both SMS permissions are granted, registers a listener with
 * SMSReceiver. The click listener, the request callback and the SMS listener share the code field,
 * the submit button and the progress dialog; both callbacks post their UI work through mHandler.
 * On an OK reply the auth code and user info are cached and the activity finishes with RESULT_OK.
 */
package com.solnonia.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.Permission;
import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.constant.ReturnCode;
import com.solnonia.login.constant.Translator;
import com.solnonia.login.model.AuthCode;
import com.solnonia.login.model.UserInfo;
import com.solnonia.login.operator.CachingOperator;
import com.solnonia.login.receiver.SMSReceiver;
import com.solnonia.login.utils.EnumUtils;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VerifySmsActivity extends Activity {

    /**
     * Created in onCreate on the UI thread; both callbacks post their view updates through it, and
     * onDestroy clears it.
     */
    private Handler mHandler;
    private EditText confirmNumber;
    private Button confirmSMSButton;
    /**
     * Shared by the click handler, which creates it only when null, and by the callback and
     * onDestroy, which dismiss it and reset it to null so the next submit shows a fresh one.
     */
    private ProgressDialog progress;
    private String phoneNumber;
    /**
     * These view IDs exist so the RelativeLayout BELOW rules in initView can position one view
     * under another.
     */
    private int smsTextId = 1;
    private int confirmNumberId = 2;
    private int confirmSMSButtonId = 3;
    private int toolBarId = 4;
    /**
     * Must be read from the intent before initView runs, because initView uses it to decide
     * whether the code field can take focus.
     */
    private boolean allowKeyAuthCode;


    /**
     * Disables and greys the submit button before sending, so the same code can't be posted twice
     * while a request is in flight; the request callback is what turns it back on.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            confirmSMSButton.setTextColor (Color.parseColor ("#A7A7A7"));
            confirmSMSButton.setEnabled (false);
            if (progress == null) {
                progress = ProgressDialog.show (VerifySmsActivity.this, "", "Wait", true);
            }

            String verifyNumber = confirmNumber.getText ().toString ();

            TWMSession session = TWMSession.getActiveSession ();

            // Built on the active session's server URL with the VERIFY_SMS behavior; the reply
            // comes back to requestCallBack.
            Request verifySMSRequest = Request.newPostRequest (session, session.getServerUrl (), RequestBehavior.VERIFY_SMS, requestCallBack);

            Bundle bundle = new Bundle ();
            bundle.putString ("code", verifyNumber);
            bundle.putString ("phoneNumber", phoneNumber);
            verifySMSRequest.setParameters (bundle);
            verifySMSRequest.startRequest ();
        }
    };


    /**
     * Handles the VERIFY_SMS reply by resetting the button and dialog, then choosing between four
     * outcomes: a connection error alert, the success path that finishes the activity, the
     * server's own error text, or a generic verification alert.
     */
    Request.Callback requestCallBack = new Request.Callback () {
        @Override
        public void onCompleted(final Response response, final Behavior behavior) {
            // The work is wrapped in a Runnable and posted through mHandler because it touches
            // views and the dialog.
            Runnable r = new Runnable () {
                @Override
                public void run() {
                    try {
                        if (progress != null) {
                            progress.dismiss ();
                            progress = null;
                        }
                        // The button is re-enabled whatever the outcome, so the user can retry
                        // after any error alert.
                        confirmSMSButton.setEnabled (true);
                        confirmSMSButton.setTextColor (Color.parseColor ("#363636"));
                        if (response.getError () != null) {
                            LoginUtils.showAlert (VerifySmsActivity.this, "Connect Error", response.getError ().getMessage ());
                        } else {

                            RequestBehavior rb = (RequestBehavior) behavior;
                            JSONTokener jsonTokener = new JSONTokener (response.getRawResponse ());
                            // nextValue lets the code accept any top-level JSON value; anything
                            // that is not an object, such as an array or a bare string, skips the
                            // branch below and reaches the generic alert.
                            Object jsonObject = jsonTokener.nextValue ();

                            if (jsonObject instanceof JSONObject) {
                                JSONObject responseJsonObject = new JSONObject (jsonObject.toString ());

                                // Maps the returnCode string to the enum; an unknown value yields
                                // null and is treated like any non-OK code.
                                ReturnCode returnCode = EnumUtils.getEnumByValue (ReturnCode.class,
                                        responseJsonObject.getString ("returnCode"));

                                if (returnCode != null && returnCode == ReturnCode.OK) {
                                    // Only VERIFY_SMS has a case; any other behavior with an OK
                                    // code drops through to the generic alert after the switch.
                                    switch (rb) {
                                        case VERIFY_SMS: {
                                            // getString throws JSONException when a key is
                                            // missing, so a partial success reply ends in the
                                            // format-error alert instead of caching incomplete
                                            // data.
                                            UserInfo userInfo = new UserInfo (responseJsonObject.getString ("userId"), responseJsonObject.getString ("userName"),
                                                    responseJsonObject.getString ("identityId"));
                                            AuthCode authCode = new AuthCode (responseJsonObject.getString ("authCode"));

                                            TWMSession twmSession = TWMSession.getActiveSession ();
                                            CachingOperator authCodeOperator = twmSession.getAuthCodeCachingOperator ();
                                            CachingOperator userInfoOperator = twmSession.getUserInfoCachingOperator ();

                                            // Both values are saved to the session's caching
                                            // operators first, and only then does the session
                                            // reload them.
                                            authCodeOperator.save (authCode.toCacheBundle ());
                                            userInfoOperator.save (userInfo.toCacheBundle ());

                                            twmSession.reloadAuthCode ();
                                            twmSession.reloadUserInfo ();
                                            setResult (Activity.RESULT_OK);
                                            VerifySmsActivity.this.finish ();
                                            // The return skips the generic alert after the switch.
                                            return;
                                        }
                                    }
                                } else {
                                    // A non-OK code shows the server's returnDesc; if that key is
                                    // missing, the JSONException handler reports it instead.
                                    LoginUtils.showAlert (VerifySmsActivity.this, "認證錯誤",
                                            responseJsonObject.getString ("returnDesc"));
                                    return;
                                }
                            }
                            LoginUtils.showAlert (VerifySmsActivity.this, "認證錯誤", "請確認驗證碼");
                        }
                    } catch (JSONException e) {
                        L.e (e.getMessage (), e);
                        LoginUtils.showAlert (VerifySmsActivity.this, "格式錯誤", e.getMessage ());

                    } catch (NullPointerException e) {
                        L.e (e.getMessage (), e);
                        LoginUtils.showAlert (VerifySmsActivity.this, "Exception", e.getMessage ());
                    } catch (RuntimeException e) {
                        L.e (e.getMessage (), e);
                        LoginUtils.showAlert (VerifySmsActivity.this, "Exception", e.getMessage ());
                    } catch (Exception e) {
                        L.e (e.getMessage (), e);
                        LoginUtils.showAlert (VerifySmsActivity.this, "Exception", e.getMessage ());
                    }
                }
            };
            LoginUtils.runWithHandler (mHandler, r);

        }
    };

    /**
     * Builds the whole screen in code: a toolbar, a grey panel below it holding the prompt, the
     * code field and the submit button, and a footer pinned to the bottom.
     */
    private void initView() {
        // This has to come before setContentView at the end of this method.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        RelativeLayout rootLayout = new RelativeLayout (this);
        rootLayout.setBackgroundColor (Color.parseColor ("#FFFFFF"));
        rootLayout.setLayoutParams (new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // toolBarId is passed in so the main panel can be placed BELOW the toolbar.
        rootLayout.addView (Translator.createToolBarView (this, "簡訊驗證碼", toolBarId));


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout mainLayout = new RelativeLayout (this);
        layoutParams.addRule (RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule (RelativeLayout.BELOW, toolBarId);
        layoutParams.setMargins (Translator.dptopx (20), Translator.dptopx (40), Translator.dptopx (20), 0);
        mainLayout.setLayoutParams (layoutParams);
        mainLayout.setGravity (Gravity.CENTER_HORIZONTAL);
        mainLayout.setPadding (Translator.dptopx (20), Translator.dptopx (20), Translator.dptopx (20), Translator.dptopx (20));

        mainLayout.setBackgroundDrawable (Translator.getButtonDraw (true, Color.parseColor ("#F4F4F4"),
                Color.parseColor ("#F4F4F4")));

        rootLayout.addView (mainLayout);


        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule (RelativeLayout.CENTER_HORIZONTAL);

        TextView smsText = new TextView (this);
        smsText.setLayoutParams (layoutParams1);
        smsText.setId (smsTextId);
        smsText.setTextColor (Color.parseColor ("#2c2c2c"));
        smsText.setTextSize (TypedValue.COMPLEX_UNIT_SP, 14);
        smsText.setText ("輸入您的驗證碼");
        mainLayout.addView (smsText);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT,
                Translator.sptopx (36));
        layoutParams2.setMargins (0, Translator.dptopx (20), 0, 0);
        layoutParams2.addRule (RelativeLayout.BELOW, smsTextId);

        confirmNumber = new EditText (this);
        confirmNumber.setCursorVisible (true);
        // When allowKeyAuthCode is false the field cannot take focus for typing, so it is filled
        // only by the SMS listener's setText.
        confirmNumber.setFocusable (allowKeyAuthCode);
        confirmNumber.setId (confirmNumberId);
        Translator.setCursorDrawableColor (confirmNumber, Color.BLACK);

        confirmNumber.setBackgroundDrawable (Translator.getEditTextDraw (true));
        confirmNumber.setLayoutParams (layoutParams2);
        confirmNumber.setTextColor (Color.parseColor ("#2c2c2c"));
        confirmNumber.setTextSize (TypedValue.COMPLEX_UNIT_SP, 16);
        confirmNumber.setPadding (Translator.dptopx (5), 0, 0, 0);
        confirmNumber.setIncludeFontPadding (false);
        // The last input-type call decides the numeric keyboard type; the LengthFilter caps the
        // entry at 4 characters.
        confirmNumber.setInputType (InputType.TYPE_CLASS_PHONE);
        confirmNumber.setFilters (new InputFilter[]{new InputFilter.LengthFilter (4)});
        confirmNumber.setRawInputType (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        confirmNumber.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Together with the 4-character filter, this enables submit only for a full-length
                // code: 3 characters keep it greyed out, 4 enable it.
                if (confirmNumber.getText ().length () == 4) {
                    confirmSMSButton.setEnabled (true);
                    confirmSMSButton.setTextColor (Color.parseColor ("#363636"));
                } else {
                    confirmSMSButton.setTextColor (Color.parseColor ("#A7A7A7"));
                    confirmSMSButton.setEnabled (false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mainLayout.addView (confirmNumber);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule (RelativeLayout.BELOW, confirmNumberId);
        layoutParams3.setMargins (0, Translator.dptopx (20), 0, 0);


        confirmSMSButton = Translator.createButton (this, "送出", layoutParams3, confirmSMSButtonId, Color.parseColor ("#f7e235"),
                Color.parseColor ("#eebd2c"));
        // The button starts disabled because the field starts empty.
        confirmSMSButton.setTextColor (Color.parseColor ("#A7A7A7"));
        confirmSMSButton.setEnabled (false);
        confirmSMSButton.setOnClickListener (onClickListener);
        mainLayout.addView (confirmSMSButton);

        RelativeLayout.LayoutParams fotterInfoParms = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        fotterInfoParms.addRule (RelativeLayout.CENTER_HORIZONTAL);
        fotterInfoParms.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
        fotterInfoParms.setMargins (Translator.dptopx (60), 0, Translator.dptopx (60), Translator.dptopx (20));
        TextView fotterInfo = new TextView (this);
        fotterInfo.setLayoutParams (fotterInfoParms);
        fotterInfo.setTextColor (Color.parseColor ("#2c2c2c"));
        fotterInfo.setTextSize (TypedValue.COMPLEX_UNIT_SP, 14);
        fotterInfo.setText ("若於30秒內未收到簡訊驗證碼，請返回上一頁重新發送驗證碼");
        rootLayout.addView (fotterInfo);
        setContentView (rootLayout);

    }

    /**
     * Registration errors are logged and swallowed, so the screen still opens when the receiver
     * cannot be added.
     */
    private void addSmsReceiver() {
        try {
            L.d ("addSmsReceiver");
            SMSReceiver.addListener (getApplicationContext (), getMessageResponseListener);
        } catch (Exception e) {
            L.e (e.getMessage (), e);
        }
    }


    private void removeSmsReceiver() {
        try {
            L.d ("removeSmsReceiver");
            SMSReceiver.removeListener (getApplicationContext (), getMessageResponseListener);
        } catch (Exception e) {
            L.e (e.getMessage (), e);
        }
    }

    private SMSReceiver.GetMessageResponseListener getMessageResponseListener = new SMSReceiver.GetMessageResponseListener () {
        @Override
        public void onReceiverMessage(String msisdn, final String message) {
            L.d ("incomming msisdn:" + msisdn);
            // Only messages whose sender contains one of two fixed number substrings are handled;
            // all others are ignored.
            if (msisdn != null && (msisdn.indexOf ("0900000001") >= 0 || msisdn.indexOf ("900000002") >= 0)) {
                Runnable runnable = new Runnable () {
                    @Override
                    public void run() {
                        try {
                            if (message != null && message.length () >= 4) {
                                // the 4-digit code follows the first ": " in the message
                                int index = message.indexOf (": ");
                                // Requires a ": " after position 0 and at least four characters
                                // after it. For "code: 1234", indexOf gives 4, the length 10 meets
                                // 4+4+2, index becomes 6, and substring(6,10) yields "1234".
                                if (index > 0 && message.length () >= index + 4 + 2) {
                                    index = index + 2;
                                    String authCode = message.substring (index, index + 4);
                                    // setText fires the TextWatcher, which enables the button for
                                    // a 4-character code before the click is performed.
                                    confirmNumber.setText (authCode);
                                    // Submits at once; the button is then left pressed and greyed
                                    // out until the request callback re-enables it.
                                    confirmSMSButton.performClick ();
                                    confirmSMSButton.requestFocus ();
                                    confirmSMSButton.setPressed (true);
                                    confirmSMSButton.setEnabled (false);
                                    confirmSMSButton.setTextColor (Color.parseColor ("#A7A7A7"));
                                }
                            }
                        } catch (NullPointerException e) {
                            L.e (e.getMessage (), e);
                        } catch (RuntimeException e) {
                            L.e (e.getMessage (), e);
                        } catch (Exception e) {
                            L.e (e.getMessage (), e);
                        }
                    }
                };
                LoginUtils.runWithHandler (mHandler, runnable);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setRequestedOrientation (LoginUtils.getScreenOrientation (this));
        mHandler = new Handler ();
        // Without a pending request on the active session there is nothing to verify, so the
        // activity closes before building any view.
        if (TWMSession.getActiveSession ().getPendingARequest () == null) {
            this.finish ();
            return;
        }
        Intent i = getIntent ();
        // Reads the phone number and the allowKeyAuthCode flag from the launching intent's extras;
        // the flag defaults to false.
        phoneNumber = i.getExtras ().getString ("phoneNumber");
        allowKeyAuthCode = i.getExtras ().getBoolean ("allowKeyAuthCode", false);
        L.i ("allowKeyAuthCode:" + allowKeyAuthCode);
        // The view is built before the SMS listener is added, because that listener writes into
        // the code field and clicks the button.
        initView ();
        if (LoginUtils.hasPermission (Permission.READ_SMS, this) && LoginUtils.hasPermission (Permission.RECEIVE_SMS, this)) {
            L.d ("has READ_SMS & RECEIVE_SMS permission addSmsReceiver ");
            addSmsReceiver ();
        } else {
            L.d ("has NO READ_SMS & RECEIVE_SMS permission addSmsReceiver ");
        }
    }

    @Override
    public void onDestroy() {
        try {
            // A dialog still showing when the activity is destroyed would leak its window, so it
            // is dismissed here; a failure while dismissing is logged and the reference is still
            // cleared.
            if (progress != null) {
                progress.dismiss ();
                progress = null;
            }
        } catch (Exception e) {
            L.e (e.getMessage (), e);
            progress = null;
        }

        super.onDestroy ();
        // Repeats the permission test from onCreate to decide whether to remove the SMS listener.
        if (LoginUtils.hasPermission (Permission.READ_SMS, this) && LoginUtils.hasPermission (Permission.RECEIVE_SMS, this)) {
            L.d ("has READ_SMS & RECEIVE_SMS permission removeSmsReceiver ");
            removeSmsReceiver ();
        } else {
            L.d ("has NO READ_SMS & RECEIVE_SMS permission removeSmsReceiver ");
        }
        // Cleared only after the listener has been removed.
        mHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause ();
    }

    @Override
    public void onResume() {
        super.onResume ();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState (outState);

    }
}
