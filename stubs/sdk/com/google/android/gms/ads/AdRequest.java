// Stand-in for the ad SDK's request: it only carries what the app puts in it, for the log.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {

    /**
     * In the SDK this constant is a hashed device ID string, not a plain label.
     */
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private final List<String> testDevices;
    private final Map<String, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        testDevices = builder.testDevices;
        networkExtras = builder.networkExtras;
    }

    @Override
    public String toString() {
        return "testDevices=" + testDevices + " extras=" + networkExtras;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<String>();
        private final Map<String, Bundle> networkExtras = new LinkedHashMap<String, Bundle>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            networkExtras.put(adapter.getSimpleName(), extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
