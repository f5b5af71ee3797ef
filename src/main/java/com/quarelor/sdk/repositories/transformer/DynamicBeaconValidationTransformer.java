/*
 * Reads a JSON response stream into a DynamicBeaconOneTimeValidation, using its judge field as the
 * status.
 */
package com.quarelor.sdk.repositories.transformer;

import com.quarelor.sdk.model.DynamicBeaconOneTimeValidation;
import com.quarelor.sdk.utils.BitterUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicBeaconValidationTransformer implements Transformer<InputStream, DynamicBeaconOneTimeValidation> {
    @Override
    public DynamicBeaconOneTimeValidation transform(InputStream input) throws TransformException {
        try {
            String json = BitterUtil.convertToString(input);
            JSONObject jsonObject = new JSONObject(json);
            // getString throws when judge is missing or null. That error, like a read or parse
            // error, is wrapped in a TransformException.
            String status = jsonObject.getString("judge");

            return new DynamicBeaconOneTimeValidation(status);
        } catch (IOException | JSONException e) {
            throw new TransformException(e);
        }
    }
}
