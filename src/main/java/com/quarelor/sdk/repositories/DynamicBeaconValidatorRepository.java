/*
 * Builds a task that, when run, calls the dynamic beacon validation endpoint with a beacon's major
 * and minor. The task turns the response stream into a DynamicBeaconOneTimeValidation through a
 * transformer.
 */
package com.quarelor.sdk.repositories;

import android.content.Context;

import com.quarelor.sdk.data.http.BitterHttpDispatcher;
import com.quarelor.sdk.model.DynamicBeaconOneTimeValidation;
import com.quarelor.sdk.repositories.transformer.DynamicBeaconValidationTransformer;
import com.quarelor.sdk.repositories.transformer.Transformer;
import com.quarelor.sdk.utils.TbBTFutureTask;

import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * 動的ビーコンの一回限りの検証をAPIに問い合わせます。
 */
public class DynamicBeaconValidatorRepository {

    /**
     * One transformer serves every task this repository creates.
     */
    private final Transformer<InputStream, DynamicBeaconOneTimeValidation> transformer = new DynamicBeaconValidationTransformer();

    public TbBTFutureTask<DynamicBeaconOneTimeValidation> getOneTimeValidation(final Context context, final int major, final int minor) {
        // The request is made inside the Callable, so nothing is sent until the task runs. Errors
        // come out of the task's get as an ExecutionException.
        return new TbBTFutureTask<>(new Callable<DynamicBeaconOneTimeValidation>() {
            @Override
            public DynamicBeaconOneTimeValidation call() throws Exception {
                // The default parameters are added first, then major and minor.
                BitterHttpDispatcher.BitterHttpParameter params = new BitterHttpDispatcher.ParameterBuilder(context)
                        .addDefaultParameters()
                        .setMajor(major)
                        .setMinor(minor)
                        .buildMap();
                InputStream input = BitterHttpDispatcher.get(context, "BeaconTriggerProvider/DynamicBeaconValidation", params, true);
                try {
                    return transformer.transform(input);
                } finally {
                    // Closed in finally, so the stream is released even when the transform throws.
                    input.close();
                }
            }
        });
    }
}
