/*
 * Hosts the native game engine as its Android activity and serves as the Java side of its bridge.
 * A static initializer probes for and loads the native library, and onCreate publishes this
 * instance through the static mContext and ins fields, which most static methods called from
 * native code then dereference. onCreate also sets up audio parameters, location, contacts,
 * invitation, purchase, analytics, push and sign-in, and turns the launch URI into calls to native
 * setters. onNewIntent repeats the URI handling on the main looper. The lifecycle callbacks start
 * and stop receivers, location and sign-in, and permission results are routed back by request
 * codes 0 to 4.
 */
package jp.co.oblato.monsterstrike;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.common.i_2;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mobileapptracker.gaidwrapper.GAIDFetcher;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import jp.co.oblato.monsterstrike.ad.AdHelper;
import jp.co.oblato.monsterstrike.ad.AppsFlyerHelper;
import jp.co.oblato.monsterstrike.ad.EnvProvider;
import jp.co.oblato.monsterstrike.ad.FirebaseAnalyticsHelper;
import jp.co.oblato.monsterstrike.contacts.ContactsDispatcher;
import jp.co.oblato.monsterstrike.contacts.ContactsHelper;
import jp.co.oblato.monsterstrike.googleplay.SafetyNetManager;
import jp.co.oblato.monsterstrike.invitation.InvitationDispatcher;
import jp.co.oblato.monsterstrike.invitation.MailInvitationHelper;
import jp.co.oblato.monsterstrike.location.FusedLocationHelper;
import jp.co.oblato.monsterstrike.location.LegacyLocationHelper;
import jp.co.oblato.monsterstrike.location.LocationDispatcher;
import jp.co.oblato.monsterstrike.location.LocationHelperBase;
import jp.co.oblato.monsterstrike.location.MonSpotSensorHelper;
import jp.co.oblato.monsterstrike.xflag.xflagBackup;
import jp.tjkapp.adfurikun.moviereward.cocos2dx.AdfurikunRewardActivityBridge;

import org.cocos2dx.lib.Cocos2dxActivity;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

import app.system.SystemHelper;
import backcallback.BackCallbackRegistrar;

/**
 * Permission-annotated methods below are driven through MonsterStrikePermissionsDispatcher and
 * onRequestPermissionsResult. The LocationListener callbacks here only log and do nothing else.
 */
@RuntimePermissions
public class MonsterStrike extends Cocos2dxActivity implements LocationListener {

    private static final String         Override = null;

	/**
	 * Assigned first in onCreate, before super.onCreate. Static helpers cast it to Activity or
	 * MonsterStrike, so they fail with a NullPointerException if they run before any instance has
	 * been created.
	 */
	static Context mContext; // this context is public and using another class
	// Property for Application
	public static MonsterStrike		ins;
	/**
	 * Chosen in onCreate as either the fused or the legacy implementation. locationDispatcher and
	 * fetchLocation read and write its state, checkState and location fields.
	 */
	private LocationHelperBase		locationHelper;
	/**
	 * Created in onCreate with checkState OFF. contactsDispatcher and fetchContacts then switch it
	 * between OFF, CHEKING and ON.
	 */
	private ContactsHelper			contactsHelper;
	/**
	 * Its only use in this activity is a null check in onDestroy before a trace call.
	 */
	private AdHelper				adHelper;
	/**
	 * Built and wired to invitationDispatcher in onCreate. onActivityResult forwards results to
	 * it, and onDestroy destroys it unless the exit was forced.
	 */
	private MailInvitationHelper	mailInvitationHelper;
	private FirebaseAnalytics		mFirebaseAnalytics;

	/**
	 * Written once by the static initializer. onCreate and onDestroy check it before calling into
	 * native code or native-backed helpers.
	 */
	private static boolean isLibLoad = false;	// judg load library
	/**
	 * Used as an index into the message table in resultCheckLoadLibrary: 0 means the check passed,
	 * 1 the library file was not found, 2 opening failed, 3 reading failed, and 4 the header did
	 * not match.
	 */
	private static int startErrState = 0;	// error result
	/**
	 * Path of the library file that checkLoadLibrary found. It stays empty when no file was found.
	 */
	private static String startLibPath = "";
	/**
	 * Size in bytes of the library file that was found. It stays -1 when no file was found.
	 */
	private static long startLibSize = -1;

	private static long		totalUseMemorySizeMax = 0;		// getTotalMemorySize max size(unit: MB)
	private static long		currentJavaMemorySize = 0;		// JavaHeap current size(unit: byte)
	private static long		currentNativeHeapAllocatedSize = 0;	// NativeHeap current size(unit: byte)
	private static long		javaMemorySizeMax = 0;			// JavaHeap max size(unit: byte)
	private static long		nativeHeapAllocatedSizeMax = 0;	// NativeHeap max size(unit: byte)

    /**
     * Id of the notification channel that onCreate creates on API 26 and above.
     */
    public static String FireBase_ChannelId = "MonsterStrike";

	/**
	 * Read in onDestroy: when true, an alarm is scheduled to relaunch the activity about two
	 * seconds later.
	 */
	public boolean restartFlag = false;
	/**
	 * Read in onDestroy: when true, invitation cleanup is skipped and the process is killed after
	 * teardown.
	 */
	public boolean forceExitFlag = false;
	// Entering device settings screen
	public boolean isEditingLocationConfig = false;
	/**
	 * Set when the exact-alarm settings screen is opened from the dialog. onResume clears it and
	 * notifies native code if access is now granted.
	 */
	public boolean isEditingScheduleAlarmConfig = false;
	/**
	 * Set when the notification permission is denied or blocked. After that,
	 * requestScheduleAlarmPermission returns early unless the call comes from a native event.
	 */
	public boolean isSkipRequestScheduleAlarmPermission = false;

	// Application activation state.
	public static boolean _isActive = false;

	//Flag whether using low latencypath
	private static boolean isAudioLowLatency;
	//Sample rate for the audio path
	private static int outputSampleRate;

	/**
	 * Filled in onCreate from the AudioManager frames-per-buffer property, falling back to 256
	 * when the property is absent.
	 */
	private static int outputFramesPerBuffer;

	//Store payment types
	public static int IAB_NONE = -1;//invalid
	/**
	 * These constants are the values getIabId returns. Both "playstore" and "gpgpc" map to
	 * IAB_PLAYSTORE.
	 */
	public static int IAB_PLAYSTORE = 0; //playstore
	public static int IAB_AU = 1;//au
	public static int IAB_SOFTBANK = 2;//softbank
	public static int IAB_AMAZON = 3;//amazon
	public static int IAB_THIRDPAYMENT = 4;//third payment
	/**
	 * Set to true when the API 30+ branch of applyShortAspectScreenAdjustment hides bars, and
	 * cleared by restoreStatusBarHiddenForShortAspect.
	 */
	private boolean isActiveImmersiveMode = false;
	private boolean isListenWindowController = false;
	/**
	 * True after applyShortAspectScreenAdjustment has hidden the status bar.
	 * restoreStatusBarHiddenForShortAspect acts only while it is true.
	 */
	private boolean isStatusBarHiddenForShortAspect = false;
	/**
	 * Three states: null means not yet set and counts as tall in isStatusBarShownOverGame. The
	 * field is volatile because setTallLayout can write it from a thread other than the UI thread.
	 */
	private static volatile Boolean sTallLayout = null;
	/**
	 * Snapshot of the last configuration seen. onConfigurationChanged diffs against it so it
	 * reacts only to layout, size or density changes.
	 */
	private Configuration mLastConfiguration = null;

	//Keep screen
	private static boolean isSetKeepScreen = false;

	// Application context
	private static Application		mMonsterStrikeApplication = null;

	/**
	 * Clone of the last intent delivered to onNewIntent. The runnable posted there reads it back
	 * through getInvitateIntent.
	 */
	private static Intent invitate_intent = null;

	// Deep Link Result
	public static String foregroundDeepLinkParam = null;
	/**
	 * -1 means no pending notification id. tryDeepLinkAction resets both foreground deeplink
	 * fields after each attempt.
	 */
	public static int foregroundDeepLinkNotificationId = -1;

	//GoogleAnalytics
	public static int	GENERAL_TRACKER	= 0;

	private static final String PROPERTY_ID  			= "UA-00000000-0";
	/**
	 * Screen name set on the app tracker before a campaign screen-view hit is sent.
	 */
	private static final String ANARYTICS_SCREEN_NAME	= "START";

	/**
	 * Keys for mTrackers. getTracker picks the property id or an XML tracker configuration
	 * according to the value.
	 */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}
	/**
	 * Lazily filled cache of trackers, accessed only from the synchronized getTracker.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<MonsterStrike.TrackerName, Tracker>();

	/**
	 * Last list passed to setSystemGestureExclusionRects. refreshExclusionReacts compares against
	 * it to skip repeated updates.
	 */
	List<Rect> exclusionRects = null;

	// Setup Java Static Method for using from native code
	static {
		// Runs before loadLibrary so that the path, size and error state are already recorded if
		// loading fails. onCreate shows them on its error screen.
		checkLoadLibrary();
		try {
			// A link failure is swallowed and only clears isLibLoad. The failure then surfaces as
			// an UnsatisfiedLinkError from super.onCreate, which onCreate handles.
			System.loadLibrary("monsterstrike");
			isLibLoad = true;
		} catch (UnsatisfiedLinkError e) {
			isLibLoad = false; 
		}
	}	

	/**
	 * Returns null until onNewIntent has received an intent.
	 */
	public static Intent getInvitateIntent(){
		return invitate_intent;
	}

	// Uri data process

	private static void checkDeepLinkParams(Uri uri) {
		// Only the host "deeplink" is handled here. Callers check the scheme before passing the
		// URI in.
		if(uri != null && uri.getHost().equals("deeplink")) {

			try {
				String type = uri.getQueryParameter("type");
				// The id defaults to 1 when notice_id is absent. For example,
				// "?type=box&notice_id=7" gives setDeepLinkParams("box", 7), while a non-numeric
				// notice_id throws inside the try and nothing is set.
				int id = 1;
				if (uri.getQueryParameter("notice_id") != null) {
					id = Integer.parseInt(uri.getQueryParameter("notice_id"));
				}

				LogUtil.d("deeplink", "type: " + type);
				LogUtil.d("deeplink", "notice_id: " + id);

				setDeepLinkParams(type, id);
			} catch(Exception e) {
				LogUtil.d("deeplink", "parameter parsing failed.");
			}
		}
	}
	/**
	 * String-only variant for the deeplink_type intent extra: a null or empty type is ignored, and
	 * the id is fixed at 1.
	 */
	private static void checkDeepLinkParams(String type) {
		if(type != null && !type.isEmpty()) {
			try {
				int id = 1;

				LogUtil.d("deeplink", "type: " + type);
				LogUtil.d("deeplink", "notice_id: " + id);

				setDeepLinkParams(type, id);
			} catch(Exception e) {
				LogUtil.d("deeplink", "parameter parsing failed.");
			}
		}
	}

	/**
	 * Setting forceExitFlag makes onDestroy skip invitation cleanup and kill the process, so
	 * pending work is not waited for. Throws if ins is null.
	 */
	public static void finishGameImmediately() {
		LogUtil.d("ms", "finishGameImmediately");
		//Finish right now regardless of the time consumed tasks
		MonsterStrike activity = ins;
		activity.forceExitFlag = true;
		activity.finish();
	}

	/**
	 * Sets both flags, so onDestroy schedules the relaunch alarm and then kills the process.
	 */
	public static void restrtGameImmediately() {
		LogUtil.d("ms", "restrtGameImmediately");
		//Finish right now regardless of the time consumed tasks
		MonsterStrike activity = ins;
		activity.restartFlag = true;
		activity.forceExitFlag = true;
		activity.finish();
	}

	/**
	 * Acts only on Play store builds, and calls setup only when InAppPurchase reports that its
	 * service is not connected.
	 */
	public static void checkIabService() 
	{		
		if( getIabId() == IAB_PLAYSTORE)
		{
			//Already connected to playstore
			if( InAppPurchase.isIabService())
			{
				
			}
			else
			{
				//Playstore is not connected
				InAppPurchase.setup(ins,ins.getApplicationContext());
			}
		}
	}

	/**
	 * Stores other than the Play store report true without any check.
	 */
	public static boolean isIabService()
	{
		boolean ret = true;
		
		if( getIabId() == IAB_PLAYSTORE)
		{
			ret = InAppPurchase.isIabService();
		}

		return ret;
	}

	/**
	 * Only the Play store billing connection is disposed here, although onDestroy disposes
	 * InAppPurchase unconditionally.
	 */
	public static void disposeIabService() 
	{		
		if( getIabId() == IAB_PLAYSTORE)
		{
			InAppPurchase.dispose();
		}
	}
	
	/**
	 * Returns false without any UI on devices matched by isFireOS and in the CN region. Otherwise
	 * a recoverable error shows the Play services dialog with request code 9000 and an
	 * unrecoverable one finishes the activity. onCreate registers the push token only when this
	 * returns true.
	 */
	private boolean checkPlayServices() 
	{
		// AMazon fire os is not support Google ServiceCheck
		if( true == isFireOS() )
		{
			return false;
		}

		// CN区では処理しない
		if (MonsterStrike.isCNRegion()) {
			return false;
		}

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * dispatchLocalHits flushes queued hits first. The campaign hit is then built from the URL's
	 * query parameters and attached to a screen view named START.
	 */
	public static void GACampaignTrack( String invite_url ){
		if( mContext != null ){

			// set dispatch hit immediate
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext.getApplicationContext());
			analytics.dispatchLocalHits();

			Tracker gat = ((MonsterStrike)mContext).getTracker( TrackerName.APP_TRACKER );
			gat.setScreenName( ANARYTICS_SCREEN_NAME );
			
			LogUtil.d("campaign",invite_url);
			gat.send( new HitBuilders.ScreenViewBuilder()
				.setCampaignParamsFromUrl(invite_url)
				.build());
		}
	}

	/**
	 * Sends a fixed UX/StartGame event through the app tracker. Nothing is sent before onCreate.
	 */
	public static void GADailyTrack(){
		if( mContext != null ){
			Tracker gat = ((MonsterStrike)mContext).getTracker( TrackerName.APP_TRACKER );
			gat.send( new HitBuilders.EventBuilder()
				.setCategory( "UX" )
				.setAction( "StartGame" )
				.build() );
		}
	}

	/**
	 * A price that does not parse drops the event silently. For example, "120" becomes 120.0 in
	 * custom metric 1, while "abc" returns before anything is sent.
	 */
	public static void GAPaymentTrack(String price)
	{
		float price_f;
		try {
				price_f = Float.parseFloat( price );
			} catch( Exception e ) {
				return;
		}
		

		if( mContext != null ){
			Tracker gat = ((MonsterStrike)mContext).getTracker( TrackerName.APP_TRACKER );
			gat.send( new HitBuilders.EventBuilder()
				.setCategory( "UX" )
				.setAction( "Pay" )
				.setCustomMetric( 1, price_f )
				.build() );
		}
	}

	/**
	 * Creates each tracker once: APP_TRACKER uses the property id from native code, and the others
	 * use XML configurations. The native id lookup and enableAdvertisingIdCollection(true) both
	 * run on every call, including for trackers that are already cached.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		String propertyId = getGAPropeartyID();
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(propertyId)
					: (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
					: analytics.newTracker(R.xml.ecommerce_tracker);
			mTrackers.put(trackerId, t);
		}
		Tracker tracker = mTrackers.get(trackerId);
		tracker.enableAdvertisingIdCollection(true);
		return tracker;
	}

	// 
	// ＜-------	For In-App Purchase
	// 
	
	// GET PLAY STORE StoreID
	public static int getIabId() 
	{
		// Looks up the "store_platform" string resource by name at runtime so that the same code
		// works for each store build. Any value not listed maps to IAB_NONE.
		if( mContext == null )
			return IAB_NONE;

		int resId = mContext.getResources().getIdentifier( "store_platform", "string", mContext.getPackageName() );
		String str = mContext.getResources().getString( resId );
		if( str == null ) 
			return IAB_NONE;
		if( str.equals("playstore"))
			return IAB_PLAYSTORE;
		if( str.equals("au"))
			return IAB_AU;
		if( str.equals("softbank"))
			return IAB_SOFTBANK;
		if( str.equals("amazon"))
			return IAB_AMAZON;
		if( str.equals("gpgpc"))
			return IAB_PLAYSTORE;
		if( str.equals("thirdpayment"))
			return IAB_THIRDPAYMENT;
		return IAB_NONE;
	}

	// 
	// ＜-------	For Cocos2dx javascript call in native
	// 

	public static String  func1(String in_param1, int in_param2, boolean in_param3)
	{
		// Prints its arguments and returns a fixed string whatever the input is.
		System.out.println("java func1 call " +
								" string=" + in_param1 +
								"int=" + in_param2 +
								"bool=" + in_param3 );

		return("java FUNC1 CALL!!");
	}

	/**
	 * Builds a dialog directly, so it must run on the UI thread. urlDecode and execWebBrowser wrap
	 * their calls in runOnUiThread for this reason.
	 */
	public static void showAlertMessage(String titleText, String msgText)
	{
		showAlert(titleText,msgText);
	}

	/**
	 * Public entry used by onNewIntent to deliver a pending foreground deeplink to native code.
	 */
	static public void runPendingDeepLinkAction() {
		tryDeepLinkAction();
	}

	/**
	 * Forwards the pending type and id to native receiveClickAction, then clears both fields even
	 * if the call throws, so each pending action is attempted once.
	 */
	static private void tryDeepLinkAction() {
		if(foregroundDeepLinkParam != null) {
			try {
				LogUtil.d("deeplink", "type: " + foregroundDeepLinkParam);
				LogUtil.d("deeplink", "notice_id: " + foregroundDeepLinkNotificationId);
				MonsterStrike.receiveClickAction(foregroundDeepLinkParam, foregroundDeepLinkNotificationId);
			} catch(Exception e) {
				LogUtil.d("deeplink", "parameter parsing failed.");
			}
		}
		foregroundDeepLinkParam = null;
		foregroundDeepLinkNotificationId = -1;
	}

	public static void handleDeepLink(Uri uri) {
		checkDeepLinkParams(uri);
	}

	public static void handleDeepLinkString(String type) {
		checkDeepLinkParams(type);
	}

	public static void postMessageToWhatsApp(@NonNull String message) {
		Cocos2dxInvitation.postMessageToWhatsApp(message);
	}

	// Post message to LINE
	public static void postMessageToLINE(@NonNull String message) {
		Cocos2dxInvitation.postMessageToLINE(message);
	}

	public static void requestLINE_Message(String message)
	{
		LogUtil.d("debug","requestLINE_Message in"+message);
		Cocos2dxInvitation.RequestLINE_Message(message);
	}

	/**
	 * Tries the first URI only if some activity resolves it. Otherwise the second URI is started
	 * and any failure, such as no matching activity, is ignored.
	 */
	public static void RequestStartStadium(String iosScheme, String androidScheme) {
		Uri uri = Uri.parse(iosScheme); 
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if( Cocos2dxInvitation.isIntentAvailable(mContext,intent) ){
			mContext.startActivity( intent );
		}
		else
		{
			uri = Uri.parse(androidScheme);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			try{
				mContext.startActivity( intent );
			}
			catch(Exception e){
			}
		}
	}

	public static void requestStartStadium(String iosScheme, String androidScheme) {
		LogUtil.d("debug","requestStartStadium in"+iosScheme+androidScheme);
		RequestStartStadium(iosScheme, androidScheme);
	}

	/**
	 * Starts the view intent only if it resolves to an activity. Otherwise the call does nothing.
	 */
	public static void OpenTwitter(String Url) {
		Uri uri = Uri.parse(Url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if ( Cocos2dxInvitation.isIntentAvailable(mContext, intent) ) {
			mContext.startActivity(intent);
		}
	}

	/**
	 * Checks for one package name through isInstallPackageName.
	 */
	public static boolean canOpenTwitter() {
		return isInstallPackageName(new String[]{"com.twitter.android"});
	}

	// Switches the enabled launcher alias to the one whose name contains the given id
	public static void changeLauncher(int iconId) {
		try {
			String[] aliases = {"jp.co.oblato.monsterstrike.SplashActivity10140001",
					"jp.co.oblato.monsterstrike.SplashActivity10140002",
					"jp.co.oblato.monsterstrike.SplashActivity10140003",
					"jp.co.oblato.monsterstrike.SplashActivity10140004",
					"jp.co.oblato.monsterstrike.SplashActivity10140005"};
			// Falls back to the first alias when no alias name contains the id. The last matching
			// alias wins: id 3 matches only the third alias, while id 1 matches all five, so the
			// fifth is chosen.
			String target = aliases[0];
			for (int n = 0; n < 5; n++) {
				String alias = aliases[n];
				if (alias.contains(Integer.toString(iconId))) {
					target = alias;
				}
			}
			PackageManager packageManager = mContext.getPackageManager();
			String packageName = mContext.getApplicationContext().getPackageName();
			// Enables the target alias and disables every other alias whose state is default or
			// enabled. Aliases that are already disabled are left untouched. DONT_KILL_APP keeps
			// the running process alive across the change.
			for (int n = 0; n < 5; n++) {
				String alias = aliases[n];
				int componentEnabledSetting = packageManager.getComponentEnabledSetting(new ComponentName(packageName, alias));
				LogUtil.d("changeLauncher", alias + " logoStatus:" + componentEnabledSetting);
				if (target == alias) {
					packageManager.setComponentEnabledSetting(new ComponentName(packageName, target),
							PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				} else if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
						|| componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
					packageManager.setComponentEnabledSetting(new ComponentName(packageName, alias),
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				}
			}
			ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
				ActivityInfo activityInfo = info.activityInfo;
			}
		} catch (Exception e) {
			LogUtil.d("changeLauncher", "changeLauncher ERROR!!" + e.getMessage());
		}
	}

	// Net connect Type
	public static int getNetworkStatus() 
	{
		// Return codes: 0 means no connected network, 1 Wi-Fi, 2 any mobile subtype, and 3 any
		// other connected type.
		int ret = 0;	// NO_CONNECTION
		ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(  Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = manager.getActiveNetworkInfo();

		if( info != null && info.isConnected() ) 
		{
			switch(info.getType()){
			case ConnectivityManager.TYPE_WIFI:
				ret = 1;
				break;
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
				ret = 2;
				break;
			default:
				ret = 3;
				break;
			}
		}

		return ret;
	} 

	// copy to clipboard
	private static String clipboardText = null;

	public static void copyToClipboardTEXT(final String s)
    {
		clipboardText = s;
		// Posted to the main looper so the clipboard is written from the UI thread whichever
		// thread the native caller uses.
		Handler mainHandler = new Handler(ins.getMainLooper());
		mainHandler.post(new Runnable() {
			public void run() {
				try {
					if(clipboardText != null) {
						ClipboardManager clipboard = (ClipboardManager) ins.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clipboard != null) {
							clipboard.setText( clipboardText );
						}
					}
				} catch(Exception e) {
					LogUtil.d("copyToClipboardTEXT", "copyToClipboardTEXT:error:" + clipboardText);
				}
			}
		});

	}

	//use UTF、URL encode and decode functions
	public static String urlDecode(String srcText) 
	{
		// Malformed input such as "%zz" makes URLDecoder throw. In that case an alert is shown on
		// the UI thread and "" is returned instead of throwing to native code.
		LogUtil.d("urlDecode","source string: "+srcText);
		String decodedString;
		try
		{
			decodedString=URLDecoder.decode(srcText, "UTF-8");
		}
		catch(Exception e){

			LogUtil.d("urlDecode","decode error");
			((Activity)mContext).runOnUiThread(new Runnable() {
		        @Override
				public void run()
		        {
		        	showAlertMessage(ins.getText(R.string.NoWebOperation_title).toString(), ins.getText(R.string.NoWebOperation_body).toString());
		        }
			});
			decodedString ="";
		}
		return decodedString;
	}  
	
	/**
	 * Form encoding with UTF-8, so a space becomes "+" and "&" becomes "%26".
	 */
	public static String urlEncode(String srcText) throws UnsupportedEncodingException 
	{ 
		return URLEncoder.encode(srcText, "UTF-8"); 
       
	}

	public static int getOSVersion(){
		return Build.VERSION.SDK_INT;
	}
	
	public static final String getModelName(){
		return Build.MODEL;
	}
	
	/**
	 * Returns a fraction from 0 to 1, not a percentage. For example, level 50 and scale 100 give
	 * 0.5. The result is -1.0 when no battery receiver instance exists.
	 */
	public static float getBatteryParam()
	{
		LogUtil.d("Battery", "************* getBatteryParam start **************");
		
		float percent = -1.0f;

		if (BatteryBroadcastReceiver.instance != null) {
			LogUtil.d("Battery", " Level = " + String.valueOf( (BatteryBroadcastReceiver.instance).level ) );
			LogUtil.d("Battery", " Scale = " + String.valueOf( (BatteryBroadcastReceiver.instance).scale ) );
			percent = (float)(BatteryBroadcastReceiver.instance).level / (BatteryBroadcastReceiver.instance).scale;
			LogUtil.d("Battery", " Percent = " + String.valueOf(percent) );
		}
		else {
			LogUtil.d("Battery", "************* getBatteryParam defaut ret -1.0f **************");
			percent = -1.0f;
		}

		return percent;
	}

	/**
	 * Reads /proc/stat through cat and keeps the text from the first "cpu" up to "cpu0". The
	 * aggregate line has two spaces after "cpu", so splitting on one space leaves word[1] empty
	 * and word[2] the first counter. For example, "cpu  12345 ..." gives 12345 / 100 = 123.
	 */
	public static long getCpuParam()
		throws IOException 
	{
		//read information of CPU
		String[] command = { "/system/bin/cat", "/proc/stat" };
		StringBuffer sb = new StringBuffer();
		InputStream inputStream = new ProcessBuilder(command).start().getInputStream();
		byte[] buffer = new byte[1024];
		long ret = -1;

		int readLength;
		while( (readLength = inputStream.read(buffer)) != -1 )
		{
			sb.append(new String(buffer, 0, readLength));
		}
		inputStream.close();

		String temp = sb.toString();
		int strStar = temp.indexOf( "cpu" );
		int strEnd = temp.indexOf( "cpu0" );
		String[] word = temp.substring( strStar, strEnd ).split(" ");
		ret  = Long.parseLong(word[2]);

		LogUtil.d("Battery", " cpuTime = " + ret);

		return ret/100;
	}

	/**
	 * Both the OK button and cancelling the dialog call finishGameImmediately, so the process ends
	 * whichever way the dialog closes.
	 */
	public void showDRMError(String message)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("DRM Error");
		dialog.setMessage(message);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishGameImmediately();
			}
		});

		dialog.setOnCancelListener( new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				finishGameImmediately();
			}
			
		});
		
		dialog.create();
		dialog.show();
	}

	// get UUID( Universally Unique Identifier )
	public static String createUUID()
	{
		// Random (version 4) UUID string, 36 characters with hyphens, and a new one on every call.
		return UUID.randomUUID().toString();
	}

	/**
	 * Result in milliseconds, including DST when it is active now. For example, UTC+9 with no DST
	 * gives 32400000.
	 */
	public static int getTimeOffset()
	{
		TimeZone tz = TimeZone.getDefault();
		return tz.getRawOffset() + checkSummerTime();
	}

	public static int checkSummerTime()
	{
		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		
		if ( tz.inDaylightTime(now) ) {
			return tz.getDSTSavings();
		} else {
			return 0;
		}
	}

	// for Debug
	public static boolean getRootStatus() 
	{
        try {
			LogUtil.d("debug","getRootStatus start");
            return RootChecker.checkRootStatus(mContext);
        } catch (Exception e) {
            LogUtil.d("debug","getRootStatus error");
            return false;
        }
    }

	/**
	 * Uses the top of the visible display frame as the status bar height. The result is 0 when
	 * there is no activity or the lookup throws.
	 */
	public static int getStatusBarHeight()
	{
		Rect rect = new Rect();
		Activity activity = ins;

		if (activity != null) {
			try {
				activity.getWindow().getDecorView().
						getWindowVisibleDisplayFrame(rect);
				return rect.top;
			}
			catch(Exception e) {
				return 0;
			}
		}
		else {
			return 0;
		}
	}

	/**
	 * These methods are implemented in the native library loaded by the static initializer.
	 * Calling any of them when isLibLoad is false throws UnsatisfiedLinkError.
	 */
	public static native void setEFlag();
	public static native boolean isEFlag();
	public static native void setEDetect();

	public static native void failedSavePhoto();
	public static native void denyAccessSavePhoto();
	public static native void successSavePhoto();

	public static native void setDeepLinkParams(String type, int id);
	public static native void setPromotionSerial(int id, String code);
	public static native void setApplicationLinkingParams(int application_id, String link_user_id, String application_scheme);
	public static native void setXflagTokenParams(String session);
	public static native void setTenpayStatus(int status);
	public static native void setAlipayStatus(int status);
	public static native void setMyphoneStatus(int status);
	public static native void setMyphoneBillItem(MyphoneHandler.JniBillItem billItem);
	public static native void setMyphoneErrorCode(int errorCode);
	public static native void setCallFromMonsutoAppBankReward(boolean flag);
	public static native void receiveClickAction(String type, int id);

	private native void setDeviceToken(String str);
	// Google analytics PropertyID
	public static native String getGAPropeartyID();

	public static native void setInviteRoomId(String str);
	public static native void setSchemeJoinMultiGacha(String code, String id);
	public static native void setGLSchemeJoinMultiGacha(String code, String id, String from);
	public static native void setScheameJoinSeesaw(String code);
	public static native void setGLSchemeJoinSeesaw(String code, String from);
	public static native void setSchemeJoinMultiEvent(String code, String type, String id);
	public static native void setGLSchemeJoinMultiEvent(String code, String type, String id, String from);
	public static native void setScheameJoinGame(String code);
	public static native void setGLSchemeJoinGame(String code, String from);

	public static native void setDynamicLinkInvite(String code, String from, String sessionId);

	public static native void sysVideoREConResume();
	public static native void initSysVideoREC();

	public static native void onHeadsetPlug(boolean bl);
	public static native boolean isActiveBatteryCheckSystem();
	public static native void nativeSetRunningOnPC( boolean isGpgpc );

	public static native void setDispatchKeyAction( int action, int keyCode );

	public static native void shareSuccess();
	public static native void shareFailed();

	public static native void onChangeEnabledScheduleAlarm();
	public static native void onReceiveMemoryWarning();

	public native void setPushNotifyDeviceToken(String str);

	//パッケージ名からのアプリインストールチェック
	public static boolean isInstallPackageName(String[] packageList)
	{
		boolean ret = false;

		List<String> instalInfo = new ArrayList<String>(); 
		List<ApplicationInfo> packages = mContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA); 
		for(ApplicationInfo pkg : packages) 
		{ 
			if( pkg.packageName.equals(mContext.getPackageName()))
			{
				continue;
			}
		
			//monster以外のパッケージをチェック
			LogUtil.d("inst",pkg.packageName);
		
			for(String tmp : packageList )
			{
				if( pkg.packageName.equals(tmp) )
				{
					ret = true;
					break;
				}
			}
			if( ret )  break;
		} 
		return ret;
	}

	//インストールチェックでヒットしたらtrue
	public static boolean isWarningInstallPackage()
	{
		RegionCallback.getInstance();
		PackageManager packageManager = ins.getPackageManager();
		List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		for (int i = 0; i < 4; i++) {
			String packageName = RegionCallback.warningPackages[i];
			if (!"jp.co.oblato.monsterstrike".equals(packageName)) {
				for (ApplicationInfo info : installedApplications) {
					if (packageName.equals(info.packageName)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	//アプリ情報取得
	public static String getAppVersionStr(int thisClass)
	{
		return appVersionName;
	}
	/**
	 * Gives "<model>; AOS <release>", for example "ABC-1; AOS 14".
	 */
	private static String getUserAgent(){
		return Build.MODEL +"; AOS "+ Build.VERSION.RELEASE;
	}
	private static String getUserAgentModel(){
		return Build.MODEL;
	}
	private static String getUserAgentOsVer(){
		// The prefix depends on isFireOS: "FireOS" or "AOS" followed by the release string, with
		// no separator.
		if( isFireOS() )
		{
			return "FireOS" + Build.VERSION.RELEASE;
		}
		else
		{
			return "AOS" + Build.VERSION.RELEASE;
		}
	}

	public static String getLanguageSetting()
	{
		return Locale.getDefault().toString();
	}

	/**
	 * Exact, case-sensitive comparison of Build.MANUFACTURER.
	 */
	public static boolean isFireOS()
	{
		if (Build.MANUFACTURER.equals("Amazon"))
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns "" when there is no telephony service or the SIM is not in the READY state.
	 */
	public static String getCarrierInfo()
	{
		String simOperatorName = "";

		TelephonyManager telephonyManager = (TelephonyManager) MonsterStrikeApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		if( null == telephonyManager )
		{
			return simOperatorName;
		}

		if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
		{
			simOperatorName = telephonyManager.getSimOperatorName();
			LogUtil.d( "getCarrierInfo", "SimOperatorName " + simOperatorName );
		}
		
		return simOperatorName;
	}

	/**
	 * Country of the first configured locale. This can be "" when that locale has no region.
	 */
	public static String getCountryCode(){
		return mContext.getResources().getConfiguration().getLocales().get(0).getCountry().toString();
	}

	public static void getGaid() {
		GAIDFetcher fetcher = new GAIDFetcher();
		fetcher.useCocosFetcherInterface();
		fetcher.fetchGAID(mContext);
	}

	public static int getAccuracyLevel() {
		return LocationHelperBase.getAccuracyLevel();
	}

	public static void setAccuracyLevel(int level) {
		LocationHelperBase.setAccuracyLevel(level);
	}

	public static boolean isAudioLowLatency() {
		return isAudioLowLatency;
	}

	public static int getOutputSampleRate() {
		return outputSampleRate;
	}

	public static int getOutputFramesPerBuffer() {
		return outputFramesPerBuffer;
	}

	/**
	 * Available space in KB on the filesystem holding the app's files directory. For example,
	 * 4096-byte blocks with 1000 free give 4000.
	 */
	public static int getRemainingDiskSize() {
		StatFs stat = new StatFs(mContext.getFilesDir().getPath());
		long availableBlocks = stat.getAvailableBlocksLong();
		return (int) (stat.getBlockSizeLong() * availableBlocks / 1024);
	}

	/**
	 * Total size in KB of the same filesystem, using the same block arithmetic as
	 * getRemainingDiskSize.
	 */
	public static int getTotalDiskSize() {
		StatFs stat = new StatFs(mContext.getFilesDir().getPath());
		long blockCount = stat.getBlockCountLong();
		return (int) (stat.getBlockSizeLong() * blockCount / 1024);
	}

	/**
	 * Returns the first non-loopback IPv4 address across all interfaces, or null when there is
	 * none or enumeration fails. onCreate uses it only for logging.
	 */
	private static String getIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String mUserAgent = null;
	/**
	 * Cached versionName from onCreate, returned by getAppVersionStr.
	 */
	private static String appVersionName = null;
	public native String getSumJni(String fstr,int aa,int bb);
	private native void initNdk(AssetManager am,String path);

	/**
	 * State machine for the notification permission: UNKNOWN at start, SELECTING while the system
	 * prompt is open, then GRANTED, DENIED or NEVER_ASK_AGAIN.
	 */
	public static final int PERMISSION_UNKNOWN = -3;
	public static final int PERMISSION_GRANTED = 0;
	public static final int PERMISSION_SELECTING = 1;
	public static final int PERMISSION_DENIED = -1;
	public static final int PERMISSION_NEVER_ASK_AGAIN = -2;

	public static int postNotificationStatus = PERMISSION_UNKNOWN;

	@RequiresApi(api = 33)
	public static boolean hasPostNotificationsPermission() {
		if (Build.VERSION.SDK_INT >= 33)  // Build.VERSION_CODES.TIRAMISU
		{
			if( ContextCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED )
			{
				return true;
			}

			return NotificationManagerCompat.from(ins).areNotificationsEnabled();
		}

		return true;
	}

	@RequiresApi(api = 33)
	public static void requestPostNotificationsPermission()
	{
		if( hasPostNotificationsPermission() )
		{
			postNotificationStatus = PERMISSION_GRANTED;
		}
		else
		{
			if( postNotificationStatus == PERMISSION_NEVER_ASK_AGAIN )
			{
				return;
			}

			postNotificationStatus = PERMISSION_SELECTING;

			MonsterStrike targetActivity = MonsterStrike.ins;
			String[] targetPermissions = MonsterStrikePermissionsDispatcher.postNotificationsPermissions;

			int requestCode = 4;

			if (PermissionUtils.hasSelfPermissions(targetActivity, targetPermissions))
			{
				requestPostNotificationsPermissionImpl();
			} else {
				ActivityCompat.requestPermissions(targetActivity, targetPermissions, requestCode);
			}
		}
	}

	@NeedsPermission(Manifest.permission.POST_NOTIFICATIONS)
	@RequiresApi(api = 33)
	public static void requestPostNotificationsPermissionImpl()
	{
		// Reached both directly and from the request-code-4 result, once the permission is
		// granted.
		postNotificationStatus = PERMISSION_GRANTED;
	}

	@OnPermissionDenied(Manifest.permission.POST_NOTIFICATIONS)
	@RequiresApi(api = 33)
	public static void denyPostNotificationsPermission()
	{
		// Besides recording the denial, this stops the later automatic prompt for exact-alarm
		// access.
		postNotificationStatus = PERMISSION_DENIED;
		ins.isSkipRequestScheduleAlarmPermission = true;
	}

	@OnNeverAskAgain(Manifest.permission.POST_NOTIFICATIONS)
	@RequiresApi(api = 33)
	public static void neverAskAgainPostNotificationsPermission()
	{
		postNotificationStatus = PERMISSION_NEVER_ASK_AGAIN;
		ins.isSkipRequestScheduleAlarmPermission = true;
	}
	
	/**
	 * True while the status is UNKNOWN or SELECTING, meaning no final answer has been recorded
	 * yet.
	 */
	public static boolean isPostNotificationsPermissionBusy()
	{
		return postNotificationStatus != PERMISSION_GRANTED
				&& postNotificationStatus != PERMISSION_DENIED
				&& postNotificationStatus != PERMISSION_NEVER_ASK_AGAIN;
	}
	
	/**
	 * Only reports NEVER_ASK_AGAIN on API 33 and above. Below that it returns false.
	 */
	@RequiresApi(api = 33)
	public static boolean isNeverAskRequestPostNotificationsPermission()
	{
		boolean result = false;
		
		if (Build.VERSION.SDK_INT >= 33)  // Build.VERSION_CODES.TIRAMISU
		{
			result = postNotificationStatus == PERMISSION_NEVER_ASK_AGAIN;
		}
		
		return result;
	}

	// 
	// ＜-------	SystemHelper共通関数
	// 

	public static final boolean isAfterAndroidTiramisu() {

		// True on API 33 and above.
		boolean ret = false;

		try {
			if (Build.VERSION.SDK_INT >= 33 /*Build.VERSION_CODES.TIRAMISU*/) 
			{
				ret = true;
			}
		} catch (Exception e) {
		}

		return ret;
	}

	public static final boolean isAndroid422()
	{
		return false;
	}

	public static final boolean isAfterAndroidN()
	{
		return true;
	}

	/**
	 * Exact match of Build.MODEL against the disable_panning_models array resource.
	 */
	public static final boolean isDisablePanningModel()
	{
		String[] panningModels = ins.getResources().getStringArray(R.array.disable_panning_models);
		String modelName = getModelName();

		for (String panningModel : panningModels)
		{
			if (panningModel.equals(modelName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The duration is in milliseconds. API 31+ uses the default vibrator from VibratorManager and
	 * an effect built by SystemHelper. Nothing happens before onCreate sets mContext.
	 */
	public static void vibrate(int duration) {
		if (mContext != null)
		{
			if (Build.VERSION.SDK_INT >= 31) 
			{ // Build.VERSION_CODES.S
				VibratorManager vibratorManager = (VibratorManager) mContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
				if (vibratorManager != null)
				{
					Vibrator vibrator = vibratorManager.getDefaultVibrator();
					vibrator.vibrate(SystemHelper.createVibration(duration));
				}
			} 
			else 
			{
				Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(duration);
			}
		}
	}

	/**
	 * Returns false before onCreate, or when the API 31+ vibrator manager is unavailable.
	 */
	public static boolean canVibrate() {
		if (mContext != null)
		{
			if (Build.VERSION.SDK_INT >= 31) 
			{
				VibratorManager vibratorManager = (VibratorManager) mContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
				if (vibratorManager != null)
				{
					return vibratorManager.getDefaultVibrator().hasVibrator();
				}
			} 
			else
			{
				Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				return vibrator.hasVibrator(); 
			}
		}

		return false;
	}

	/**
	 * The logic is inverted: enable=true clears FLAG_KEEP_SCREEN_ON so the device may sleep, and
	 * false sets it. The choice is stored in a static field so the posted runnable applies the
	 * latest request on the UI thread. onPause calls this with true.
	 */
	public static void enableDeviceSleepTimer(boolean enable) {
		LogUtil.d("enableDeviceSleepTimer", "call enableDeviceSleepTimer");
		if (enable) {
			isSetKeepScreen = false;
		} else {
			isSetKeepScreen = true;
		}
		try {
			new Handler(ins.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						if (isSetKeepScreen) {
							ins.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							return;
						}
						ins.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
		LogUtil.d("enableDeviceSleepTimer", "end enableDeviceSleepTimer");
	}

	/**
	 * Reads versionCode for the context's own package. A lookup failure becomes a
	 * RuntimeException.
	 */
	private static int getAppVersion(Context context)
	{
		try 
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 );
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * If no activity can open the URL, the error is logged and an alert is shown on the UI thread
	 * instead of throwing.
	 */
	public static void execWebBrowser(String url) {
		LogUtil.d("execWebBrowser", "url:" + url);

		// Launch Web Browser
		try 
		{
			ins.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch(Exception e)
		{
			LogUtil.d("execWebBrowser", "error webview");

			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					showAlertMessage(ins.getText(R.string.NoWebOperation_title).toString(), ins.getText(R.string.NoWebOperation_body).toString());
				}
			});
		}
	}

	/**
	 * Set right after super.onCreate succeeds. Unlike ins, onDestroy never clears it.
	 */
	private static MonsterStrike monsterStrikeInstance = null;
	public static MonsterStrike getInstance() {
		return monsterStrikeInstance;
	}

	public static Application getMonsterStrikeApplication(){
		if(mMonsterStrikeApplication == null){
			return null;
		}
		return mMonsterStrikeApplication;
	}

	/**
	 * Result of detectGPGPC in onCreate. It enables the wheel-pinch filtering in
	 * dispatchTouchEvent and is passed to native code.
	 */
	private boolean mIsGoogleForPC = false;
	private boolean detectGPGPC () {
	    try {
	        return getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
	    } catch (Exception e) {
	        return false;
	    }
	}

	private static Semaphore mSemaphore;

	// GCM
	String regid;
	/**
	 * Preferences file and key that record 1 once an interactive sign-in has succeeded. onCreate
	 * loads the value into mIsPreviouslySignedIn.
	 */
	private static final String GAMEHELPER_APP_SHARED_PREFS = "GAMEHELPER_APP_SHARED_PREFS";
	private static final String KEY_SIGN_IN_APP = "KEY_SIGN_IN_APP";

	/**
	 * Key of the stored registration id. It is stored together with PROPERTY_APP_VERSION so that
	 * an app update invalidates it.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code passed to the Play services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final int RC_ACHIEVEMENT_UI = 5001; // エラーコードに被らない番号を使う
	private static boolean mIsPlayGamesSignedIn = false; // 実際のログイン状態
	private static boolean mIsPreviouslySignedIn = false; // 過去のログイン状態
	/**
	 * Keeps the automatic interactive sign-in in onResume to at most once per process.
	 */
	private static boolean mIsFirstSignIn = false;
	private static String mPlayerName = null;

	private static final String TAG = MonsterStrike.class.getSimpleName();

	public static String getTag () {
		return TAG;
	}

	// 実機ログ出力用系

	private static final int MEMORY_CHECK_INTERVAL = 100;	// 何回に一度メモリ情報を記録するか

	// Reads MemTotal from /proc/meminfo (unit: MB)
	private long getTotalMemorySize() {
		// Strips every non-digit from the MemTotal line and converts kB to MB. For example,
		// "MemTotal: 3809724 kB" gives 3720. Returns 0 if the line is missing or reading fails,
		// and the process is destroyed in every case.
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("cat /proc/meminfo");
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024)) {
				String line;
				do {
					line = reader.readLine();
					if (line == null) {
						return 0;
					}
				} while (!line.contains("MemTotal:"));
				return Long.parseLong(line.replaceAll("\\D+", "")) / 1024;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return 0;
	}

	/**
	 * Reads /proc/meminfo twice, once for the log line and once for the return value.
	 */
	public static long getTotalMemorySizeStatic() {
		LogUtil.d("getTotalMemorySizeStatic", "Memory[MB] = " + ins.getTotalMemorySize());
		return ins.getTotalMemorySize();
	}

	/**
	 * Used Java heap in KB, that is, total minus free of the runtime's current heap.
	 */
	public static int getUseMemory() {
		Runtime runtime = Runtime.getRuntime();
		LogUtil.d("Battery", "totalMemory[KB] = " + (int) (runtime.totalMemory() / 1024));
		LogUtil.d("Battery", "freeMemory[KB] = " + (int) (runtime.freeMemory() / 1024));
		LogUtil.d("Battery", "usedMemory[KB] = " + (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024));
		LogUtil.d("Battery", "maxMemory[KB] = " + (int) (runtime.maxMemory() / 1024));
		return (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
	}

	// Java 実メモリ
	private static long getUseHeapSize() {
	  	Runtime runtime = Runtime.getRuntime();
	 
	  	// JavaHeap
	  	// 使用しているヒープサイズ（合計 - 空き容量）
	  	long javaHeapSize = runtime.totalMemory() - runtime.freeMemory() ;
	 
	  	// NativeHeap
	  	long nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
	 
	 	// リターン値：JavaHeap + NativeHeap
	  	return javaHeapSize + nativeHeapAllocatedSize;
	}

	public static long getSystemMemoryLogUseSize() {
		return currentJavaMemorySize + currentNativeHeapAllocatedSize;
	}

	private static long getMaxAppHeapSize() {
	  	return Runtime.getRuntime().maxMemory();
	}

	/**
	 * Builds the error text for AlertDialogActivity from the message for startErrState, the
	 * library path, the library size, the maximum heap and the used heap. For state 1 the path is
	 * empty and the size is -1.
	 */
	private static String resultCheckLoadLibrary(){
		String[] messeage = {
			"[staticLibCheck]Normaly.",				// 0
			"[staticLibCheck]Not found[1].",		// 1
			"[staticLibCheck]Not found[2].",		// 2
			"[staticLibCheck]Is read check error.",	// 3
			"[staticLibCheck]Is not ELF File magic no."	// 4
		};

		return messeage[startErrState] +
					" " + startLibPath +
					" " + startLibSize +
					" " + getMaxAppHeapSize() + 
					" " + getUseHeapSize();
	}

	/**
	 * readFully throws EOFException when fewer than length bytes exist. That exception is an
	 * IOException, so checkLoadLibrary records state 3.
	 */
	private static byte[] readBinaryFull(InputStream inputstream, int length)
			throws IOException {

		DataInputStream dis = new DataInputStream(inputstream);
		byte[] ret = new byte[length];
		dis.readFully(ret);
		return ret;
	}

	/**
	 * Probes each base directory, first with the plain package name and then with the suffixes
	 * "-1" to "-9". The first directory that holds the library file is used, and its first four
	 * bytes are then compared with the ELF header.
	 */
	private static void checkLoadLibrary(){

		String[] PackageBasePath = {
			"/data/data/",
			"/mnt/asec/",
		};

		boolean checkHit = false;
        File path = null;
        File f = null;

        for(int i=0; i<PackageBasePath.length; i++){
        	for(int p=0; p<10; p++){

        		if( p == 0 ){
        			path = new File( PackageBasePath[i] + "jp.co.oblato.monsterstrike" );
				}
				else{
					path = new File( PackageBasePath[i] + "jp.co.oblato.monsterstrike-" + p );
				}

        		// A directory that exists but has no library file falls through to the next
        		// suffix.
        		if( path.exists() ){
        			f = new File( path + "/lib/libmonsterstrike.so" );
				}
				else{
					continue;
				}

        		if( f.exists() ){
        			startLibPath = path + "/lib/libmonsterstrike.so";
        			startLibSize = f.length();
        			checkHit = true;
        			break;
				}
			}

        	if( checkHit ){
        		break;
			}
		}

		if( !checkHit ){
			startErrState = 1;
			return;
		}

		// check magic 0x7F,0x45,0x4C,0x46
		InputStream fr = null;
		try {
			fr = new FileInputStream(f);

			// read header
			byte[] magicbuf = readBinaryFull(fr, 4);

			byte[] ref = {
					0x7f,0x45,0x4C,0x46,	// 7F E L F
			};

			// A header mismatch sets state 4 but keeps the recorded path and size for the error
			// message.
			if( (ref[0] != magicbuf[0]) ||
				(ref[1] != magicbuf[1]) ||
				(ref[2] != magicbuf[2]) ||
				(ref[3] != magicbuf[3]) ){
				startErrState = 4;
			}

			fr.close();

		} catch (FileNotFoundException e) {
			startErrState = 2;
		} catch (IOException e) {
			startErrState = 3;
		}
	}

	// create AlertDialog 
	private static AlertDialog showAlert(String title, String message) {  

		if (mContext != null) {  

			AlertDialog ad = new AlertDialog.Builder((Activity) mContext)  

		        .setMessage(message)  
		        .setTitle(title)  
		        .setNeutralButton(android.R.string.ok, null)  
		        .create();
		    ad.show();
        
		    return ad;  
        } 
		else {  
		    return null;
		}
	}

	//---- For Google Play Game SignIn {
	private static void signInSilently() {
        // Checks the existing authentication without UI. The result arrives later through
        // onSilentSignInComplete.
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient((Activity) mContext);

        gamesSignInClient.isAuthenticated().addOnCompleteListener(
				MonsterStrike::onSilentSignInComplete
        );
    }

	private static void onSilentSignInComplete(@NonNull Task<AuthenticationResult> task) {
		// タスクの実行が成功し、ユーザが認証されている場合
		if (task.isSuccessful() && task.getResult().isAuthenticated()) {
			LogUtil.d(TAG, "[PlayGames]Silent sign-in successful.");
			if (!mIsPlayGamesSignedIn) {
				// 認証されているのに、サインインしていない状態
				mIsPlayGamesSignedIn = true;
				fetchPlayerInfo();
			}
		} else {
			// サイレントサインイン失敗（ユーザーによるインタラクションが必要）
			LogUtil.d(TAG, "[PlayGames]Silent sign-in failed. User interaction required.");
			mIsPlayGamesSignedIn = false; // ログイン状態を解除
			mPlayerName = null; // プレイヤー名をnullに設定
		}
	}

	private static void startSignInIntent() {
		// Starts the interactive sign-in. onResume calls it once when an earlier session had
		// signed in.
		GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient((Activity) mContext);

		gamesSignInClient.signIn().addOnCompleteListener(MonsterStrike::onInteractiveSignInComplete);
	}

	private static void onInteractiveSignInComplete(@NonNull Task<AuthenticationResult> task) {
		// ユーザーのサインインは成功しているか
		if (task.isSuccessful() && task.getResult().isAuthenticated()) {
			// ユーザーのサインインは成功している
			LogUtil.d(TAG, "[PlayGames]Interactive sign-in successful.");
			if (!mIsPlayGamesSignedIn) {
				// サインインできていなかったところ
				mIsPlayGamesSignedIn = true;
				fetchPlayerInfo();
			}

			// アプリのSharedPreferencesを更新
			if (!mIsPreviouslySignedIn) {
				SharedPreferences.Editor editor =
						mContext.getSharedPreferences(
								GAMEHELPER_APP_SHARED_PREFS, 0)
								.edit();
				editor.putInt(KEY_SIGN_IN_APP, 1);
				editor.commit();
				mIsPreviouslySignedIn = true;
			}
		} else {
			// 手動選択で、ユーザーがサインインしていない
			LogUtil.d(TAG, "[PlayGames]Interactive no signin.");
			mIsPlayGamesSignedIn = false;
			mPlayerName = null;
		}
	}

	private static void fetchPlayerInfo() {
		// The name is cleared first, so getGooglePlayLoginAccount returns null until the
		// asynchronous fetch completes.
		mPlayerName = null;

		PlayGames.getPlayersClient((Activity) MonsterStrike.mContext)
				.getCurrentPlayer()
				.addOnCompleteListener(MonsterStrike::onPlayerInfoFetched);
	}

	private static void onPlayerInfoFetched(@NonNull Task<Player> task) {
		// A failed fetch also marks the user as signed out, even though authentication succeeded.
		if (task.isSuccessful()) {
			Player player = task.getResult();
			if (player != null) {
				mPlayerName = player.getDisplayName();
				LogUtil.d(TAG, "[PlayGames]Player info fetched: "
						+ mPlayerName
						+ " (" + player.getPlayerId() + ")");
			} else {
				LogUtil.d(TAG, "[PlayGames]Player object is null.");
			}
		} else {
			LogUtil.d(TAG, "[PlayGames]Failed to fetch player info.", task.getException());
			mIsPlayGamesSignedIn = false;
			mPlayerName = null;
		}
	}

	public static void gameServicesSignIn() {
		// Does nothing while already signed in. Otherwise it starts the interactive flow.
		if (mIsPlayGamesSignedIn) {
			LogUtil.d(TAG, "[PlayGames]PlayGames Already signed in.");
			return;
		}
		// ユーザのサインイン
		MonsterStrike.startSignInIntent();
	}

	public static void showAchievements() {
		if (!mIsPlayGamesSignedIn) {
			LogUtil.d(TAG, "[PlayGames]Cannot show achievements, not signed in.");
			return;
		}
		// Opens the achievements screen with request code 5001. A failure is only logged.
		PlayGames.getAchievementsClient((Activity) mContext)
				.getAchievementsIntent()
				.addOnSuccessListener(intent -> ((Activity) mContext).startActivityForResult(intent, RC_ACHIEVEMENT_UI))
				.addOnFailureListener(e -> LogUtil.d(TAG, "[PlayGames]showAchievements Failed.", e));
	}

	public static void updateAchievements(String achievementId) {
		if (!mIsPlayGamesSignedIn) {
			LogUtil.d(TAG, "[PlayGames]Cannot unlock achievement, not signed in.");
			return;
		}
		if (achievementId != null && !achievementId.isEmpty()) {
			// Fire-and-forget unlock: the outcome is not observed.
			PlayGames.getAchievementsClient((Activity) mContext).unlock(achievementId);
			return;
		}
		LogUtil.d(TAG, "[PlayGames]Achievement ID is null or empty.");
	}

	public static String getGooglePlayLoginAccount(){
		return mPlayerName;
	}

	public static boolean getGooglePlayLoginStatus(){
		return mIsPlayGamesSignedIn;
	}
	//}　For Google Play Game SignIn ---

	public static boolean startStoreReview() {
		// Returns true as soon as the review request starts, before the flow runs. Neither failure
		// of the request nor the outcome of the flow is reported.
		final ReviewManager manager = ReviewManagerFactory.create(mContext);
		manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			@Override
			public void onComplete(@NonNull Task<ReviewInfo> task) {
				if (task.isSuccessful()) {
					ReviewInfo reviewInfo = task.getResult();
					manager.launchReviewFlow(MonsterStrike.ins, reviewInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> flowTask) {
						}
					});
				}
			}
		});
		return true;
	}

	public static boolean isCNRegion() {
		// Decided by whether the customUriScheme resource contains the CN marker. Any exception,
		// such as mContext still being null, yields false.
		try {
			String customUriScheme = mContext.getString(R.string.customUriScheme);
			return customUriScheme.contains("monsterstrike-cn-app");
		} catch (Exception e) {
			return false;
		}
	}

	public static native void reCaptchaSuccess();
	public static native void reCaptchaFailed();
	public static native void reCaptchaCancel();

    /**
     * Fallbacks used in onCreate when AudioManager does not report these output properties.
     */
    private static final int DEFAULT_FRAMES_PER_BUFFER = 256;
    private static final int DEFAULT_SAMPLING_RATE = 44100; // Hz

	/**
	 * Largest gap allowed between the first touch down and the second pointer down for the pair to
	 * count as a wheel pinch.
	 */
	private static final long WHEEL_PINCH_MAX_INTERVAL_MS = 10;
	/**
	 * How long a single finger-down event is held back, waiting for a possible wheel pinch, before
	 * it is dispatched anyway.
	 */
	private static final long FINGER_DOWN_HOLD_MS = 50;

	/**
	 * Registered on API 33 and above, and unregistered in onDestroy.
	 */
	private OnBackInvokedCallback _backCallback;
	/**
	 * True from the moment a wheel pinch is detected until the gesture ends with up or cancel.
	 * While it is set, every touch event is swallowed.
	 */
	private boolean mIgnoreWheelPinch = false;

	@RequiresApi(api = 33)
	private void registerBackCallback() {
		// Forward the system back gesture to the game as a back key
		_backCallback = () -> setDispatchKeyAction(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

		// Only an ACTION_UP back key is sent to native code, with no matching ACTION_DOWN.
		BackCallbackRegistrar.register(this.getOnBackInvokedDispatcher(), _backCallback);
	}

	private void registerInBackground() {
		// Writes the id to preferences off the main thread. The message stays empty on success,
		// and onPostExecute logs it either way.
		new AsyncTask<Void,Void,String>() {

			// バックグラウンドで行いたい処理
			@Override
			protected String doInBackground( Void... params ){

				String msg = "";

				try{
					if( regid != null && regid.length() > 0 ) {
						storeRegistrationId( getApplicationContext() , regid );
					}else{
						msg = "Invalid registration id.";
					}

				} catch( Exception e ) {
					msg = "Error: " + e.getMessage();
				}

				return msg;

			}

			@Override
			protected void onPostExecute( String msg ){
				LogUtil.d( "ms_gcm" , msg + "\n\n" );
			}

		}.execute(null, null, null);
	}

	// 登録ＩＤをアプリケーションのストレージ内に保持しておく
	private void storeRegistrationId( Context context, String regid ) {
		// The id is stored with the current versionCode so that getRegistrationId can discard it
		// after an update.
		final SharedPreferences prefs = getGCMPreferences( context );
		int appVersion = getAppVersion( context );

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString( PROPERTY_REG_ID, regid );
		editor.putInt( PROPERTY_APP_VERSION, appVersion );
		editor.commit();

	}

	// プリファレンスより登録IDを取得
	private String getRegistrationId( Context context ) {
		final SharedPreferences prefs = getGCMPreferences( context );
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if( registrationId.isEmpty() ) {
			return "";
		}
		// アプリのバージョンが変わっている場合は登録IDを作成し直してもらう
		int registeredVersion = prefs.getInt( PROPERTY_APP_VERSION, Integer.MIN_VALUE );
		int currentVersion = getAppVersion( context );
		if( registeredVersion != currentVersion ) {
			return "";
		}
		return registrationId;
	}

	// プリファレンスを取得
	private SharedPreferences getGCMPreferences( Context context ) {
		// The context argument is ignored. This activity's private "MonsterStrike" preferences are
		// used.
		return getSharedPreferences( "MonsterStrike", Context.MODE_PRIVATE );
	}

	private void sendRegistrationIdToBackend() { }

    @Override
    public void onDestroy() {
    	// Teardown order matters: native-backed helpers are released before super.onDestroy, the
    	// relaunch alarm is set next, and the process kill comes after the alarm so a restart can
    	// still fire.
    	LogUtil.d("ms","onDestroy");

        if (Build.VERSION.SDK_INT >= 33) {
			if(_backCallback != null) {
				this.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(_backCallback);
			}
		}

        InAppPurchase.dispose();
        if (MonsterStrike.isLibLoad) {
            // Clear a LocationManager
            LocationManagerHelper.locationServiceStop();
            LocationManagerHelper.disposeSingleton();
        }
        // Skipped on a forced exit, because the process is about to be killed anyway.
        if (!forceExitFlag) {  // don't run at finishGameImmediately()
            if (mailInvitationHelper != null)
                mailInvitationHelper.destroy();
            Cocos2dxInvitation.destroy();
        }
        LocationManagerHelper.unResistDispatcher();
        if (adHelper != null)
            AdHelper.debugTrace("onDestroy");
        super.onDestroy();

        LogUtil.d("restartFlag", "restrt:" + restartFlag);
        if (restartFlag) {
            LogUtil.d("restartFlag", "restrt");
            // Relaunches the same activity class through an immutable PendingIntent. With the RTC
            // alarm, a current time T fires at T + 2000 ms.
            Intent intent = new Intent(mContext, MonsterStrike.ins.getClass());

            final int KILL_DELAY = 2 * 1000;
            final int KILL_ID = 123456;

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    mContext, KILL_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            final AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + KILL_DELAY, pendingIntent);
        }

        if (forceExitFlag) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        AdfurikunRewardActivityBridge.onDestroy();

        ins = null;
    }

    @Override
    public void onStart() {
    	super.onStart();
    	AdHelper.debugTrace("onStart");
    }

    @Override
    public void onStop() {
    	AdHelper.debugTrace("onStop");
        super.onStop();
    }

	@Override
    public void onPause() {
        super.onPause();
        // Marks the app inactive and stops location updates. enableDeviceSleepTimer(true) lets the
        // screen turn off again while the game is paused.
        MonsterStrike._isActive = false;
        LocationManagerHelper.locationServiceStop();
        enableDeviceSleepTimer( true );	//スクリーンオフ復帰

        AdHelper.debugTrace("onPause");

        //Stop Receiver for Music player
        RewordBroadcastReceiver.stop(this);

        // for battery status checke
        if (MonsterStrike.isActiveBatteryCheckSystem() == true) {
            // Stop the Receiver
            BatteryBroadcastReceiver.stop(this);	            
        }
        
        AdfurikunRewardActivityBridge.b = 2;
	}

	@Override
    public void onResume() {
        // Runs the Play services check again on every resume, so a user who has just fixed Play
        // services in the error dialog is re-checked.
        super.onResume();
        MonsterStrike._isActive = true;
        checkPlayServices();
        AdHelper.debugTrace("onResume");
        EnvProvider.MAT.isEnable();

        // Safety Net APIのレスポンスがないときに再度APIを叩く
        SafetyNetManager.onResume();

        // Keeps the soft keyboard hidden whenever the game returns to the foreground.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //Start Receiver for Music player
        RewordBroadcastReceiver.start(this);

        // for battery status checke
        if (MonsterStrike.isActiveBatteryCheckSystem() == true) {
            BatteryBroadcastReceiver.start(this);               	
        }

        // Bars can reappear while the app is in the background, so the screen adjustment is
        // reapplied on each resume.
        applyShortAspectScreenAdjustment();

        // Returning from location settings opened by locationAlertDialog restarts the location
        // fetch.
        if (isEditingLocationConfig)
        {
            isEditingLocationConfig = false;
            locationDispatcher.startFetch();
        }
        // Returning from the exact-alarm settings notifies native code only if access is now
        // granted.
        if (isEditingScheduleAlarmConfig)
        {
            isEditingScheduleAlarmConfig = false;
            if (MonsterStrike.checkAccessScheduleAlarm())
            {
                MonsterStrike.onChangeEnabledScheduleAlarm();
            }
        }

        // Play Game Service への自動サインイン
        if (mIsPreviouslySignedIn && !mIsFirstSignIn) {
            MonsterStrike.startSignInIntent();
            mIsFirstSignIn = true;
            return;
        }
        MonsterStrike.signInSilently();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Passes the system low-memory signal on to native code.
		onReceiveMemoryWarning();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies the bar hiding on every focus change, so hidden bars are restored once focus
		// returns.
		getWindow().getDecorView();
		applyShortAspectScreenAdjustment();
	}

	@Override
	public void onLocationChanged(Location location) {
		LogUtil.d("Location", "Latitude:" + location.getLatitude());
		LogUtil.d("Location", "Latitude:" + location.getLongitude());
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public static void setAnalyticsScreen( String Class ,String Screen) {
        // Logs a Firebase SCREEN_VIEW event with the given screen name and class.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, Screen);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, Class);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

	public static void setCrashlyticsLog(String log) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		crashlytics.log(log);
	}

	public static void setCrashlyticsStringKey(String key, String val) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey(key, val);
	}

	public static void setCrashlyticsIntKey(String key, int val) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey(key, val);
	}

	public static void setCrashlyticsFloatKey(String key, float val) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey(key, val);
	}

	public static void setCrashlyticsBoolKey(String key, boolean val) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey(key, val);
	}

	public static void setCrashlyticsUserId(String id) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		crashlytics.setUserId(id);
	}

	public static void recordCrashlyticsNonFatal(String type, String message) {
		// The message is "type: message". The extra frame has class "native.<type>", method
		// "report", no file and line -1, so reports are grouped by the native source type.
		Throwable e = new NativeNonFatalException(type + ": " + message);
		// Prepend a pseudo frame naming the native source of the report
		StackTraceElement[] stackTrace = e.getStackTrace();
		StackTraceElement[] elements = new StackTraceElement[stackTrace.length + 1];
		elements[0] = new StackTraceElement("native." + type, "report", null, -1);
		System.arraycopy(stackTrace, 0, elements, 1, stackTrace.length);
		e.setStackTrace(elements);
		FirebaseCrashlytics.getInstance().recordException(e);
	}

	@Override
    public void onCreate( Bundle savedInstanceState ){

        // Assigned before anything else because getIabId, isCNRegion and other static helpers used
        // later in onCreate read it.
        MonsterStrike.mContext = this;
		MonsterStrike.mMonsterStrikeApplication = this.getApplication();


		// Below API 30 the window flags are applied before super.onCreate. On newer versions the
		// later calls from onResume and focus changes do it.
		if (android.os.Build.VERSION.SDK_INT < 30) {
			applyShortAspectScreenAdjustment();
		}

        // super.onCreate can throw UnsatisfiedLinkError. If the library did load, this is rethrown
        // as a crash. Otherwise a diagnostic screen shows resultCheckLoadLibrary and the activity
        // finishes early.
        try {
            super.onCreate(savedInstanceState);
            monsterStrikeInstance = this;
            mLastConfiguration = new Configuration(getResources().getConfiguration());
        } catch (UnsatisfiedLinkError e) {
            if(MonsterStrike.isLibLoad) {
                throw new RuntimeException("Activity OnCreate crashed.") ;
            } else {
                Intent intent = new Intent(this, AlertDialogActivity.class);
                intent.putExtra("ERR_STRING", resultCheckLoadLibrary());
                startActivity(intent);

                finish();
                return;
            }
        }

        // Only the IAB_SOFTBANK store build runs this license check.
        if (getIabId() == IAB_SOFTBANK) {
            new com.lorrivia.drm.LicenseChecker(this).checkAccess();
        }

        PackageManager pm = Cocos2dxActivity.getContext().getPackageManager();
        int SDKVersion = Build.VERSION.SDK_INT;
        // Only android 8.0 or 8.1 Apply Audio low lantency path
        isAudioLowLatency = SDKVersion >= Build.VERSION_CODES.O && SDKVersion < Build.VERSION_CODES.P;

        // Get the system sample rate for output
        String sampleRate = ((AudioManager)getSystemService(Context.AUDIO_SERVICE))
                .getProperty(android.media.AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);

        // Parsed from the AudioManager property string. For example, "48000" gives 48000, and a
        // missing property gives 44100.
        outputSampleRate = (sampleRate == null ? DEFAULT_SAMPLING_RATE : Integer.parseInt(sampleRate));

        // Get the system frames buffer size (internal buffer size).
        String frameBuffer = ((AudioManager)getSystemService(Context.AUDIO_SERVICE))
                .getProperty(android.media.AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

        outputFramesPerBuffer = (frameBuffer == null ? DEFAULT_FRAMES_PER_BUFFER : Integer.parseInt(frameBuffer));

        // Assigned only here. Static methods that use ins must not be reached earlier in onCreate.
        ins = this;

        // Shared main-thread handler used by the dispatchers and by touch hold-back, so it must
        // exist before they run.
        mainLoopHandler = new Handler(getMainLooper());

        // Use the fused location API only where Google Play services are available
        if (Build.VERSION.SDK_INT >= 31) {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
            // Both Play services availability and the client library's version constant must pass.
            // Otherwise the legacy helper is used.
            if (resultCode == ConnectionResult.SUCCESS && GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE > 11600000) {
                locationHelper = new FusedLocationHelper(this);
            } else {
                locationHelper = new LegacyLocationHelper(this);
            }
        } else {
            locationHelper = new LegacyLocationHelper(this);
        }

        {
            ContactsHelper helper = new ContactsHelper();
            helper.checkState = jp.co.oblato.monsterstrike.contacts.ContactsDispatcher.CheckState.OFF;
            contactsHelper = helper;
        }

        {
            AdHelper helper = new AdHelper();
            AdHelper.debugTrace("AdHelper");
            if (EnvProvider.MAT.isEnable()) {
                isFireOS();
            }
            if (EnvProvider.AppsFlyer.isEnable()) {
                // The device's ANDROID_ID and AdHelper.appContext (falling back to this activity
                // when it is null) are passed to AppsFlyerHelper.
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                Context appContext = AdHelper.appContext;
                AppsFlyerHelper.init(null, androidId, appContext == null ? this : appContext);
            }
            if (EnvProvider.FirebaseAnalytics.isEnable()) {
                FirebaseAnalyticsHelper.init(this);
            }
            adHelper = helper;
        }
        if (EnvProvider.AppsFlyer.isEnable()) {
            AppsFlyerHelper.startTracking();
        }
        AdHelper.debugTrace("onCreate");
        Intent deeplinkIntent = getIntent();
        AdHelper.debugTrace("trackDeeplink");
        if (deeplinkIntent != null) {
            deeplinkIntent.getData();
        }

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            // Notification channels are required from API 26, so the channel built by SystemHelper
            // is created once here.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            androidx.core.graphics.a_2.v();
            notificationManager.createNotificationChannel(SystemHelper.createNotificationChannel(FireBase_ChannelId));
        }


        // 端末のIPアドレスを取得
        LogUtil.d("ipadderss","Local IP:" + MonsterStrike.getIpAddress());

        //--- For WebView { ----
        Cocos2dxWebView.setContext( this );

        Cocos2dxWebLink.setContext( this );
        Cocos2dxWebLink.setInstance( this );

        //--- } For WebView ----

        Cocos2dxInvitation.setContext( this );

        // for Cocos2dx Test support
        MSAndroidTest.setContext( this );

        mIsGoogleForPC = detectGPGPC();
		// The PC flag is passed to native code only when the library is loaded, because the setter
		// is native.
		if (MonsterStrike.isLibLoad) {
			nativeSetRunningOnPC( mIsGoogleForPC );
		}

        {
            MailInvitationHelper helper = new MailInvitationHelper();
            // Clears all pending state and connects the helper to the main thread and to
            // invitationDispatcher, which is already built as a field initializer.
            helper.pendingRequest = null;
            helper.pendingAddress = null;
            helper.pendingMessage = null;
            helper.activity = this;
            helper.handler = new Handler(getMainLooper());
            mailInvitationHelper = helper;
            helper.dispatcher = invitationDispatcher;
            Cocos2dxInvitation.setMailInvitationHelper(helper);
        }

        // Must run before OpenUDID.getOpenUDIDInContext below, which supplies the device token.
        OpenUDID.syncContext(this);

        // Routes billing setup: the Amazon id goes to InAppPurchaseAmazon, third payment goes to
        // InAppPurchase except in the CN region, and every other id, including IAB_NONE, goes to
        // InAppPurchase.
        int storeId = MonsterStrike.getIabId();
        if (storeId == IAB_AMAZON) {
            InAppPurchaseAmazon.setup(this, this.getApplicationContext());
        } else if (storeId == IAB_THIRDPAYMENT) {
			if (!MonsterStrike.isCNRegion()) {
				InAppPurchase.setup(this, this.getApplicationContext());
			}
        } else {
            InAppPurchase.setup(this, this.getApplicationContext());
        }
        setDeviceToken(":" + OpenUDID.getOpenUDIDInContext());

        // Registers the dispatcher with the location manager singleton. onDestroy unregisters it
        // and disposes the singleton.
        LocationManagerHelper.setupSingleton();
        LocationManagerHelper.resistDispatcher(locationDispatcher);

        LogUtil.d("ipadderss","Local IP:" + MonsterStrike.getIpAddress());

        //ContactsHelper Cocos2dx Setting
        ContactsPermissionCheckHelper.resistDispatcher(contactsDispatcher);
        MotionSensorHelper.setContext(getApplicationContext());

        //加速度センサーを止める
        MotionSensorHelper.enableSensor(false);

        MonSpotSensorHelper.setContext(getApplicationContext());

        //Cocos2dx LocalNotification Setting
        LocalNotificationManager.setContext(getApplicationContext());
        LocalNotificationCharacterManager.setContext(getApplicationContext());

        // A lookup failure leaves appVersionName null.
        PackageManager pManager = this.getPackageManager();
        try {
            PackageInfo pInfo = pManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            appVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        String customUrlScheme	= getAppCustomUrlScheme(this);
        LogUtil.d("monsterstrike", "customUrlScheme == " + customUrlScheme);

        new xflagBackup(mContext);

        new jp.co.oblato.monsterstrike.beacon.BeaconHelper(this);

        // Uri データのキャプチャ
        // For deeplink

        Intent intent = getIntent();
        // The launch URI is checked against several hosts below. Each host block is independent,
        // so at most one host block applies, though the campaign block can also run.
        Uri uri = intent.getData();
        String deepLinkType = intent.getStringExtra("deeplink_type");

        if (uri != null && uri.getScheme().equals(customUrlScheme) && uri.getHost() != null && uri.getHost().equals("monsuto-appbank") &&
                uri.getPath().equals("/reward")) {
            setCallFromMonsutoAppBankReward(true);
        }

		// A join code plus a from value selects the GL variant. Otherwise a non-empty join alone
		// selects the plain variant. Uri.encode returns null for null input, which these null
		// checks rely on. For example, "?join=ab%20c" is decoded to "ab c" and encoded back to
		// "ab%20c".
		if(uri != null && uri.getScheme().equals(customUrlScheme) && uri.getHost() != null && uri.getHost().equals("joingame")){
			String text = uri.getQueryParameter( "join" );
			String fromText = uri.getQueryParameter( "from" );
			String code_id = Uri.encode(text);
			String inviteFrom = Uri.encode(fromText);
			if( code_id != null && !code_id.equals("") && inviteFrom != null && !inviteFrom.equals("")){
				MonsterStrike.setGLSchemeJoinGame(code_id, inviteFrom);
			}else{
				if(code_id != null && code_id.length() != 0){
					MonsterStrike.setScheameJoinGame(code_id);
				}
			}
		}

		// The GL variant needs join, g and from. The plain variant needs only join and g.
		if(uri != null && uri.getScheme().equals(customUrlScheme) && uri.getHost() != null && uri.getHost().equals("joingacha")){
			String text = uri.getQueryParameter( "join" );
			String gacha_group_id = uri.getQueryParameter("g");
			String fromText = uri.getQueryParameter( "from" );
			String code_id = Uri.encode(text);
			String group_id = Uri.encode(gacha_group_id);
			String inviteFrom = Uri.encode(fromText);
			if( code_id != null && !code_id.equals("") && inviteFrom != null && !inviteFrom.equals("") && group_id != null && !group_id.equals("")){
				MonsterStrike.setGLSchemeJoinMultiGacha(code_id, group_id, inviteFrom);
			}else{
				if(code_id != null && group_id != null && code_id.length() != 0 && group_id.length() != 0){
					MonsterStrike.setSchemeJoinMultiGacha(code_id, group_id);
				}
			}
		}

		if(uri != null && uri.getScheme().equals(customUrlScheme) && uri.getHost() != null && uri.getHost().equals("joinscramble")){
			String text = uri.getQueryParameter( "join" );
			String fromText = uri.getQueryParameter( "from" );
			String code_id = Uri.encode(text);
			String inviteFrom = Uri.encode(fromText);
			if( code_id != null && !code_id.equals("") && inviteFrom != null && !inviteFrom.equals("")){
				MonsterStrike.setGLSchemeJoinSeesaw(code_id, inviteFrom);
			}else{
				if(code_id != null && code_id.length() != 0){
					MonsterStrike.setScheameJoinSeesaw(code_id);
				}
			}
		}

		// Unlike the other join hosts, the raw parameters are checked before encoding. The GL
		// variant needs from as well as join, e_type and e_id.
		if(uri != null && uri.getScheme().equals(customUrlScheme) && uri.getHost() != null && uri.getHost().equals("joinevent")){
			String text = uri.getQueryParameter( "join" );
			String eventType = uri.getQueryParameter("e_type");
			String eventId = uri.getQueryParameter("e_id");
			String fromText = uri.getQueryParameter( "from" );
			if(text != null && !text.equals("") && fromText != null && !fromText.equals("") && eventType != null && !eventType.equals("") && eventId != null && !eventId.equals("")){
				String code_id = Uri.encode(text);
				String type = Uri.encode(eventType);
				String id = Uri.encode(eventId);
				String inviteFrom = Uri.encode(fromText);
				MonsterStrike.setGLSchemeJoinMultiEvent(code_id, type, id, inviteFrom);
			}else if( text != null && !text.equals("") && eventType != null && !eventType.equals("") && eventId != null && !eventId.equals("") ){
				String code_id = Uri.encode(text);
				String type = Uri.encode(eventType);
				String id = Uri.encode(eventId);
				MonsterStrike.setSchemeJoinMultiEvent(code_id, type, id);
			}
		}

		// Either a non-empty utm_source or a non-empty gclid makes the whole URI a campaign hit.
		if( uri != null && uri.getScheme().equals(customUrlScheme) && ((uri.getQueryParameter( "utm_source" ) != null) || (uri.getQueryParameter( "gclid" ) != null))){
			LogUtil.d("invite","new activity...");

            String source = uri.getQueryParameter("utm_source");
            String gclid  = uri.getQueryParameter("gclid");
            boolean isCampaign = false;


            if (source != null && source.length() > 0) {
                isCampaign = true;
            }
            if (gclid != null && gclid.length() > 0) {
                isCampaign = true;
            }
            if (isCampaign == true){
                GACampaignTrack(uri.toString());
                LogUtil.d("invite","onCreate GACampaignTrack.");
            }
		}
		if(uri != null && uri.getScheme().equals(customUrlScheme) && uri.getHost() != null && uri.getHost().equals("account_linking")) {

			try {
				String link_user_id = uri.getQueryParameter("link_user_id");
				// A missing or non-numeric application_id throws inside the try, so nothing is
				// sent to native code.
				int application_id = Integer.parseInt(uri.getQueryParameter("application_id"));
				String application_scheme = uri.getQueryParameter("application_scheme");

				LogUtil.d("account link", "link_user_id: " + link_user_id);
				LogUtil.d("account link", "application_id: " + application_id);
				LogUtil.d("account link", "application_scheme: " + application_scheme);

				MonsterStrike.setApplicationLinkingParams(application_id, link_user_id, application_scheme);
			} catch (Exception e) {
				LogUtil.d("account link", "parameter parsing failed.");
			}
		}
		if(uri != null && uri.getScheme().equals(customUrlScheme) && uri.getHost() != null && uri.getHost().equals("xflag-connect")) {

			try {
				String session = uri.getQueryParameter("session");

				LogUtil.d("xflag link oc", "session received");

				MonsterStrike.setXflagTokenParams(session);
			} catch (Exception e) {
				LogUtil.d("account link", "parameter parsing failed.");
			}
		}

        //アプリ起動時のdeeplink state保存
        if(uri != null && uri.getScheme().equals(customUrlScheme) && uri.getHost() != null && uri.getHost().equals("deeplink")) {
            MonsterStrike.handleDeepLink(uri);
        }
        else if ((deepLinkType!= null) && (!deepLinkType.isEmpty()) && (savedInstanceState == null)) {
            MonsterStrike.handleDeepLinkString(deepLinkType);
        }

        //アプリ起動時のdeeplinkプロセス呼び出し
        tryDeepLinkAction();

        // Deeplink named room
        if (uri != null && uri.getScheme().equals(customUrlScheme) && uri.getHost() != null
                && uri.getHost().equals("joinroom")) {
            // A named room sets the invite id and then a deeplink of type "room" with id 2.
            String inviteCode = Uri.encode(uri.getQueryParameter("id"));
            if (inviteCode != null && inviteCode.length() != 0) {
                setInviteRoomId(inviteCode);
                MonsterStrike.setDeepLinkParams("room",2);
            }
        }

		if( uri != null && uri.getScheme().equals(customUrlScheme) && uri.getHost() != null && uri.getHost().equals("promotion_serial") ){

			try {
				// The id comes from the last path segment, and the serial is read only when the id
				// is 0. For example, "/0?promotion_serial=AB" gives (0, "AB") and "/5" gives (5,
				// ""), while a non-numeric segment is caught and ignored.
				int promotion_id = Integer.parseInt(uri.getLastPathSegment());

				String promotion_serial = "";
				if (promotion_id == 0) {
					promotion_serial = Uri.encode(uri.getQueryParameter("promotion_serial"));
				}

				LogUtil.d("promotion_serial", "promotion_serial:" + promotion_serial);
				LogUtil.d("promotion_serial", "promotion_id:" + promotion_id);

				MonsterStrike.setPromotionSerial(promotion_id, promotion_serial);
			} catch (Exception e) {
				LogUtil.d("promotion_serial", "promotion_serial parsing failed.");
			}
		}

        // Register the push token when Google Play services are available
        if (checkPlayServices()) {
            LogUtil.d("ms_gcm","checkPlayServices succeeds\n");
            try{

				// The token arrives asynchronously and is handed to both native code and AdHelper.
				// A failed task is only logged.
				FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (!task.isSuccessful()) {
							Log.w(TAG, "getInstanceId failed", task.getException());
							return;
						}
                        String token = task.getResult();

						MonsterStrike.this.setPushNotifyDeviceToken(token);
										
						// Upadte UninstallToken for AppsFlyer
                        AdHelper.updateServerUninstallToken(token);
					}
				});
			}
			catch(Exception e)
			{
				Log.e(TAG,"FireBase getInstanceId failed :"+e.getMessage());
			}

        }

        // Add BrodcastListener
        try{
			// Headset Plug/Unplug
            if (Build.VERSION.SDK_INT >= 33) {
                // Both the headset plug action and the becoming-noisy action go to the same
                // receiver. Registration errors are swallowed.
                SystemHelper.registerStrikeReceiver(this, broadcastReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
                SystemHelper.registerStrikeReceiver(this, broadcastReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            } else {
                registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
                registerReceiver(broadcastReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            }
        }catch(Exception e){
        }

        // Each ad bridge gets this activity, and the reward bridge is kept in a field.
        mCytazoRewardBridge = new AdfurikunRewardActivityBridge(this);
        jp.tjkapp.cytazo.interstitial.cocos2dx.CytazoInterstitialActivityBridge.activity = this;
        jp.tjkapp.cytazo.banner.cocos2dx.CytazoBannerActivityBridge.activity = this;
        jp.tjkapp.cytazo.rectangle.cocos2dx.CytazoRectangleActivityBridge.activity = this;
        jp.tjkapp.cytazo.nativead.cocos2dx.CytazoNativeAdActivityBridge.appActivity = this;
        jp.tjkapp.cytazo.appopenad.cocos2dx.CytazoAppOpenAdActivityBridge.activity = this;

		//-- For Google Play Game Service { --

		PlayGamesSdk.initialize(this);
		SharedPreferences sp = mContext.getSharedPreferences(GAMEHELPER_APP_SHARED_PREFS, Context.MODE_PRIVATE);
		mIsPreviouslySignedIn = sp.getInt(KEY_SIGN_IN_APP, 0) == 1 ? true : false;

		//-- } For Google Play Game Service --

		if (Build.VERSION.SDK_INT >= 33) {
			registerBackCallback();
		}
    }

	@Override
	public void onNewIntent( Intent intent ){

		// setIntent makes getIntent return this intent. A clone is kept for the posted runnable,
		// which runs on the main looper after this callback returns.
		super.onNewIntent(intent);

		setIntent( intent );

		// Also save it for invitateIntent
		invitate_intent = (Intent)intent.clone();

		Handler mainHandler = new Handler(ins.getMainLooper());
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				LogUtil.d("invite", "newIntent on.");

				Intent intent = getInvitateIntent();
				if (intent != null) {
					Uri uri = intent.getData();
					String deepLinkType = intent.getStringExtra("deeplink_type");

					// An intent without data goes through the deeplink_type extra path only. A
					// null type is ignored.
					if(uri == null) {
						MonsterStrike.handleDeepLinkString(deepLinkType);
						MonsterStrike.runPendingDeepLinkAction();
						return;
					}

					String customUrlScheme = getAppCustomUrlScheme(MonsterStrike.this);
					LogUtil.d("onNewIntent", "customUrlScheme == " + customUrlScheme);
					LogUtil.d("onNewIntent", "uri == " + uri.toString());

					LogUtil.d("invite","new activity...");

					String source = uri.getQueryParameter("utm_source");
					String gclid  = uri.getQueryParameter("gclid");
					boolean isCampaign = false;
					if (source != null && source.length() > 0) {
						isCampaign = true;
					}
					if (gclid != null && gclid.length() > 0) {
						isCampaign = true;
					}

					// Campaign URIs are handled on their own: when utm_source or gclid is present,
					// none of the host branches below run.
					if (isCampaign == true) {
						GACampaignTrack(uri.toString());
						LogUtil.d("invite","newIntent GACampaignTrack.");
					} else {

						if(uri.getScheme().equals(customUrlScheme) && uri.getHost() != null) {
							LogUtil.d("invite","uri.getHost()="+uri.getHost());
							LogUtil.d("invite","uri.getPath()="+uri.getPath());
							LogUtil.d("invite","uri.getPath()="+uri.getEncodedPath());


							if(uri.getHost().equals("invitation")) {
								// Cocos2dx Invitation
								// Set Invitate Uri to From invitation
								String invite_id = uri.getQueryParameter("invitation_code");
								String invite_key = uri.getQueryParameter("invitation_key");

								// An invitation code is required, while the key may be null.
								if (invite_id != null && invite_id.length() != 0) {
									LogUtil.d("invite", "invitate_id:" + invite_id);
									LogUtil.d("invite", "invitate_key:" + invite_key);
									Cocos2dxInvitation.setInvitateCampagin(invite_id, invite_key);
								}
							}
			        		
			        		if (uri.getHost().equals("monsuto-appbank") && uri.getPath().equals("/reward")) {
			        			setCallFromMonsutoAppBankReward(true);
			        		}

			        		if(uri.getHost().equals("joingame")){
								String query = uri.getEncodedQuery();
			        			if( query == null ){
			        				return;
			        			}

								// The plain code is the raw encoded text after the first '='. For
								// example, "join=abc" gives "abc". When no '=' exists, n is -1 and
								// the whole query is used.
								int n = query.indexOf('=',0);
								int len = query.length();
								String code = query.substring(n+1,len);

			        			String fromText = uri.getQueryParameter( "from" );
								String inviteFrom = Uri.encode(fromText);

								// With a from value present, the GL call uses the decoded and
								// re-encoded join parameter instead of the raw substring.
								if (code != null && !code.equals("") && inviteFrom != null && !inviteFrom.equals("")) {
									String code_id = Uri.encode(uri.getQueryParameter( "join" ));
									LogUtil.d("joingame", "GL newIntent receive inviteCode:" + code_id + "inviteFrom:" + inviteFrom);
									MonsterStrike.setGLSchemeJoinGame(code_id, inviteFrom);
								} else if (code.length() != 0 && code.length() != 0) {
									LogUtil.d("joingame","cont wake invite_code:"+code);
									MonsterStrike.setScheameJoinGame(code);
								}
			        		}
							if(uri.getHost().equals("joingacha")){
								String query = uri.getEncodedQuery();

								// Same rules as in onCreate, but nothing happens when the URI has
								// no query.
								if( query == null ){
									return;
								}

								String text = uri.getQueryParameter( "join" );
								String fromText = uri.getQueryParameter( "from" );
								String gacha_group_id = uri.getQueryParameter("g");
								String code_id = Uri.encode(text);
								String inviteFrom = Uri.encode(fromText);
								String group_id = Uri.encode(gacha_group_id);
								if( code_id != null && !code_id.equals("") && inviteFrom != null && !inviteFrom.equals("") && group_id != null && !group_id.equals("")){
									String join_code = Uri.encode(uri.getQueryParameter( "join" ));
									LogUtil.d("joingacha", "GL newIntent receive inviteCode:" + join_code + "gacha_group_id:" + group_id + "inviteFrom:" + inviteFrom);
									MonsterStrike.setGLSchemeJoinMultiGacha(join_code, group_id, inviteFrom);
								}else{
									if(code_id != null && group_id != null && code_id.length() != 0 && group_id.length() != 0){
										LogUtil.d("joingame", "cont wake invite_code:"+code_id);
										MonsterStrike.setSchemeJoinMultiGacha(code_id, group_id);
									}
								}
							}

							if(uri.getHost().equals("joinscramble")){
								String query = uri.getEncodedQuery();
								if( query == null ){
									return;
								}
								int n = query.indexOf('=',0);
								int len = query.length();
								// The plain code is again the raw text after the first '=', for
								// example "join=xy" gives "xy".
								query = query.substring(n+1,len);
								String fromText = uri.getQueryParameter( "from" );
								String inviteFrom = Uri.encode(fromText);
								if(query != null && !query.equals("") && inviteFrom != null && !inviteFrom.equals("")){
									String code_id = Uri.encode(uri.getQueryParameter( "join" ));
									LogUtil.d("joingame","GL newIntent receive inviteCode:"+code_id+"inviteFrom:"+inviteFrom);
									MonsterStrike.setGLSchemeJoinSeesaw(code_id, inviteFrom);
								}else if(query.length() != 0 && query.length() != 0){
									LogUtil.d("joingame","cont wake invite_code:"+query);
									MonsterStrike.setScheameJoinSeesaw(query);
								}
							}

							if(uri.getHost().equals("joinevent")){
								String query = uri.getEncodedQuery();
								if( query == null ){
									return;
								}
								String text = uri.getQueryParameter( "join" );
								String fromText = uri.getQueryParameter( "from" );
								String eventType = uri.getQueryParameter("e_type");
								String eventId = uri.getQueryParameter("e_id");
								if(text != null && !text.equals("") && fromText != null && !fromText.equals("") && eventType != null && !eventType.equals("") && eventId != null && !eventId.equals("")){
									String code_id = Uri.encode(text);
									String type = Uri.encode(eventType);
									String id = Uri.encode(eventId);
									String inviteFrom = Uri.encode(fromText);
									LogUtil.d("joinevent","GL newIntent receive inviteCode:"+code_id+"event_type:"+type+"event_id:"+id+"inviteFrom:"+inviteFrom);
									MonsterStrike.setGLSchemeJoinMultiEvent(code_id, type, id, inviteFrom);
								}else if( text != null && !text.equals("") && eventType != null && !eventType.equals("") && eventId != null && !eventId.equals("") ){
									String code_id = Uri.encode(text);
									String type = Uri.encode(eventType);
									String id = Uri.encode(eventId);
									LogUtil.d("joinevent","cont wake invite_code:"+code_id);
									MonsterStrike.setSchemeJoinMultiEvent(code_id, type, id);
								}
							}

							if(uri.getHost().equals("account_linking")) {
								try {
									String link_user_id = uri.getQueryParameter("link_user_id");
									int application_id = Integer.parseInt(uri.getQueryParameter("application_id"));
									String application_scheme = uri.getQueryParameter("application_scheme");

									LogUtil.d("account link", "link_user_id: " + link_user_id);
									LogUtil.d("account link", "application_id: " + application_id);
									LogUtil.d("account link", "application_scheme: " + application_scheme);

									MonsterStrike.setApplicationLinkingParams(application_id, link_user_id, application_scheme);
								} catch(Exception e) {
									LogUtil.d("account link", "parameter parsing failed.");
								}
							}

							if(uri.getScheme().equals(customUrlScheme) && uri.getHost().equals("xflag-connect")) {

								try {
									String session = uri.getQueryParameter("session");

									LogUtil.d("xflag lignk ni", "session received");

									MonsterStrike.setXflagTokenParams(session);
								} catch (Exception e) {
									LogUtil.d("account link", "parameter parsing failed.");
								}
							}

							//deeplink state保存
							if(uri.getHost().equals("deeplink")) {
								MonsterStrike.handleDeepLink(uri);
							}
							else if ((deepLinkType != null) && !deepLinkType.isEmpty()) {
								MonsterStrike.handleDeepLinkString(deepLinkType);
							}

							//deeplinkプロセス呼び出し
							MonsterStrike.runPendingDeepLinkAction();

							if(uri.getHost().equals("promotion_serial")) {

								try {
									int promotion_id = Integer.parseInt(uri.getLastPathSegment());

									String promotion_serial = "";
									if (promotion_id == 0) {
										promotion_serial = Uri.encode(uri.getQueryParameter("promotion_serial"));
									}

									LogUtil.d("promotion_serial", "promotion_serial:" + promotion_serial);
									LogUtil.d("promotion_serial", "promotion_id:" + promotion_id);

									MonsterStrike.setPromotionSerial(promotion_id, promotion_serial);
								} catch(Exception e) {
									LogUtil.d("promotion_serial", "promotion_serial parsing failed.");
								}
							}

							if (uri != null && uri.getScheme().equals(customUrlScheme) && uri.getHost() != null
									&& uri.getHost().equals("joinroom")) {
								String inviteCode = Uri.encode(uri.getQueryParameter("id"));
								if (inviteCode != null && inviteCode.length() != 0) {
									MonsterStrike.setInviteRoomId(inviteCode);
									MonsterStrike.setDeepLinkParams("room", 2);
								}
							}
			        	}
					}
				}
			}
		} );
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final @NonNull String[] permissions, final @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 0: // createInvitationView
				if (PermissionUtils.verifyPermissions(grantResults)) {
				     // The pending request holds its target weakly, so creation is skipped if the
				     // activity is gone. The pending entry is cleared whether the permission was
				     // granted or not.
				     GrantableRequest pending = MonsterStrikePermissionsDispatcher.pendingCreateInvitationView;
				     if (pending != null)
				     {
				         MonsterStrikePermissionsDispatcher.MonsterStrikeCreateInvitationViewPermissionRequest request = (MonsterStrikePermissionsDispatcher.MonsterStrikeCreateInvitationViewPermissionRequest)pending;
				         MonsterStrike target = (MonsterStrike)request.weakTarget.get();
				         if (target != null) {
				             target.createInvitationView(request.invitationViewCreator);
				         }
				     }
				} else {
					showDeniedForReadContacts();
				}
				MonsterStrikePermissionsDispatcher.pendingCreateInvitationView = null;
				break;
			case 1: // fetchContacts
				if (PermissionUtils.verifyPermissions(grantResults)) {
					fetchContacts();
				} else {
					showDeniedForReadContacts();
				}
				break;
			case 2: // fetchLocation
				if (PermissionUtils.verifyPermissions(grantResults)) {
					fetchLocation();
				}
				break;
			case 3: // registerToPhotoAlbumWithExternalStorage
				if (PermissionUtils.verifyPermissions(grantResults)) {
				     GrantableRequest pending = MonsterStrikePermissionsDispatcher.pendingRegisterToPhotoAlbum;
				     if (pending != null)
				     {
				         MonsterStrikePermissionsDispatcher.MonsterStrikeRegisterToPhotoAlbumWithExternalStoragePermissionRequest target = (MonsterStrikePermissionsDispatcher.MonsterStrikeRegisterToPhotoAlbumWithExternalStoragePermissionRequest)pending;
				         if ((MonsterStrike)target.weakTarget.get() != null) {
				             registerToPhotoAlbumWithExternalStorage(target.directory, target.fileName);
				         }
				     }
				} else {
				     // Both branches report the same denial to native code.
				     if (!PermissionUtils.shouldShowRequestPermissionRationale(this, MonsterStrikePermissionsDispatcher.registerToPhotoAlbumPermissions))
				     {
				         // User selected to "Never Ask Again"
				         photoAlbumAccessDenyWithExternalStorage();
				     }
				     else
				     {
				         photoAlbumAccessDenyWithExternalStorage();
					}
				}
				MonsterStrikePermissionsDispatcher.pendingRegisterToPhotoAlbum = null;
				break;
			case 4: // requestPostNotificationsPermission
				if (PermissionUtils.verifyPermissions(grantResults)) {
					requestPostNotificationsPermissionImpl();
				} else {
					// A denial where no rationale should be shown is treated as never ask again,
					// which blocks later prompts.
					if (!PermissionUtils.shouldShowRequestPermissionRationale(this, MonsterStrikePermissionsDispatcher.postNotificationsPermissions)) {
						// User selected to "Never Ask Again"
						neverAskAgainPostNotificationsPermission();
					} else {
						denyPostNotificationsPermission();
					}
				}
				break;
		}
		jp.co.oblato.monsterstrike.beacon.BeaconHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		locationHelper.checkState = LocationDispatcher.CheckState.STOP;
		applyShortAspectScreenAdjustment();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("ActivityResult","onActivityResult("+requestCode+","+resultCode+","+data);
		int storeId = MonsterStrike.getIabId();
		
		super.onActivityResult(requestCode, resultCode, data);

		if( mailInvitationHelper != null ){
			mailInvitationHelper.onActivityResult(requestCode, resultCode, data);
			// Returned from the SMS invitation screen
			if (requestCode == 10) {
				Cocos2dxInvitation.getInstance().sendSMSResult(false);
				mailInvitationHelper.clearPending();
			}
		}
		//Backup
		xflagBackup.onActivityResult(requestCode,resultCode, data );
		//Beacon
		jp.co.oblato.monsterstrike.beacon.BeaconHelper.onActivityResult(requestCode, resultCode, data);

		applyShortAspectScreenAdjustment();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final Configuration prevConfig = mLastConfiguration;
		mLastConfiguration = new Configuration(newConfig);

		if (prevConfig == null
				|| (newConfig.diff(prevConfig)
						& (ActivityInfo.CONFIG_SCREEN_LAYOUT
								| ActivityInfo.CONFIG_SCREEN_SIZE
								| ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE
								| ActivityInfo.CONFIG_DENSITY)) != 0) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
					&& getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					&& (newConfig.smallestScreenWidthDp < 600)
					&& !isInMultiWindowMode()) {
				return;
			}

			// While a web view is open, the change is only recorded, so the web view can handle it
			// later.
			if (Cocos2dxWebView.isOpenWebView()) {
				Cocos2dxWebView.markConfigurationChangedWhileOpen();
				return;
			}

			judgeSystemUI();
			applyShortAspectScreenAdjustment();
		}
	}

	private void restoreStatusBarHiddenForShortAspect() {
		// Acts only after bars were hidden and no web view is open. On API 30+ it shows the status
		// bar, then lets judgeSystemUI choose the final UI state.
		if (isStatusBarHiddenForShortAspect && !Cocos2dxWebView.isOpenWebView()) {
			LogUtil.d("ImmersiveMode", "======== restoreStatusBarHiddenForShortAspect ========");
			isStatusBarHiddenForShortAspect = false;
			isActiveImmersiveMode = false;
			if (Build.VERSION.SDK_INT >= 30) {
				WindowInsetsController controller = getWindow().getInsetsController();
				if (controller != null) {
					controller.show(WindowInsets.Type.statusBars());
				}
			}
			judgeSystemUI();
		}
	}

	public static boolean isStatusBarShownOverGame() {
		// Returns false on devices that are not full-screen style. Otherwise it returns true
		// unless setTallLayout(false) has been called.
		if (!Cocos2dxActivity.isFullScreenStyleDevice()) {
			return false;
		}

		// null 未設定
		Boolean tallLayout = sTallLayout;
		return tallLayout == null || tallLayout;
	}

	public static void setTallLayout(boolean tallLayout) {
		// The value is stored even when there is no activity, so the next apply uses it. When an
		// activity exists, the apply is run on the UI thread.
		sTallLayout = tallLayout;
		final MonsterStrike activity = ins;
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.applyShortAspectScreenAdjustment();
			}
		});
	}

	public boolean applyShortAspectScreenAdjustment() {
		// Returns false and restores the bars when the status bar should stay visible, or returns
		// false with no change while a web view is open. Otherwise it hides the status bar, hides
		// navigation only when the device style and the user setting both allow it, and returns
		// true.
		if (isStatusBarShownOverGame()) {
			restoreStatusBarHiddenForShortAspect();
			return false;
		}

		if (Cocos2dxWebView.isOpenWebView()) {
			return false;
		}

		int versionCode = Build.VERSION.SDK_INT;
		LogUtil.d("ImmersiveMode", "======== applyShortAspectScreenAdjustment ========");

		Window window = getWindow();
		View decorView = window.getDecorView();

		boolean fullScreen = Cocos2dxActivity.isFullScreenStyleDevice() && Cocos2dxActivity.getUserFullScreenSetting();

		if (versionCode >= 30) {
			WindowInsetsController controller = window.getInsetsController();
			if (controller != null) {
				isActiveImmersiveMode = true;
				isStatusBarHiddenForShortAspect = true;

				if (fullScreen) {
					controller.hide(WindowInsets.Type.navigationBars());
				} else {
					controller.show(WindowInsets.Type.navigationBars());
				}
				controller.hide(WindowInsets.Type.statusBars());
				i_2.k(controller);
			}
			// On API 30+ the legacy visibility flags are also set, with immersive sticky and
			// hidden navigation only in full-screen mode.
			decorView.setSystemUiVisibility(fullScreen
					? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					: View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		} else {
			// Below API 30, window flags force full screen, and navigation is hidden only in
			// full-screen mode.
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
			if (fullScreen) {
				uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			decorView.setSystemUiVisibility(uiOptions);
			isStatusBarHiddenForShortAspect = true;
		}

		// Forced, so the exclusion rectangle is reset after every layout change this method makes.
		refreshExclusionReacts(true);
		return true;
	}

	@NeedsPermission(Manifest.permission.READ_CONTACTS)
	public void createInvitationView(Runnable invitationViewCreator)
	{
		// Reached through the contacts permission flow. It runs the creator supplied by
		// invitationDispatcher.showView.
		invitationViewCreator.run();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key action is mirrored to native code unless a web view is displayed. The event
        // still goes to the normal dispatch either way.
        if (!Cocos2dxWebView.isDispWebView()) {
            setDispatchKeyAction(event.getAction(), event.getKeyCode());
        }
        return super.dispatchKeyEvent(event);
    }

	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		// Filtering applies only on PC. A finger down is copied and held for 50 ms. A second
		// pointer within 10 ms of the down marks a wheel pinch, which is swallowed until up or
		// cancel. For example, a pointer at 5 ms is swallowed, while one at 20 ms first releases
		// the held down and is then dispatched.
		if (!mIsGoogleForPC) {
			return super.dispatchTouchEvent(event);
		}

		int actionMasked = event.getActionMasked();
		if (actionMasked == MotionEvent.ACTION_DOWN) {
			mIgnoreWheelPinch = false;
			// Any event still held from an earlier gesture is dispatched first, so it is not lost.
			releaseHeldFingerDown();
			// Only finger input is held back. Mouse and stylus downs pass straight through.
			if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
				// ホイールのピンチが来る可能性を考慮して一呼吸置く
				mHeldFingerDown = MotionEvent.obtain(event);
				mainLoopHandler.postDelayed(mReleaseHeldFingerDown, FINGER_DOWN_HOLD_MS);
				return true;
			}
		} else if (mIgnoreWheelPinch) {
			// ホイールのピンチは一切受け付けない
			if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
				mIgnoreWheelPinch = false;
			}
			return true;
		} else if (mHeldFingerDown != null) {
			if (actionMasked != MotionEvent.ACTION_POINTER_DOWN
					|| event.getPointerCount() != 2
					|| event.getEventTime() - event.getDownTime() > WHEEL_PINCH_MAX_INTERVAL_MS) {
				// ピンチじゃないので一呼吸置いてたやつは実行
				releaseHeldFingerDown();
			} else {
				// ホイールのピンチ
				mainLoopHandler.removeCallbacks(mReleaseHeldFingerDown);
				mHeldFingerDown.recycle();
				mHeldFingerDown = null;
				mIgnoreWheelPinch = true;
				return true;
			}
		}

		return super.dispatchTouchEvent(event);
	}

	private Handler mainLoopHandler;
	/**
	 * An owned copy made with MotionEvent.obtain. It must be recycled after it is dispatched or
	 * discarded.
	 */
	private MotionEvent mHeldFingerDown = null;

	private final Runnable mReleaseHeldFingerDown = new Runnable() {
		@Override
		public void run() {
			releaseHeldFingerDown();
		}
	};

	private void releaseHeldFingerDown() {
		// Cancels the pending timer and clears the field before dispatching, so a re-entrant call
		// sees nothing held. super.dispatchTouchEvent is called directly, which bypasses the pinch
		// filter.
		mainLoopHandler.removeCallbacks(mReleaseHeldFingerDown);
		MotionEvent ev = mHeldFingerDown;
		if (ev == null) {
			return;
		}
		mHeldFingerDown = null;
		super.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// A null intent is replaced with an empty Intent before being passed on.
		super.startActivityForResult(intent == null ? new Intent() : intent, requestCode);
	}

	public static boolean checkAccessScheduleAlarm()
	{
		return checkAccessScheduleAlarm(ins);
	}

	public static boolean checkAccessScheduleAlarm(Context context) {
		// Below API 31 this returns true. On 31+ it reports canScheduleExactAlarms, and a missing
		// context or alarm manager gives false.
		if (Build.VERSION.SDK_INT >= 31) {
			if (context != null) {
				AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				if (manager != null) {
					return manager.canScheduleExactAlarms();
				}
			}
			return false;
		}

		return true;
	}

	public static void requestScheduleAlarmPermission(boolean isCallFromNativeEvent) {
		if (ins == null) {
			return;
		}

		if (android.os.Build.VERSION.SDK_INT < 31) {
			return;
		}

		// Calls not from a native event stop when access is already granted or the user has been
		// asked to skip. Native events always show the dialog on API 31+.
		if (!isCallFromNativeEvent) {
			if (checkAccessScheduleAlarm() || ins.isSkipRequestScheduleAlarmPermission) {
				return;
			}
		}

		showScheduleAlarmPermissionDialog();
	}

	private static void showScheduleAlarmPermissionDialog() {
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog cannot be cancelled. The positive button opens the exact-alarm
				// settings for this package and sets the flag that makes onResume re-check. A
				// missing settings activity is ignored, and skipping does nothing.
				AlertDialog.Builder builder = new AlertDialog.Builder(ins)
						.setTitle(R.string.ScheduleAlarmPermission_title)
						.setMessage(R.string.ScheduleAlarmPermission_body)
						.setCancelable(false);

				builder.setPositiveButton(R.string.ScheduleAlarmPermission_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + mContext.getPackageName()));
							ins.startActivity(intent);
							MonsterStrike.ins.isEditingScheduleAlarmConfig = true;
							return;
						} catch (ActivityNotFoundException e) {
						}
					}
				});
				builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				builder.create().show();
			}
		});
	}

	public void refreshExclusionReacts(boolean forcible) {
		// API 29+ only. The whole decor drawing rectangle is excluded from system gestures. An
		// empty rectangle is skipped, and a call that is not forced updates only when the
		// rectangle has changed.
		if (Build.VERSION.SDK_INT >= 29) {
			Window window = getWindow();
			View view = window.getDecorView();
			Rect rect = new Rect();
			view.getDrawingRect(rect);
			if (!rect.isEmpty()) {
				if (forcible
						|| exclusionRects == null
						|| exclusionRects.isEmpty()
						|| !exclusionRects.get(0).equals(rect)) {
					LogUtil.d("ImmersiveMode", "======== refreshExclusionReacts ========");
					LogUtil.d("ImmersiveMode", rect.toString());
					List<Rect> rects = Arrays.asList(rect);
					exclusionRects = rects;
					window.setSystemGestureExclusionRects(rects);
				}
			}
		}
	}

	@UiThread
	private void locationAlertDialog()
	{
		// Shown when the location helper reports no support. Both buttons stop the dispatcher. The
		// positive button also opens the location settings so that onResume restarts the fetch.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(R.string.LocationUsePermission_title)
			.setMessage(R.string.LocationUsePermission_body)
			.setCancelable(false);

		builder.setPositiveButton(R.string.LocationUsePermission_button, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				MonsterStrike mom = MonsterStrike.this;
				try {
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					mom.startActivity(intent);
					MonsterStrike.ins.isEditingLocationConfig = true;
				}catch (ActivityNotFoundException e) {
				}
				mom.locationDispatcher.stop();
			}
		});
		builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				locationDispatcher.stop();
			}
		});

		builder.create().show();
	}

	public static boolean isReadContactsPermission(){
		int write = ContextCompat.checkSelfPermission(MonsterStrike.mContext, Manifest.permission.READ_CONTACTS);
		if(write == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isLocationPermission(){
		// Returns true only when both fine and coarse location are granted.
		int fine_local = ContextCompat.checkSelfPermission(MonsterStrike.mContext, Manifest.permission.ACCESS_FINE_LOCATION);
		int coarse_local = ContextCompat.checkSelfPermission(MonsterStrike.mContext, Manifest.permission.ACCESS_COARSE_LOCATION);

		if ((fine_local == PackageManager.PERMISSION_GRANTED) &&
			(coarse_local == PackageManager.PERMISSION_GRANTED)) {
			return true;
		} else {
			return false;
		}
	}

	public static void registerToPhotoAlbum(String directory, String fileName) {
		// API 33+ needs no storage permission. Below that, a missing permission stores the pending
		// request and asks with code 3, which onRequestPermissionsResult completes.
		if (Build.VERSION.SDK_INT >= 33) {
			registerToPhotoAlbumWithMediaImages(directory, fileName);
			return;
		}
		MonsterStrike activity = ins;
		String[] permissions = MonsterStrikePermissionsDispatcher.registerToPhotoAlbumPermissions;
		if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
			registerToPhotoAlbumWithExternalStorage(directory, fileName);
			return;
		}
		MonsterStrikePermissionsDispatcher.pendingRegisterToPhotoAlbum =
				new MonsterStrikePermissionsDispatcher.MonsterStrikeRegisterToPhotoAlbumWithExternalStoragePermissionRequest(activity, directory, fileName);
		ActivityCompat.requestPermissions(activity, permissions, 3);
	}

	public static void registerToPhotoAlbumImpl(String directory, String fileName) {
		// The directory and file name are concatenated directly, so the directory must end with a
		// separator. A missing source file is reported as a failure at once.
		File file = new File(directory + fileName);
		if (!file.exists()) {
			failedSavePhoto();
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		// On API 30+ the row is inserted with IS_PENDING=1, written as PNG, then published by
		// setting IS_PENDING=0. A write failure deletes the row. Older versions write to
		// Pictures/MonsterStrike and register the path. After either path, the source file is
		// deleted and success is reported.
		if (Build.VERSION.SDK_INT >= 30) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
			values.put(MediaStore.MediaColumns.IS_PENDING, 1);
			ContentResolver contentResolver = mContext.getContentResolver();
			Uri uri = contentResolver.insert(MediaStore.Images.Media.getContentUri("external_primary"), values);
			try (OutputStream stream = contentResolver.openOutputStream(uri)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				stream.flush();
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
				contentResolver.delete(uri, null, null);
				failedSavePhoto();
				return;
			}
			values.clear();
			values.put(MediaStore.MediaColumns.IS_PENDING, 0);
			contentResolver.update(uri, values, null, null);
		} else {
			String albumPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
					+ "/MonsterStrike";
			File albumDir = new File(albumPath);
			if (!albumDir.exists()) {
				albumDir.mkdir();
			}
			File outFile = new File(albumPath, fileName);
			try (OutputStream stream = new FileOutputStream(outFile)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				stream.flush();
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
				failedSavePhoto();
				return;
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
			values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
			ContentResolver contentResolver = mContext.getContentResolver();
			contentResolver.update(contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), values,
					null, null);
		}
		file.delete();
		successSavePhoto();
	}

	@NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	public static void registerToPhotoAlbumWithExternalStorage(String directory, String fileName) {
		registerToPhotoAlbumImpl(directory, fileName);
	}

	public static void registerToPhotoAlbumWithMediaImages(String directory, String fileName) {
		registerToPhotoAlbumImpl(directory, fileName);
	}

	@OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	@OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	public static void photoAlbumAccessDenyWithExternalStorage() {
		denyAccessSavePhoto();
	}

	public static String getClipboardText() {
		return clipboardText;
	}

	public static boolean isLowSpecMachines() {
		// Low spec means MemTotal below 512 MB. A failed read returns 0, which also counts as low
		// spec. /proc/meminfo is read twice, once for the log and once for the result.
		ActivityManager activityManager = (ActivityManager)(ins.getSystemService(Context.ACTIVITY_SERVICE));
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		LogUtil.d("LinuxHeap", "memoryInfo.availMem[MB] = " + (int)(memoryInfo.availMem/1024/1024));
		LogUtil.d("LinuxHeap", "memoryInfo.threshold[MB] = " + (int)(memoryInfo.threshold/1024/1024));
		LogUtil.d("LinuxHeap", "memoryInfo.lowMemory = " + memoryInfo.lowMemory);
		
		LogUtil.d("JavaHeap", "maxMemory[MB] = " + Runtime.getRuntime().maxMemory()/1024/1024);	
		LogUtil.d("NaitiveHeap", "getNativeHeapAllocatedSize[MB] = " + Debug.getNativeHeapAllocatedSize()/1024/1024);
		LogUtil.d("RSS", "Memory[MB] = " + ins.getTotalMemorySize());
		
		return(ins.getTotalMemorySize() < 512);
	}

	/**
	 * Each static track method below forwards to an instance method on ins, so it throws when no
	 * activity instance exists.
	 */
	public static void didBecomeActiveEvent() {
		MonsterStrike.ins.sendBecomeActiveEvent();
	}

	private void sendBecomeActiveEvent() {
		AdHelper.sendDidBecomeActiveEvent(this);
	}

	public static void trackLogin() {
		MonsterStrike.ins.sendLoginEvent();
	}

	public void sendLoginEvent() {
		AdHelper.debugTrace("trackLogin");
		EnvProvider.MAT.isEnable();
	}

	public static void trackRegistration() {
		MonsterStrike.ins.sendRegistrationEvent();
	}

	public void sendRegistrationEvent() {
		AdHelper.debugTrace("trackRegistration");
		EnvProvider.MAT.isEnable();
	}

	public static void trackUnlockedAchievementEvent(int achievementSeq) {
		MonsterStrike.ins.sendUnlockedAchievementEvent(achievementSeq);
	}

	public void sendUnlockedAchievementEvent(int achievementSeq) {
		AdHelper.debugTrace("trackUnlockedAchievementEvent");
		EnvProvider.MAT.isEnable();
	}

	public static void trackGachaPlayEvent(String drawMaterialId) {
		MonsterStrike.ins.sendGachaPlayEvent(drawMaterialId);
	}

	public void sendGachaPlayEvent(String drawMaterialId) {
		AdHelper.debugTrace("trackGachaPlayEvent");
		// Sent only when FirebaseAnalytics is enabled in EnvProvider.
		if (EnvProvider.FirebaseAnalytics.isEnable()) {
			FirebaseAnalyticsHelper.trackGachaPlayEvent(drawMaterialId);
		}
	}

	public static void trackMultiPlayEvent() {
		MonsterStrike.ins.sendMultiPlayEvent();
	}

	public void sendMultiPlayEvent() {
		AdHelper.debugTrace("trackMultiPlayEvent");
		// Sent only when AppsFlyer is enabled in EnvProvider.
		if (EnvProvider.AppsFlyer.isEnable()) {
			AppsFlyerHelper.trackMultiPlayEvent();
		}
	}

	public static void trackTutorialCompletion() {
		MonsterStrike.ins.sendTutorialCompletionEvent();
	}

	public void sendTutorialCompletionEvent() {
		AdHelper.debugTrace("trackTutorialCompletion");
		EnvProvider.MAT.isEnable();
		if (EnvProvider.AppsFlyer.isEnable()) {
			AppsFlyerHelper.trackTutorialCompletionEvent();
		}
	}

	public static void trackOrbUseEvent(String useMonster, String drawMaterialId, int drawMaterialNum) {
		MonsterStrike.ins.sendOrbUseEvent(useMonster, drawMaterialId, drawMaterialNum);
	}

    public void sendOrbUseEvent(String useMonsterStr, String drawMaterialIdStr, int drawMaterialNum) {
		AdHelper.debugTrace("trackOrbUseEvent");
		if (EnvProvider.FirebaseAnalytics.isEnable()) {
			FirebaseAnalyticsHelper.trackOrbUseEvent(useMonsterStr, drawMaterialIdStr, drawMaterialNum);
		}
	}

	public static void trackStageClearEvent(String stageCode) {
		MonsterStrike.ins.sendStageClearEvent(stageCode);
	}

	public void sendStageClearEvent(String stageCode) {
		AdHelper.debugTrace("trackStageClearEvent");
		if (EnvProvider.FirebaseAnalytics.isEnable()) {
			// This stage marks the end of the tutorial
			if ("90000010".equals(stageCode)) {
				FirebaseAnalyticsHelper.trackTutorialCompletionEvent();
				return;
			}
			FirebaseAnalyticsHelper.trackStageClearEvent(stageCode);
		}
	}

	public static void trackLevelAchieved(int level) {
		MonsterStrike.ins.sendLevelAchieved(level);
	}

	public void sendLevelAchieved(int level) {
		AdHelper.debugTrace("trackLevelAchieved");
		if (EnvProvider.AppsFlyer.isEnable()) {
			AppsFlyerHelper.trackLevelAchieved(level);
		}
	}

	public static void trackPurchaseEvent(double price, String product_id, String currency, String eventName) {
		MonsterStrike.ins.sendPurchaseEvent(price, product_id, currency, eventName);
	}

	public void sendPurchaseEvent(double price, String product_id, String currency, String eventName) {
		AdHelper.debugTrace("trackPurchaseEvent");
		EnvProvider.MAT.isEnable();
		if (EnvProvider.AppsFlyer.isEnable()) {
			// Only the price, product id and currency are passed to AppsFlyerHelper.
			AppsFlyerHelper.trackPurchaseEvent(product_id, currency, price);
		}
	}

	// For Nested Class {

	private LocationDispatcher locationDispatcher = new LocationDispatcher() {
		@Override
		public void setEnabled(boolean yes) {
			locationHelper.active = yes;
		}
		@Override
		public double getLatitude() {
			Location location;
			LocationDispatcher.State state = locationHelper.state;
			if (state == LocationDispatcher.State.SUCCESS || state == LocationDispatcher.State.CACHE_ONLY) {
				location = locationHelper.location;
			} else if (state == LocationDispatcher.State.STOP) {
				location = locationHelper.getLastLocation();
			} else {
				location = null;
			}
			return location == null ? 0 : location.getLatitude();
		}
		@Override
		public double getLongitude() {
			Location location;
			LocationDispatcher.State state = locationHelper.state;
			if (state == LocationDispatcher.State.SUCCESS || state == LocationDispatcher.State.CACHE_ONLY) {
				location = locationHelper.location;
			} else if (state == LocationDispatcher.State.STOP) {
				location = locationHelper.getLastLocation();
			} else {
				location = null;
			}
			return location == null ? 0 : location.getLongitude();
		}
		@Override
		public LocationDispatcher.State getState() {
			// Report waiting while the user is in the location settings screen
			if (MonsterStrike.ins.isEditingLocationConfig) {
				return LocationDispatcher.State.WAIT;
			}
			return locationHelper.state;
		}
		@Override
		public LocationDispatcher.CheckState getCheckState() {
			return locationHelper.checkState;
		}
		@Override
		public void close() {
			locationHelper.close();
		}
		@Override
		public void startFetch() {
			// Resets the state to WAIT. checkState becomes WAIT when the permission is missing, so
			// callers can see a prompt is pending. The permission-checked fetch is posted to the
			// main thread.
			locationHelper.state = LocationDispatcher.State.WAIT;
			locationHelper.checkState = LocationDispatcher.CheckState.STOP;
			if (!isLocationPermission())
			{
				locationHelper.checkState = LocationDispatcher.CheckState.WAIT;
			}
			mainLoopHandler.post(new Runnable() {
				@Override
				public void run() {
					MonsterStrikePermissionsDispatcher.fetchLocationWithCheck(ins);
				}
			});
		}
		@Override
		public void stop() {
			locationHelper.stopFetch();
		}
		@Override
		public void setCacheOnly(boolean cacheOnly) {
			locationHelper.useCache = cacheOnly;
		}
	};

	@NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
	public void fetchLocation() {
		// Runs through the helper's runNow. When location is unsupported, a settings dialog is
		// shown instead of starting a fetch.
		locationHelper.runNow(new Runnable() {
			@Override
			public void run() {
				if (!locationHelper.supported)
				{
					locationAlertDialog();
					return;
				}

				locationHelper.startFetch();
			}
		});
	}

	@NeedsPermission(Manifest.permission.READ_CONTACTS)
	public void fetchContacts() {
		// Set after the contacts permission is granted, which marks the check complete for the
		// dispatcher.
		contactsHelper.checkState = ContactsDispatcher.CheckState.ON;
	}

	private InvitationDispatcher invitationDispatcher = new InvitationDispatcher() {
		@Override
		public void dismiss() {
			Cocos2dxInvitation.cancelInvitateSelected();
			if (displayViewCallback != null)
			{
				Cocos2dxInvitation.setInvitateSelecting(false);
				Cocos2dxInvitation.resetInvitateState();

		         if (Cocos2dxInvitation.isPhoneSelectPending()) {
		             Cocos2dxInvitation.getCurrentInstance().StartPhoneSelectAtInvitateUser(Cocos2dxInvitation.getPhoneSelectType());
		         }
			}
		}

		private InvitationDispatcher.DisplayViewCallback displayViewCallback;
		@Override
		public void showView(final Runnable invitationViewCreator, InvitationDispatcher.DisplayViewCallback callback) {
			// Stores the callback so dismiss knows a view was shown, then posts the
			// permission-checked view creation to the main thread.
			displayViewCallback = callback;
			mainLoopHandler.post(new Runnable() {
				@Override
				public void run() {
					MonsterStrikePermissionsDispatcher.createInvitationViewWithCheck(ins, invitationViewCreator);
				}
			});
		}
	};

	@OnPermissionDenied(Manifest.permission.READ_CONTACTS)
	public void showDeniedForReadContacts()
	{
		if(invitationDispatcher != null)
		{
			invitationDispatcher.dismiss();
		}
		if(contactsDispatcher != null)
		{
			contactsDispatcher.startCheck();
		}

	}


	/**
	 * The states run as follows: startCheck sets OFF, and stopCheck sets CHEKING and posts the
	 * permission-checked fetch. fetchContacts then sets ON when granted, and
	 * showDeniedForReadContacts resets to OFF when denied.
	 */
	private ContactsDispatcher contactsDispatcher = new ContactsDispatcher() 
	{
		@Override
		public ContactsDispatcher.CheckState getCheckState() {
			return contactsHelper.checkState;
		}
		@Override
		public void startCheck() {
			contactsHelper.checkState = ContactsDispatcher.CheckState.OFF;
		}
		@Override
		public void stopCheck() {
			if(contactsHelper != null)
			{
				contactsHelper.checkState = ContactsDispatcher.CheckState.CHEKING;
				mainLoopHandler.post(new Runnable() {
					@Override
					public void run() {
						MonsterStrikePermissionsDispatcher.fetchContactsWithCheck(ins);
					}
				});				
			}
			else
			{
				contactsHelper.checkState = ContactsDispatcher.CheckState.OFF;
			}
		}
	};
	
    /**
     * An extra "state" of 1 reports a wired plug, and anything else, including -1 when the extra
     * is absent as on the becoming-noisy action, reports unplugged. Native code is notified only
     * when the state changes: plug (1) gives true, noisy (-1) gives false, and a second noisy
     * gives nothing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        private int BACKUP_STATE = -1;

        @Override
        public void onReceive(Context mContext, Intent intent) {

            String action = intent.getAction();
            int state = intent.getIntExtra("state", -1);
            LogUtil.d("stateStatus", "call onReceive mBroadcastReceiver:" + action);
            if (BACKUP_STATE != state) {
                LogUtil.d("stateStatus", "call onReceive headsetStateStatus != curState then true..");

                if (state != 1) {
                    LogUtil.d("stateStatus", "call onReceive bluetooth headset.");
                    MonsterStrike.onHeadsetPlug(false);
                } else {
                    LogUtil.d("stateStatus", "call onReceive wire headset.");
                    MonsterStrike.onHeadsetPlug(true);
                }
            }

            this.BACKUP_STATE = state;
        }
    };

    /**
     * Wraps native error reports so recordCrashlyticsNonFatal can send them as non-fatal
     * exceptions.
     */
    public static class NativeNonFatalException extends RuntimeException {
        public NativeNonFatalException(String message) {
            super(message);
        }
    }
	// For Nested Class }

    static public String getAppCustomUrlScheme(Context context) {
        // This scheme is what onCreate and onNewIntent compare incoming URIs against.
        return context.getString(R.string.customUriScheme);
    }

	/**
	 * Created in onCreate and kept in this field so the reward bridge lives as long as the
	 * activity.
	 */
	AdfurikunRewardActivityBridge mCytazoRewardBridge;

}
