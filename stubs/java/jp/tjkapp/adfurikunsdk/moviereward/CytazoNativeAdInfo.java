// Stand-in for the ad mediation SDK's CytazoNativeAdInfo (not served): what a loaded native ad holds.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoNativeAdInfo {
}
