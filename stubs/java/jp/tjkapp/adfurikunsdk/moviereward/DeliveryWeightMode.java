// Stand-in for the ad mediation SDK's DeliveryWeightMode (not served): how an ad config orders its networks.
package jp.tjkapp.adfurikunsdk.moviereward;

public enum DeliveryWeightMode {
    WATERFALL(0),
    RANDOM(1),
    HYBRID(2);

    private final int value;

    DeliveryWeightMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DeliveryWeightMode fromInt(int value) {
        for (DeliveryWeightMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return WATERFALL;
    }
}
