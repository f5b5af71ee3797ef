// Stand-in for the ad mediation SDK's CytazoJSTagViewListener (not served): what a JS tag ad view reports.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoJSTagViewListener {
    void onAdRender(String adNetworkKey);

    void onShow(String adNetworkKey, boolean isBitmapEmpty);

    void onAdLoadError(String adNetworkKey);
}
