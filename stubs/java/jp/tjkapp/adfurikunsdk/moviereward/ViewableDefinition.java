// Stand-in for the ad mediation SDK's ViewableDefinition (not served): how long and how much of an ad
// must be on screen to count as viewed. Its worker hands it to the ad view as it is.
package jp.tjkapp.adfurikunsdk.moviereward;

public class ViewableDefinition {
}
