// Stand-in for the ad mediation SDK's movie placement base (not served): a placement and its mediator.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoMovie {
    public BaseMediatorCommon mMediater;
}
