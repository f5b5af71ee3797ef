// Stand-in for the ad mediation SDK's CytazoViewHolder (not served): the size an ad view is laid out at.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoViewHolder {
    public final int width;
    public final int height;

    public CytazoViewHolder(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
