/*
 * Runnable that captures one InnerIdProvider at construction and does its work in the native run
 * method, so it can be handed to any thread or executor.
 */
package com.bun.miitmdid.impl;

import androidx.annotation.Keep;

/**
 * 启动任务类
 */
@Keep
public class StartTask implements Runnable {

    @Keep
    public final InnerIdProvider provider;

    @Keep
    public StartTask(InnerIdProvider provider) {
        this.provider = provider;
    }

    @Override
    @Keep
    public native void run();

}
