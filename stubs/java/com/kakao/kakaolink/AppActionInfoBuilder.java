// Stand-in for the Kakao SDK v1 (not served by the registries here): only the members this app calls.
package com.kakao.kakaolink;

public class AppActionInfoBuilder {
    private final String os;
    private final AppActionBuilder.DEVICE_TYPE deviceType;
    private String executeParam;
    private String marketParam;

    private AppActionInfoBuilder(String os, AppActionBuilder.DEVICE_TYPE deviceType) {
        this.os = os;
        this.deviceType = deviceType;
    }

    public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
        return new AppActionInfoBuilder("android", null);
    }

    public static AppActionInfoBuilder createiOSActionInfoBuilder(AppActionBuilder.DEVICE_TYPE deviceType) {
        return new AppActionInfoBuilder("ios", deviceType);
    }

    public AppActionInfoBuilder setExecuteParam(String executeParam) {
        this.executeParam = executeParam;
        return this;
    }

    public AppActionInfoBuilder setMarketParam(String marketParam) {
        this.marketParam = marketParam;
        return this;
    }

    public AppActionInfo build() {
        return new AppActionInfo(os, deviceType, executeParam, marketParam);
    }

    /**
     * What an app button does on one platform.
     */
    public static class AppActionInfo {
        final String os;
        final AppActionBuilder.DEVICE_TYPE deviceType;
        final String executeParam;
        final String marketParam;

        AppActionInfo(String os, AppActionBuilder.DEVICE_TYPE deviceType, String executeParam, String marketParam) {
            this.os = os;
            this.deviceType = deviceType;
            this.executeParam = executeParam;
            this.marketParam = marketParam;
        }
    }
}
