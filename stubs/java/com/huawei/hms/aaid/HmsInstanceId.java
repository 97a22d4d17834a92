// Stand-in for Huawei HMS Push (not served by Maven Central): there is no push service here, so
// getToken hands back an empty token and the caller stores nothing.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    private static final HmsInstanceId instance = new HmsInstanceId();

    public static HmsInstanceId getInstance(Context context) {
        return instance;
    }

    public String getToken(String appId, String scope) throws ApiException {
        return "";
    }
}
