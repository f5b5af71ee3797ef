// Stand-in for the maio SDK's CarrierProvider (not served: ad network): the carrier of the network the
// device is on, from the telephony service (empty values where there is none).
package jp.obvanex.sdk.android.v2.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import jp.obvanex.sdk.android.v2.IContextWrapper;

public class CarrierProvider {
    private final IContextWrapper contextWrapper;

    public CarrierProvider(IContextWrapper contextWrapper) {
        this.contextWrapper = contextWrapper;
    }

    public ICarrier[] getCarrier() {
        TelephonyManager manager = (TelephonyManager) contextWrapper.getGetContext().getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager != null && manager.getNetworkOperatorName() != null ? manager.getNetworkOperatorName() : "";
        String operator = manager != null && manager.getNetworkOperator() != null ? manager.getNetworkOperator() : "";
        final String carrierName = name;
        final String mcc = operator.length() >= 3 ? operator.substring(0, 3) : "";
        final String mnc = operator.length() > 3 ? operator.substring(3) : "";
        return new ICarrier[] {new ICarrier() {
            @Override
            public String getCarrierName() {
                return carrierName;
            }

            @Override
            public String getMcc() {
                return mcc;
            }

            @Override
            public String getMnc() {
                return mnc;
            }

            @Override
            public boolean isUsing() {
                return true;
            }
        }};
    }
}
