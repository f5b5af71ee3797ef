/*
 * Wraps the AppsFlyer SDK. init registers the attribution and deep-link callbacks, start begins
 * the SDK session, and the track methods log purchase, tutorial, level and multiplay events. Most
 * entry points return at once when EnvProvider.AppsFlyer.isEnable is false; handleDeepLink and the
 * two link generators don't check it. Links from both callbacks are turned into one string map,
 * which handleDeepLink translates into MonsterStrike deep-link parameters. Invite and ID-share
 * links are built asynchronously: the generators return "" at once, the result later lands in
 * invitationUrl or idShareUrl, and callers read those through the getters and clear them with the
 * reset methods.
 */
package jp.co.oblato.monsterstrike.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.co.oblato.monsterstrike.MonsterStrike;
import jp.co.oblato.monsterstrike.MonsterStrikeApplication;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppsFlyerHelper{
    /**
     * Assigned by init and used by start, so start has no context until init has run.
     */
    public static Context context;
    public static String invitationUrl = "";
    public static String idShareUrl = "";

    /**
     * Maps null to "" so the deep-link map always holds strings and handleDeepLink can call
     * isEmpty on them.
     */
    public static String safe(String s) {
        return s != null ? s : "";
    }

    /**
     * A non-null strError is passed to setImeiData and a non-null type to setAndroidIdData; a null
     * value skips that call.
     */
    public static void init(String strError, String type, Context context)
    {
        if (!EnvProvider.AppsFlyer.isEnable()) {
            return;
        }
        AppsFlyerHelper.context = context;

        if (strError != null) {
            AppsFlyerLib.getInstance().setImeiData(strError);
        }
        if (type != null) {
            AppsFlyerLib.getInstance().setAndroidIdData(type);
        }

        // Tells the SDK which key in a push payload carries the deep link.
        AppsFlyerLib.getInstance().addPushNotificationDeepLinkPath("af_push_link");

        // AppsFlyer 用 通知 Callback
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData)
            {
                // Reads every conversion value but keeps none of them.
                for (String attrName : conversionData.keySet())
                {
                    Object value = conversionData.get(attrName);
                    Objects.toString(value);
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage)
            {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                // Legacy app-open attribution goes straight to handleDeepLink, which expects the
                // same deep_link_* keys.
                handleDeepLink(attributionData);
            }

            @Override
            public void onAttributionFailure(String errorMessage)
            {
            }
        };

        String devKey = EnvProvider.AppsFlyer.getDevKey();
        String googleProjectId = EnvProvider.AppsFlyer.getGCMProjectID();
        // The SDK must be initialized here, with its conversion listener, before start is called.
        AppsFlyerLib.getInstance().init(devKey, conversionDataListener, AppsFlyerHelper.context);
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(@NonNull DeepLinkResult result) {
                DeepLinkResult.Status deepLinkStatus = result.getStatus();
                DeepLinkResult.Error deepLinkError = result.getError();
                DeepLink mDeepLink = result.getDeepLink();
                Objects.toString(mDeepLink);
                switch (deepLinkStatus) {
                    case NOT_FOUND:
                        break;
                    case ERROR:
                        Log.e("LOG_TAG_APPSFLYER", "Error getting deep link: " + deepLinkError.toString());
                        break;
                    case FOUND:
                        if (mDeepLink != null) {
                            // Builds the same key set that the attribution callback delivers, so
                            // both paths share handleDeepLink. Missing values become "" through
                            // safe.
                            Map<String, String> attributionData = new HashMap<>();
                            attributionData.put("deep_link_value", safe(mDeepLink.getDeepLinkValue()));
                            attributionData.put("deep_link_sub1", safe(mDeepLink.getStringValue("deep_link_sub1")));
                            attributionData.put("deep_link_sub2", safe(mDeepLink.getStringValue("deep_link_sub2")));
                            attributionData.put("deep_link_sub3", safe(mDeepLink.getStringValue("deep_link_sub3")));
                            attributionData.put("host", safe(mDeepLink.getStringValue("host")));
                            handleDeepLink(attributionData);
                        }
                        String validatePath = safe(mDeepLink.getDeepLinkValue());
                        validatePath = safe(mDeepLink.getStringValue("deep_link_sub1"));
                        validatePath = safe(mDeepLink.getStringValue("deep_link_sub2"));
                        validatePath = safe(mDeepLink.getStringValue("deep_link_sub3"));
                        break;
                }
            }
        });
    }

    public static void setCustomerUserId(String userId)
    {
        if(!EnvProvider.AppsFlyer.isEnable()) {
            return;
        }
        // Tags later AppsFlyer events with the game's own user id.
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    public static void sendDeepLinkData(@NonNull Activity activity)
    {
        if(!EnvProvider.AppsFlyer.isEnable()) {
            return;
        }

    }

    public static void start()
    {
        if(!EnvProvider.AppsFlyer.isEnable()) {
            return;
        }
        try{
            // Any exception from the SDK start is swallowed, so a failure here never reaches the
            // caller.
            AppsFlyerLib.getInstance().start(context);
        } catch(Exception exception){

        }

    }

    public static void startTracking()
    {
        if(!EnvProvider.AppsFlyer.isEnable()) {
            return;
        }
    }

    public static void trackPurchaseEvent(String item_id, String currency, double price)
    {
        if(!EnvProvider.AppsFlyer.isEnable()) {
            return;
        }

        // Records the purchase as revenue under content type "orb". For example, ("pack1", "JPY",
        // 120.0) logs REVENUE 120.0, CONTENT_ID "pack1" and CURRENCY "JPY".
        Map<String, Object> purchaseEventValues = new HashMap<>();
        purchaseEventValues.put(AFInAppEventParameterName.REVENUE, price);
        purchaseEventValues.put(AFInAppEventParameterName.CONTENT_TYPE, "orb");
        purchaseEventValues.put(AFInAppEventParameterName.CONTENT_ID, item_id);
        purchaseEventValues.put(AFInAppEventParameterName.CURRENCY, currency);
        AppsFlyerLib.getInstance().logEvent(MonsterStrikeApplication.getAppContext(), AFInAppEventType.PURCHASE, purchaseEventValues);
    }

    public static void trackTutorialCompletionEvent()
    {
        if(!EnvProvider.AppsFlyer.isEnable()) {
            return;
        }

        Map<String, Object> completeTitleEventValues = new HashMap<>();
        completeTitleEventValues.put(AFInAppEventParameterName.CONTENT_TYPE, "tutorial");
        AppsFlyerLib.getInstance().logEvent(MonsterStrikeApplication.getAppContext(), AFInAppEventType.TUTORIAL_COMPLETION, completeTitleEventValues);
    }

    public static void trackLevelAchieved(int level)
    {
        if(!EnvProvider.AppsFlyer.isEnable()) {
            return;
        }

        Map<String, Object> LevelEventValues = new HashMap<>();
        LevelEventValues.put(AFInAppEventParameterName.LEVEL, level);
        // Only the level is meaningful here; the score is always sent as 0.
        LevelEventValues.put(AFInAppEventParameterName.SCORE, 0);

        AppsFlyerLib.getInstance().logEvent(MonsterStrikeApplication.getAppContext(), AFInAppEventType.LEVEL_ACHIEVED, LevelEventValues);
    }

    public static void trackMultiPlayEvent()
    {
        if(!EnvProvider.AppsFlyer.isEnable()) {
            return;
        }

        Map<String, Object> multiPlayEventValues = new HashMap<>();
        multiPlayEventValues.put("af_content_type", "multiPlay");
        // Uses the custom event name "af_multi" rather than a predefined AppsFlyer event type.
        AppsFlyerLib.getInstance().logEvent(MonsterStrikeApplication.getAppContext(), "af_multi", multiPlayEventValues);
    }

    public static void updateServerUninstallToken(String token)
    {
        if(!EnvProvider.AppsFlyer.isEnable()) {
            return;
        }

        String senderId = EnvProvider.AppsFlyer.getGCMProjectID();
        // The project id only decides whether to call the SDK; an empty id skips the update, and
        // only the token itself is passed on.
        if(!senderId.isEmpty()) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(MonsterStrikeApplication.getAppContext(), token);
        }
    }

    public static void handleDeepLink(Map<String, String> attributionData) {
        try {
            String host = (String) attributionData.get("deep_link_sub1");
            String deep_path_url = (String) attributionData.get("deep_link_value");
            if((deep_path_url != null) && !deep_path_url.isEmpty())
            {
                URI deep_path_url_uri = null;
                deep_path_url_uri = new URI(deep_path_url);
                String deep_path_url_scheme = deep_path_url_uri.getScheme();
                if (deep_path_url_scheme.equals("monsterstrike-app"))
                {
                    String deep_path_url_host = deep_path_url_uri.getHost();
                    if ("monsoni".equals(deep_path_url_host))
                    {
                        MonsterStrike.setDeepLinkParams("gacha_tab", 0);
                    } else {
                        String tapName = deep_path_url_uri.getAuthority();
                        MonsterStrike.setDeepLinkParams(tapName, 0);
                    }
                }
            } else if (host.equals("invite")) {
                String invite_user_id_collector = (String) attributionData.get("deep_link_sub2");
                String invite_img_collector = (String) attributionData.get("deep_link_sub3");
                if (!invite_user_id_collector.isEmpty() && !invite_img_collector.isEmpty()) {
                    // Registers the inviter first and then sets the deep-link target, using sub3
                    // as the image value and sub2 as the user id.
                    MonsterStrike.setDynamicLinkInvite(invite_img_collector, invite_user_id_collector, "dynamic_link_invite");
                    MonsterStrike.setDeepLinkParams("dynamic_link_invite", 2);
                }
            } else if ("id_share".equals(host)) {
                String user_id = (String) attributionData.get("deep_link_sub2");
                if (user_id != null && !user_id.isEmpty()) {
                    MonsterStrike.setDynamicLinkInvite("", user_id, "id_share");
                }
                // The id_share target is set even when no user id came with the link.
                MonsterStrike.setDeepLinkParams("id_share", 0);
            }
        } catch (Exception e) {
            String errMsg = "AppsFlyer AppOpenAttribution URL parse failed :" + e.getMessage();
            Log.e("LOG_TAG_APPSFLYER", errMsg);
        }
    }

    /**
     * Points the SDK at the invite OneLink before generating the link. sub1 "invite", sub2 user_id
     * and sub3 share_action are what handleDeepLink's invite branch reads back. af_dp is added
     * only when a Cocos2dx context exists to supply the app's URL scheme.
     */
    public static String getInviteDynamicLink(String share_action, String user_id, String presentID, String homeID) {
        AppsFlyerLib.getInstance().setAppInviteOneLink(EnvProvider.AppsFlyer.getInvitePrifix());
        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(MonsterStrikeApplication.getAppContext());
        linkGenerator.setChannel("game_invites");
        linkGenerator.setCampaign("af_game_invites_2025");

        linkGenerator.addParameter("deep_link_sub1", "invite");
        linkGenerator.addParameter("deep_link_sub2", user_id);
        linkGenerator.addParameter("deep_link_sub3", share_action);

        linkGenerator.addParameter("af_force_deeplink", "true");

        if (Cocos2dxActivity.getContext() != null) {
            final String myURIScheme = MonsterStrike.getAppCustomUrlScheme(Cocos2dxActivity.getContext());
            linkGenerator.addParameter("af_dp", myURIScheme + "://");
        }

        LinkGenerator.ResponseListener listener = new LinkGenerator.ResponseListener() {
            @Override
            public void onResponse(String s) {
                // Runs later on success; until then getInvitationUrl returns "" or the previous
                // link.
                invitationUrl = s;
            }

            @Override
            public void onResponseError(String s) {
            }
        };

        linkGenerator.generateLink(MonsterStrikeApplication.getAppContext(), listener);
        // Always returns "" because the link is generated asynchronously; callers poll
        // getInvitationUrl instead.
        return "";
    }

    public static String getInvitationUrl() {
        return invitationUrl;
    }

    /**
     * Clear the field before requesting a new link, so polling doesn't pick up the previous one.
     */
    public static void resetInvitationUrl() {
        invitationUrl = "";
    }

    /**
     * Same flow as getInviteDynamicLink but for ID sharing. sub1 "id_share" routes the link to
     * handleDeepLink's id_share branch, which reads sub2 as the user id.
     */
    public static String getIdShareDynamicLink(String id_share, String user_id, String presentID, String homeID) {
        AppsFlyerLib.getInstance().setAppInviteOneLink(EnvProvider.AppsFlyer.getIdSharePrefix());
        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(MonsterStrikeApplication.getAppContext());
        linkGenerator.setChannel("game_id_share");
        linkGenerator.setCampaign("af_game_id_share");

        linkGenerator.addParameter("deep_link_sub1", "id_share");
        linkGenerator.addParameter("deep_link_sub2", user_id);
        linkGenerator.addParameter("deep_link_sub3", id_share);

        linkGenerator.addParameter("af_force_deeplink", "true");

        if (Cocos2dxActivity.getContext() != null) {
            final String myURIScheme = MonsterStrike.getAppCustomUrlScheme(Cocos2dxActivity.getContext());
            linkGenerator.addParameter("af_dp", myURIScheme + "://");
        }

        LinkGenerator.ResponseListener listener = new LinkGenerator.ResponseListener() {
            @Override
            public void onResponse(String s) {
                idShareUrl = s;
            }

            @Override
            public void onResponseError(String s) {
            }
        };

        linkGenerator.generateLink(MonsterStrikeApplication.getAppContext(), listener);
        // Always returns ""; the URL arrives later in idShareUrl.
        return "";
    }

    public static String getIdShareUrl() {
        return idShareUrl;
    }

    public static void resetIdShareUrl() {
        idShareUrl = "";
    }

}
