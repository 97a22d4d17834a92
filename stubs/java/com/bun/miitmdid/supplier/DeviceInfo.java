// Stand-in for the MSA OAID SDK (not served by Maven Central): the device description type that
// the in-tree SupportChecker names. Nothing reads it.
package com.bun.miitmdid.supplier;

public class DeviceInfo {
}
