// Stand-in for the maio SDK's ICarrier (not served: ad network): one mobile carrier and whether it is the
// one in use.
package jp.obvanex.sdk.android.v2.device;

public interface ICarrier {
    String getCarrierName();

    String getMcc();

    String getMnc();

    boolean isUsing();
}
