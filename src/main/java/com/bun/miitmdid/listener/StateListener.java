/*
 * Callback contract with a no-argument readiness notice and a notice carrying a boolean state.
 */
package com.bun.miitmdid.listener;

import androidx.annotation.Keep;

/**
 * 状态监听器接口
 */
@Keep
public interface StateListener {

    @Keep
    void onReady();
    
    @Keep
    void onStateChanged(boolean state);

}
