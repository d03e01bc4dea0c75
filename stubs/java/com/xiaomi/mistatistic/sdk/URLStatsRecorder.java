// Stand-in for the statistics SDK's URLStatsRecorder (com.xiaomi.mistatistic.sdk), which no registry serves:
// notes that automatic URL recording was asked for; records nothing over the network.
package com.xiaomi.mistatistic.sdk;

public class URLStatsRecorder {

    public static void enableAutoRecord() {
        MiStatInterface.record("urlAutoRecord", "");
    }
}
