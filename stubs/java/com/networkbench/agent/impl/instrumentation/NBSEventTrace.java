// Stand-in for the NetworkBench (Tingyun) APM agent (not served by Maven Central): click tracing
// is accepted and dropped.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTrace {

    public static void onClickEvent(View view) {
    }
}
