/*
 * Parsed region list response: the result code sits in the inherited value field and the regions
 * in a list.
 */
package com.quarelor.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class ServiceRegion extends BaseModel {
    /**
     * Starts empty, not null, but the setter stores whatever list it is given.
     */
    private List<RegionModel> regionModels = new ArrayList<>();

    public List<RegionModel> getRegionModels() {
        return regionModels;
    }

    public void setRegionModels(List<RegionModel> regionModels) {
        this.regionModels = regionModels;
    }

    @Override
    public String toString() {
        return "ServiceRegion{" +
                "mRegionModels=" + regionModels +
                '}';
    }

}
