// Stand-in for the ad mediation SDK's BaseMediatorCommon (not served): a placement's mediator, as far as
// the ad config it fetched.
package jp.tjkapp.adfurikunsdk.moviereward;

public class BaseMediatorCommon {
    public GetInfo mGetInfo;
}
