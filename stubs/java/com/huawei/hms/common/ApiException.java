// Stand-in for Huawei HMS (not served by Maven Central): the failure HmsInstanceId.getToken may
// report. The stand-in never throws it.
package com.huawei.hms.common;

public class ApiException extends Exception {
}
