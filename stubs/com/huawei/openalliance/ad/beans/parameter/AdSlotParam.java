/*
 * Holds the ad ids and orientation of a splash request for reading back. The builder copies the id
 * list, and a null list leaves it empty.
 */
package com.huawei.openalliance.ad.beans.parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Huawei PPS ad SDK's AdSlotParam: the ad ids, device type, orientation and test
 * flag of a splash request.
 */
public class AdSlotParam {

    private final List<String> adIds;
    private final int deviceType;
    private final int orientation;
    private final boolean test;

    AdSlotParam(Builder builder) {
        this.adIds = new ArrayList<>(builder.adIds);
        this.deviceType = builder.deviceType;
        this.orientation = builder.orientation;
        this.test = builder.test;
    }

    public List<String> getAdIds() {
        return adIds;
    }

    public int getOrientation() {
        return orientation;
    }

    public static class Builder {
        private final List<String> adIds = new ArrayList<>();
        private int deviceType;
        private int orientation;
        private boolean test;

        public Builder setAdIds(List<String> adIds) {
            this.adIds.clear();
            if (adIds != null) {
                this.adIds.addAll(adIds);
            }
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setTest(boolean test) {
            this.test = test;
            return this;
        }

        public AdSlotParam build() {
            return new AdSlotParam(this);
        }
    }
}
