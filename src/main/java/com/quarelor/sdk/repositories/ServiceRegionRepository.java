/*
 * Creates tasks that fetch the service region from the API, either for all beacon types or for
 * one. The two differ only in the parameters they build. Both go through fetch, which calls one
 * endpoint and parses the response stream with a transformer.
 */
package com.quarelor.sdk.repositories;

import android.content.Context;

import com.quarelor.sdk.data.http.BitterHttpDispatcher;
import com.quarelor.sdk.model.ServiceRegion;
import com.quarelor.sdk.repositories.transformer.ServiceRegionJsonTransformer;
import com.quarelor.sdk.repositories.transformer.Transformer;
import com.quarelor.sdk.utils.TbBTFutureTask;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * サービス領域をAPIから取得します。
 */
public class ServiceRegionRepository {

    /**
     * Shared by every task this repository creates.
     */
    private final Transformer<InputStream, ServiceRegion> transformer = new ServiceRegionJsonTransformer();

    /**
     * ビーコン種別を問わずすべてのサービス領域を取得するタスク。
     */
    public FutureTask<ServiceRegion> createFetchTask(final Context context) {
        // Nothing is fetched until the task runs. A failure in the request or the parse comes out
        // of get as an ExecutionException.
        return new TbBTFutureTask<>(new Callable<ServiceRegion>() {
            @Override
            public ServiceRegion call() throws Exception {
                // Only the default parameters are sent, with no beacon type, so the result is not
                // filtered by type.
                return fetch(context, new BitterHttpDispatcher.ParameterBuilder(context)
                        .addDefaultParameters()
                        .buildMap());
            }
        });
    }

    /**
     * 指定したビーコン種別のサービス領域を取得するタスク。
     */
    public TbBTFutureTask<ServiceRegion> createFetchByTypeTask(final Context context, final int beaconType) {
        return new TbBTFutureTask<>(new Callable<ServiceRegion>() {
            @Override
            public ServiceRegion call() throws Exception {
                // The same parameters as createFetchTask, plus the beacon type.
                return fetch(context, new BitterHttpDispatcher.ParameterBuilder(context)
                        .addDefaultParameters()
                        .setBeaconType(beaconType)
                        .buildMap());
            }
        });
    }

    private ServiceRegion fetch(Context context, BitterHttpDispatcher.BitterHttpParameter params) throws Exception {
        // Both tasks call this same endpoint; only their parameters differ.
        InputStream input = BitterHttpDispatcher.get(context, "BeaconTriggerProvider/ServiceRegion", params, true);
        try {
            return transformer.transform(input);
        } finally {
            // Closed in finally, so the stream is released even when transform throws.
            input.close();
        }
    }
}
