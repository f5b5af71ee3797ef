/*
 * Builds a phone-number entry screen entirely in code, sends the entered number to the active
 * session's server, and moves on to SMS verification when the server accepts it. onCreate leaves
 * at once if the session has no pending request; otherwise initView creates every view and
 * listener. The send button posts an ENTRY_PHONE request whose reply arrives in requestCallBack
 * and is handled through mHandler. A RESULT_OK from a child activity marks the flow verified, and
 * onDestroy reports an unverified exit back to the session. The selected countryCode and
 * prefixedPhoneLength are shared between the key listener, the send handler, the callback and
 * onActivityResult.
 */
package com.solnonia.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnonia.login.Request.Callback;
import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.CountryCode;
import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.constant.RequestCode;
import com.solnonia.login.constant.ReturnCode;
import com.solnonia.login.constant.Translator;
import com.solnonia.login.utils.EnumUtils;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EntryPhoneActivity extends Activity{
	
	private TextView linkText;
	private EditText phoneText;
	private Button sendSMSButton;
	private CheckBox agreeBox;
	private ProgressDialog progress;
	/**
	 * Created in onCreate before initView, so it exists when openWebDialog and requestCallBack
	 * hand work to LoginUtils.runWithHandler.
	 */
	private Handler mHandler;
	private WebDialog agreeDialog;
	/**
	 * Stays null until a country is matched from the locale or returned by the picker; the send
	 * handler refuses to send while it is null.
	 */
	private CountryCode countryCode;
	private Button countryCodeButton;
	/**
	 * Set only by a RESULT_OK in onActivityResult; onDestroy reads it to decide whether to report
	 * an unfinished verification to the session.
	 */
	private boolean verified = false;
	
	/**
	 * View ids used by the RelativeLayout BELOW, RIGHT_OF and ALIGN_BASELINE rules; two views
	 * sharing an id in one layout would make those rules attach to the wrong view.
	 */
	private int nameTextId = 1;
	private int entryTextId = 2;
	private int phoneEditId = 3;
	private int contentLayoutId = 4;
	private int agreeTextId = 5;
	private int agreeBoxId = 6;
	private int sendSMSId = 7;
	private int toolBarId = 8;
	private int bonusTextId = 9;
	private int taiwanTextId = 10;
	private int counteryCodeId = 11;
	/**
	 * Length of the country prefix currently written into the phone field; the delete-key guard
	 * uses it as the floor the text may not shrink below.
	 */
	private int prefixedPhoneLength = 0;
	
	private void initView() {
		// This must run before setContentView at the end of this method, because Android rejects
		// window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String userName = getIntent().getStringExtra("userName");
		//scroll view
		ScrollView scrollView = Translator.createScrollView(this);
		//base layout
		RelativeLayout baseLayout = new RelativeLayout(this);
		baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrollView.addView(baseLayout);
		//toolBar layout		
		baseLayout.addView(Translator.createToolBarView(this, "驗證門號", toolBarId));
		//"{name} 您好，"
		LayoutParams nameTextParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameTextParam.addRule(RelativeLayout.ALIGN_LEFT);
		nameTextParam.addRule(RelativeLayout.BELOW, toolBarId);
		int margin = Translator.dptopx(20);
		nameTextParam.setMargins(margin, margin, margin, 0);
		TextView textView = new TextView(this);
		textView.setLayoutParams(nameTextParam);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setId(nameTextId);
		textView.setTextColor(Color.parseColor("#2c2c2c"));
		String _nameStr = userName + " 您好，";
		textView.setText(_nameStr, TextView.BufferType.SPANNABLE);
		// The cast is valid only because the text was set with BufferType.SPANNABLE on the line
		// above.
		Spannable greetingSpannable = (Spannable) textView.getText();
		int _start = 0;
		// The span covers exactly the name part of the greeting: for userName "Ann" it colors
		// characters 0 to 3 and leaves the trailing greeting in the default color.
		int _end = userName.length();
		greetingSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#3578ff")), _start, _end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		baseLayout.addView(textView);
		
		//bonus text "輸入您的門號，系統將以簡訊發送驗證碼，註冊成功，即可獲得紅利。"
		LayoutParams bonusTextParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bonusTextParam.addRule(RelativeLayout.ALIGN_LEFT);
		bonusTextParam.addRule(RelativeLayout.BELOW, nameTextId);
		bonusTextParam.setMargins(margin, 0, margin, 0);
		TextView bonusText = new TextView(this);
		bonusText.setLayoutParams(bonusTextParam);
		bonusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		bonusText.setId(bonusTextId);
		bonusText.setTextColor(Color.parseColor("#2c2c2c"));
		bonusText.setLineSpacing(0f, 1.2f);
		bonusText.setText("輸入您的門號，系統將以簡訊發送驗證碼，註冊成功，即可獲得紅利。", TextView.BufferType.SPANNABLE);
		baseLayout.addView(bonusText);
		
		//content layout
		LayoutParams contentLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayoutParam.addRule(RelativeLayout.BELOW, bonusTextId);
		RelativeLayout contentLayout = new RelativeLayout(this);
		contentLayout.setId(contentLayoutId);
		contentLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentLayoutParam.setMargins(margin, margin, margin, 0);
		contentLayout.setLayoutParams(contentLayoutParam);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setPadding(margin, margin, margin, margin);
		contentLayout.setFocusable(true);
		contentLayout.setFocusableInTouchMode(true);
		contentLayout.setBackgroundDrawable(Translator.getButtonDraw(true, Color.parseColor("#F4F4F4"), Color.parseColor("#F4F4F4")));
		baseLayout.addView(contentLayout);
		//country code button
		LayoutParams countryCodeBtnLayoutParams = new RelativeLayout.LayoutParams(Translator.dptopx(100), Translator.dptopx(55));
		String btnText = "請選擇";
		// The returned index is treated as one-based: a value of 3 selects list element 2, while
		// zero or below leaves countryCode null and the button showing the pick prompt.
		int countryCodeIndex = CountryCode.getCountryIndex(Locale.getDefault().getCountry());
		if (countryCodeIndex > 0) {
            List<CountryCode> countryCodes = CountryCode.getCountryCodes(false);
            countryCode = countryCodes.get(countryCodeIndex-1);
            btnText = countryCode.getName() + "\n" + countryCode.getDialCode();
		}
		countryCodeButton = Translator.createButton(this, btnText, countryCodeBtnLayoutParams, counteryCodeId, Color.parseColor("#f7e235"), Color.parseColor("#eebd2c"));
		countryCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks a second tap from opening another picker while one is open;
				// onActivityResult makes the button clickable again.
				countryCodeButton.setClickable(false);
				Intent intent = new Intent(EntryPhoneActivity.this, CountryCodeActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivityForResult(intent, RequestCode.COUNTRY_CODE.getRequestCode());
			}
		});
		contentLayout.addView(countryCodeButton);
		//phone edit text "請輸入電話號碼"
		LayoutParams phoneEditParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Translator.sptopx(55));
		phoneEditParam.addRule(RelativeLayout.RIGHT_OF, counteryCodeId);
		phoneText = new EditText(this);
		phoneText.setCursorVisible(true);
		phoneText.setId(phoneEditId);
		Translator.setCursorDrawableColor(phoneText, Color.BLACK);
		phoneText.setBackgroundDrawable(Translator.getEditTextDraw(true));
		phoneText.setLayoutParams(phoneEditParam);
		phoneText.setTextColor(Color.parseColor("#363636"));
		phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		phoneText.setHint("請輸入電話號碼");
		phoneText.setHintTextColor(Color.parseColor("#A7A7A7"));
		phoneText.setPadding(Translator.dptopx(5), 0, 0, 0);
		phoneText.setIncludeFontPadding(false);
		phoneText.setInputType(InputType.TYPE_CLASS_PHONE);
		// A length filter is applied only when the country defines a positive limit, so a limit of
		// 0 leaves the field unbounded.
		if (countryCode != null && countryCode.getLimitLength() > 0) {
	    	phoneText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(countryCode.getLimitLength())});
		}
		// Applied after setInputType, this raw type determines the keyboard the field asks for.
		phoneText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// keep the country prefix from being deleted
		phoneText.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Once the text is no longer than the inserted prefix, a delete key resets the
                // field to the prefix and consumes the event. With prefix "09", pressing delete on
                // "09" leaves "09" and puts the cursor after it. With no country selected the
                // floor is 0, so only a delete on an empty field is consumed.
                if (keyCode == KeyEvent.KEYCODE_DEL && phoneText.length() <= prefixedPhoneLength) {
                    if (countryCode != null && !countryCode.getPrefix().isEmpty()) {
                        phoneText.setText(countryCode.getPrefix());
                        phoneText.setSelection(countryCode.getPrefix().length());
                    } 
                    return true;                    
                }
                return false;
            }
        });
		contentLayout.addView(phoneText);
		// The prefix is written and its length recorded only after the key listener exists, so the
		// guard protects it from the first keystroke.
		if (countryCode != null) {
			phoneText.setText(countryCode.getPrefix());
			prefixedPhoneLength = countryCode.getPrefix().length();
		}
		//"★貼心小提醒"
		LayoutParams entryTextParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		entryTextParam.addRule(RelativeLayout.BELOW, phoneEditId);
		int topMargin = Translator.dptopx(20);
		entryTextParam.setMargins(0, topMargin, 0, 0);
		textView = new TextView(this);
		textView.setLayoutParams(entryTextParam);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setId(entryTextId);
		textView.setTextColor(Color.parseColor("#2c2c2c"));
		textView.setText("★貼心小提醒");
		contentLayout.addView(textView);
		//one phone number can only be bound to one member
		LayoutParams taiwanTextParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		taiwanTextParam.addRule(RelativeLayout.BELOW, entryTextId);
		taiwanTextParam.setMargins(0, 0, 0, 0);
		TextView taiwanText = new TextView(this);
		taiwanText.setLayoutParams(taiwanTextParam);
		taiwanText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		taiwanText.setId(taiwanTextId);
		taiwanText.setTextColor(Color.parseColor("#2c2c2c"));
		taiwanText.setLineSpacing(0f, 1.2f);
		String taiwanTextStr = "一門號僅能綁定一次天天賺會員，若您有範例電信網門號建議回上一頁，請以<範例電信網>登入，才能享電信帳單折抵！";
		taiwanText.setText(taiwanTextStr, TextView.BufferType.SPANNABLE);
		Spannable taiwanSpannable = (Spannable)taiwanText.getText();
		int _start1 = 0;
		int _end1 = 32;
		taiwanSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#2c2c2c")), _start1, _end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentLayout.addView(taiwanText);
		//agreeBox "我同意本服務"
		LayoutParams _agreeBoxParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		_agreeBoxParam.addRule(RelativeLayout.BELOW, taiwanTextId);
		agreeBox = new CheckBox(this);
		agreeBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		agreeBox.setTextColor(Color.parseColor("#2c2c2c"));
		agreeBox.setText("我同意本服務");
		agreeBox.setChecked(true);
		agreeBox.setId(agreeBoxId);
		agreeBox.setLayoutParams(_agreeBoxParam);
		// Keeps the send button in step with the checkbox; the box starts checked, which matches
		// the enabled button created below.
		agreeBox.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                CheckBox _agreeBox = (CheckBox) v;
                if (_agreeBox.isChecked()) {
                    sendSMSButton.setEnabled(true);
                    sendSMSButton.setTextColor(Color.parseColor("#363636"));
                } else {
                    sendSMSButton.setEnabled(false);
                    sendSMSButton.setTextColor(Color.parseColor("#A7A7A7"));
                }
            }
        });
		contentLayout.addView(agreeBox);
		//"使用條款與隱私政策"
		LayoutParams _linkParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		_linkParam.addRule(RelativeLayout.RIGHT_OF, agreeBoxId);
		_linkParam.addRule(RelativeLayout.ALIGN_BASELINE, agreeBoxId);
		_linkParam.setMargins(Translator.dptopx(1), 0, 0, 0);
		linkText = new TextView(this);
		linkText.setLayoutParams(_linkParam);
		linkText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		linkText.setId(agreeTextId);
		linkText.setTextColor(Color.parseColor("#3578ff"));
		linkText.setText(Html.fromHtml("<u>使用條款與隱私政策</u>"));
		linkText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                openWebDialog();
            }
        });
		contentLayout.addView(linkText);
		
		LayoutParams sendSMSParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		sendSMSParam.addRule(RelativeLayout.BELOW, agreeBoxId);
		int _margin = Translator.dptopx(20);
		sendSMSParam.setMargins(0, _margin, 0, 0);
		sendSMSButton = Translator.createButton(this, "送出", sendSMSParam, sendSMSId, Color.parseColor("#f7e235"), Color.parseColor("#eebd2c"));
		sendSMSButton.setEnabled(true);
		sendSMSButton.setTextColor(Color.parseColor("#363636"));
		sendSMSButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (countryCode == null) {
				    LoginUtils.showAlert(EntryPhoneActivity.this, "輸入錯誤", ErrMsg.CHECK_COUNTRY_CODE);
				    return;				    
				}
				String phoneNumberStr = phoneText.getText().toString();
				// The field text already contains the prefix, so both checks count it. With limit
				// 10, "0912345678" (10 characters) passes and "09123" fails. When the limit is 0,
				// only the greater-than-5 check applies.
				if (phoneNumberStr.length() > 5 && phoneNumberStr.length() >= countryCode.getLimitLength()) {
	                // An existing dialog is reused; requestCallBack dismisses it and sets it back
	                // to null.
	                if (progress == null) {
	                        progress = ProgressDialog.show(EntryPhoneActivity.this, "", "Wait", true);
	                }
	                // Disabled until requestCallBack runs, which stops a second request while one
	                // is in flight.
	                sendSMSButton.setEnabled(false);
	                TWMSession session = TWMSession.getActiveSession();
					Request request = Request.newPostRequest(session, session.getServerUrl(), RequestBehavior.ENTRY_PHONE, requestCallBack);
					Bundle bundle = new Bundle();
					// The dial code is prepended and any "+886" is then removed. For example,
					// "+886" plus "0912345678" becomes "0912345678", while "+1" plus "5551234"
					// stays "+15551234". requestCallBack rebuilds the number the same way.
					String phoneNumber = countryCode.getDialCode() + phoneNumberStr;
					phoneNumber = phoneNumber.replace("+886", "");
					bundle.putString("phoneNumber", phoneNumber);
					request.setParameters(bundle);
					request.startRequest();
				} else {
					LoginUtils.showAlert(EntryPhoneActivity.this, "輸入錯誤", ErrMsg.ENTRY_CORRECT_NUMBER);
				}
			}
		});
		contentLayout.addView(sendSMSButton);
		
		setContentView(scrollView);
	}
	
	/**
	 * open the terms of use web dialog
	 */
	private void openWebDialog() {
		// The dialog is built inside a Runnable handed to LoginUtils.runWithHandler along with
		// mHandler, not built directly in the click listener.
		Runnable task = new Runnable() {
			public void run() {
				// Any failure while building or showing the dialog is only logged, so the tap then
				// has no visible effect.
				try {
					agreeDialog = new WebDialog(EntryPhoneActivity.this, TWMSession.getActiveSession().getServerUrl(), "info/service", 
							null, TWMSession.getActiveSession().isStaging(), android.R.style.Theme_Translucent_NoTitleBar, null);
					agreeDialog.setAllowBack(true);
					agreeDialog.show();
				} catch (NullPointerException nex) {
					L.e(nex.getMessage(), nex);
				} catch (RuntimeException rex) {
					L.e(rex.getMessage(), rex);
				} catch (Exception ex) {
					L.e(ex.getMessage(), ex);
				}
			}
		};
		LoginUtils.runWithHandler(mHandler, task);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The branch is chosen by resultCode alone and requestCode is never read. Any child
			// returning RESULT_OK counts as a successful verification, and this activity finishes
			// before the session's first-login hook runs.
			if (resultCode == RESULT_OK) {
				verified = true;
				L.d("Login verify success!!!");
				setResult(RESULT_OK);
				finish();
				TWMSession.getActiveSession().runFirstLoginSuccess();
			} else if (resultCode == RequestCode.COUNTRY_CODE.getRequestCode()) {
			    L.d("back from activity!!!");
                Bundle extrasBundle = data.getExtras();
                countryCode = (CountryCode)extrasBundle.getSerializable("countryCode");
                countryCodeButton.setText(countryCode.getName() + "\n" + countryCode.getDialCode());
                // Choosing a country replaces whatever was typed with the new prefix and places
                // the cursor after it. The length filter is then set again, and an empty filter
                // array removes any earlier limit when the new country has none.
                phoneText.setText(countryCode.getPrefix());
                prefixedPhoneLength = countryCode.getPrefix().length();
                phoneText.setSelection(prefixedPhoneLength);
                if (countryCode != null && countryCode.getLimitLength() > 0) {
                    phoneText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(countryCode.getLimitLength())});
                } else {
                	  phoneText.setFilters(new InputFilter[0]);
                }
            } else {
				// Any other result, for example a cancelled child, resets the field to the prefix,
				// or clears it when there is no prefix.
				L.d("Login verify Cancel!!!");
				if (countryCode != null && !countryCode.getPrefix().isEmpty()) {
				    phoneText.setText(countryCode.getPrefix());
				} else {
				    phoneText.setText("");
				}
			}
			// Reached after every branch that completes without an exception, undoing the click
			// guard set in the country button listener.
			countryCodeButton.setClickable(true);
		} catch (NullPointerException nex) {
			L.e(nex.getMessage(), nex);
		} catch (Exception ex) {
			L.e(ex.getMessage(), ex);
		}
	}

	@Override
	public void onDestroy() {
		try {
			// The dialog is dismissed before the activity goes away. If dismissing fails, the
			// reference is still dropped.
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
		} catch (Exception ex) {
			L.e(ex.getMessage(), ex);
            progress = null;
		}
		super.onDestroy();
		// Leaving without verification still reports to the session: the pending request's verify
		// type is set to NONE, and the LOGIN request code is forwarded with RESULT_OK.
		if (!verified) {
			if (TWMSession.getActiveSession().getPendingARequest() != null) {
				TWMSession.getActiveSession().getPendingARequest().setVerifyType(IdentityType.NONE);
			}        	
			TWMSession.getActiveSession().onActivityResult(this, RequestCode.LOGIN.getRequestCode(), RESULT_OK, null);
		}
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation comes from LoginUtils and is set before any view is built.
		setRequestedOrientation(LoginUtils.getScreenOrientation(this));
		mHandler = new Handler();
		// Without a pending request, the activity finishes before initView, so no views or
		// listeners exist. Because finish still leads to onDestroy with verified false, the
		// session is notified through the path there.
		if (TWMSession.getActiveSession().getPendingARequest() == null) {
			finish();
			return;
		}
		initView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Passed to every ENTRY_PHONE request made by the send button. All reply handling runs inside
	 * a Runnable handed to LoginUtils.runWithHandler.
	 */
	Callback requestCallBack = new Callback() {
		@Override
		public void onCompleted(final Response response, final Behavior behavior) {
			Runnable task = new Runnable() {
				public void run() {
					try {
						// The progress dialog and send button are reset first, so every outcome
						// below, including errors, leaves the screen usable again.
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						sendSMSButton.setEnabled(true);
						sendSMSButton.setTextColor(Color.parseColor("#363636"));
						if (response.getError() != null){
							LoginUtils.showAlert(EntryPhoneActivity.this, "Connection Error", response.getError().getMessage());
							return;
						}
						RequestBehavior requestBehavior = (RequestBehavior)behavior;
						// The raw reply is parsed with a tokener, and anything that is not a JSON
						// object is reported as a failure. The object is then parsed again from
						// its string form.
						JSONTokener jsonParser = new JSONTokener(response.getRawResponse());
						Object jsonValue = jsonParser.nextValue();
						boolean allowKeyAuthCode = false;
						if (jsonValue instanceof JSONObject) {
							JSONObject jsonObject = new JSONObject(jsonValue.toString());
							ReturnCode returnCode = EnumUtils.getEnumByValue(ReturnCode.class, jsonObject.getString("returnCode"));
                            // A missing or JSON-null "allowKeyAuthCode" is read as false. Any
                            // returnCode other than OK shows the server's "returnDesc" and stops
                            // here.
                            if (returnCode == ReturnCode.OK) {
                                if (jsonObject.isNull("allowKeyAuthCode")) {
                                	allowKeyAuthCode = false;
                                } else {
                                	allowKeyAuthCode = jsonObject.getBoolean("allowKeyAuthCode");                        	
                                }
                            } else {
                                String returnDesc = jsonObject.getString("returnDesc");
                                LoginUtils.showAlert(EntryPhoneActivity.this, "簡訊錯誤", returnDesc);
                                return;
                            }
						} else {
							LoginUtils.showAlert(EntryPhoneActivity.this, "Connection Error", ErrMsg.RETURN_INFO_FAIL);
							return;
						}
						// ENTRY_PHONE is the only behavior that leads on to SMS verification; any
						// other behavior is reported as a failure.
						switch (requestBehavior) {
						case ENTRY_PHONE:
							Intent intent = new Intent(EntryPhoneActivity.this, VerifySmsActivity.class);
							Bundle bundle = new Bundle();
							//去除 +886
							String phoneNumber = countryCode.getDialCode() + phoneText.getText().toString();
							phoneNumber = phoneNumber.replace("+886", "");
							bundle.putString("phoneNumber", phoneNumber);
			              bundle.putBoolean("allowKeyAuthCode", allowKeyAuthCode);
							intent.putExtras(bundle);
							// VerifySmsActivity's result comes back to onActivityResult, where
							// RESULT_OK completes the login.
							startActivityForResult(intent, RequestCode.VERIFY_SMS.getRequestCode());
							break;
						default:
							LoginUtils.showAlert(EntryPhoneActivity.this, "Connection Error", ErrMsg.RETURN_INFO_FAIL);
							break;
						}
					} catch (JSONException jsonEx) {
						L.e(jsonEx.getMessage(), jsonEx);
						LoginUtils.showAlert(EntryPhoneActivity.this, "格式錯誤", jsonEx.getMessage());
					} catch (NullPointerException nex) {
						L.e(nex.getMessage(), nex);
						LoginUtils.showAlert(EntryPhoneActivity.this, "Exception", nex.getMessage());
					}  catch (RuntimeException rex) {
						L.e(rex.getMessage(), rex);
						LoginUtils.showAlert(EntryPhoneActivity.this, "Exception", rex.getMessage());
					} catch (Exception ex) {
						L.e(ex.getMessage(), ex);
						LoginUtils.showAlert(EntryPhoneActivity.this, "Exception", ex.getMessage());
					}
				}
			};
			//handle the runnable with handler
			LoginUtils.runWithHandler(mHandler, task);	
		}
	};
	
}
