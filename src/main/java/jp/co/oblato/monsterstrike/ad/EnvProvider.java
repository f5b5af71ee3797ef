/*
 * Fixed switches and identifiers for the analytics integrations. Each nested class reports whether
 * its integration is enabled and returns its keys as constant strings. MAT is off, while AppsFlyer
 * and FirebaseAnalytics are on. The helper classes in this package check isEnable to decide
 * whether to call their SDKs.
 */
package jp.co.oblato.monsterstrike.ad;

public class EnvProvider {

    public static class MAT {
        public static boolean isEnable() { return false; }
        public static String getConversionKey() {
            return "YOUR_MAT_CONVERSION_KEY";
        }
        public static String getId() {
            return "YOUR_MAT_ADVERTISER_ID";
        }
    }

    public static class AppsFlyer {
        public static boolean isEnable() { return true; }
        /**
         * AppsFlyerHelper only checks whether this value is empty before sending an uninstall
         * token.
         */
        public static String getGCMProjectID() { return "YOUR_GCM_PROJECT_ID"; }
        public static String getDevKey() { return "YOUR_APPSFLYER_DEV_KEY";}
        public static String getInvitePrifix() { return "YOUR_INVITE_ONELINK_ID";}
        public static String getIdSharePrefix() { return "YOUR_ID_SHARE_ONELINK_ID";}
    }

    public static class FirebaseAnalytics {
        public static boolean isEnable() { return true; }
    }
}
