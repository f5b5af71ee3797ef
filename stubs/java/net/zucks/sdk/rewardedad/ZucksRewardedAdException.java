// Stand-in for Zucks' ZucksRewardedAdException (not served: ad network): the code of a failure.
package net.zucks.sdk.rewardedad;

public class ZucksRewardedAdException extends Exception {
    private final int code;

    public ZucksRewardedAdException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
