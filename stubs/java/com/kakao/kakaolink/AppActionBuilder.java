// Stand-in for the Kakao SDK v1 (not served by the registries here): only the members this app calls.
package com.kakao.kakaolink;

import java.util.ArrayList;
import java.util.List;

public class AppActionBuilder {
    public enum DEVICE_TYPE {
        PHONE,
        PAD
    }

    private final List<AppActionInfoBuilder.AppActionInfo> actionInfos = new ArrayList<AppActionInfoBuilder.AppActionInfo>();

    public AppActionBuilder addActionInfo(AppActionInfoBuilder.AppActionInfo actionInfo) {
        actionInfos.add(actionInfo);
        return this;
    }

    public Action build() {
        return new Action(actionInfos);
    }

    /**
     * An app button's action: one entry per platform.
     */
    public static class Action {
        final List<AppActionInfoBuilder.AppActionInfo> actionInfos;

        Action(List<AppActionInfoBuilder.AppActionInfo> actionInfos) {
            this.actionInfos = new ArrayList<AppActionInfoBuilder.AppActionInfo>(actionInfos);
        }
    }
}
