// Stand-in for the ad mediation SDK's HttpStatusCode (not served): the HTTP status its API calls compare.
package jp.tjkapp.adfurikunsdk.moviereward;

public enum HttpStatusCode {
    OK(200);

    private final int value;

    HttpStatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
