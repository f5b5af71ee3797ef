// Stand-in for the ad mediation SDK's CytazoAdNetwork (not served): the ad networks it knows.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoAdNetwork {
    public enum AdNetwork {
        ADCOLONY,
        ADMOB,
        AMOAD,
        APPLOVIN,
        FIVE,
        FYBER,
        INMOBI,
        IRONSOURCE,
        MAIO,
        MINTEGRAL,
        NEND,
        PANGLE,
        RTB_PANGLE,
        RTB_UNITY_ADS,
        UNITY_ADS,
        VUNGLE,
        ZUCKS
    }
}
