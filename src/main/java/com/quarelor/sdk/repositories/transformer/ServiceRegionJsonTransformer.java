/*
 * Turns a region list API response stream into a ServiceRegion. The stream is read to a string and
 * logged. The result code is then stored and must equal BTR100 before the regions array is mapped
 * to RegionModels. Read errors, JSON errors and a wrong result code all surface as
 * TransformException.
 */
package com.quarelor.sdk.repositories.transformer;

import com.quarelor.sdk.model.RegionModel;
import com.quarelor.sdk.model.ServiceRegion;
import com.quarelor.sdk.utils.BitterUtil;
import com.quarelor.sdk.utils.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Json to model transformer
 */
public class ServiceRegionJsonTransformer implements Transformer<InputStream, ServiceRegion> {

    @Override
    public ServiceRegion transform(InputStream input) throws TransformException {
        String json;
        try {
            json = BitterUtil.convertToString(input);
        } catch (IOException e) {
            throw new TransformException(e);
        }
        // Logs the whole raw response at debug level.
        LogManager.d(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            ServiceRegion serviceRegion = new ServiceRegion();
            String value = jsonObject.getString("resultCode");
            // Stored before the check, but a wrong code throws, so the caller never receives this
            // object.
            serviceRegion.setValue(value);
            if (!value.equals("BTR100")) {
                throw new TransformException("API Response Json Result Code was not 'BTR100'.Request was failed.");
            }
            // A missing regions array fails the whole transform; an empty array gives an empty
            // list.
            JSONArray regions = jsonObject.getJSONArray("regions");
            final int length = regions.length();
            List<RegionModel> models = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject object = regions.getJSONObject(i);
                RegionModel regionModel = new RegionModel();
                // Each region requires regionID, UUID, regionType and beaconType; one missing
                // field fails the whole transform.
                regionModel.setRegionId(object.getString("regionID"));
                regionModel.setUuid(object.getString("UUID"));
                regionModel.setManagedRegionType(object.getInt("regionType"));
                regionModel.setBeaconType(object.getInt("beaconType"));
                // Date fields are optional. A parse failure is logged and the region is still
                // kept. If registTime fails to parse, lastUpdate is never read for that region.
                try {
                    if (object.has("registTime")) {
                        Date registerDate = BitterUtil.str2Date(object.getString("registTime"), null);
                        regionModel.setRegisterTime(registerDate);
                    }
                    if (object.has("lastUpdate")) {
                        Date updateDate = BitterUtil.str2Date(object.getString("lastUpdate"), null);
                        regionModel.setLastUpdate(updateDate);
                    }
                } catch (ParseException e) {
                    LogManager.e("Json DateParseError", e);
                }
                models.add(regionModel);
            }
            serviceRegion.setRegionModels(models);
            return serviceRegion;
        } catch (JSONException e) {
            throw new TransformException(e);
        }
    }
}
