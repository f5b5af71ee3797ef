/*
 * Holds one product's details for BillingDataSource. Whenever it gains an active observer, it
 * re-queries every product's details if the owner's last query time is more than four hours old.
 */
package jp.co.oblato.monsterstrike.billing;

import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.ProductDetails;

class DetailsLiveData extends MutableLiveData<ProductDetails> {
    public final BillingDataSource owner;

    public DetailsLiveData(BillingDataSource source) {
        super();
        this.owner = source;
    }

    // Re-queries product details when the last query is older than four hours
    @Override
    public final void onActive() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        BillingDataSource owner = this.owner;
        if (elapsedRealtime - owner.lastQueryTime > DateUtils.HOUR_IN_MILLIS*4) {
            // The time is stamped before the query starts, so other details objects that activate
            // meanwhile skip their own query. onProductDetailsResponse later overwrites the stamp,
            // resetting it on failure.
            owner.lastQueryTime = SystemClock.elapsedRealtime();

            Handler handler = BillingDataSource.mainHandler;
            owner.queryProductDetails();
        }
    }
}
