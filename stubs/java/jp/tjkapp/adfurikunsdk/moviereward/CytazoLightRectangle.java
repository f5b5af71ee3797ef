// Stand-in for the ad mediation SDK's CytazoLightRectangle (not served): a light rectangle placement, as far as
// the listeners its worker reports to.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoLightRectangle extends CytazoLightAdBase {
    public CytazoRectangleLoadListener loadListener;
    public CytazoRectangleVideoListener playListener;
}
