// Stand-in for the AMap SDK's AMapLocationClientOption: settings of the location device (not
// served here). The stand-in client reads only the once flag; the other settings are not kept.
package com.amap.api.location;

public class AMapLocationClientOption {
    /**
     * The real enum also offers Battery_Saving and Device_Sensors.
     */
    public enum AMapLocationMode {Hight_Accuracy}

    boolean onceLocation;

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }
}
