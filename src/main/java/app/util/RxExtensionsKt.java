/*
 * Rx helpers. One ties an Observable's subscription to an Android lifecycle through AutoDispose;
 * the other moves upstream work to the computation scheduler and delivers results on the main
 * thread.
 */
package app.util;

import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ObservableSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava
 */
public final class RxExtensionsKt {
    /**
     * 绑定生命周期
     */
    public static final <T> ObservableSubscribeProxy<T> bindLifecycle(Observable<T> $this$bindLifeCycler, LifecycleOwner owner) {
        // Subscribing through the returned proxy disposes the subscription at the lifecycle event
        // matching the one it was subscribed in, such as onDestroy after onCreate.
        ObservableSubscribeProxy<T> proxy = $this$bindLifeCycler.as(AutoDispose.<T>autoDisposable(AndroidLifecycleScopeProvider.from(owner)));
        return proxy;
    }

    /**
     * 统一配置Scheduler
     */
    public static final <T> Observable<T> applySchedulers(Observable<T> $this$schedule) {
        // subscribeOn takes effect upstream wherever it appears in the chain, so in this order the
        // source still runs on the computation scheduler.
        Observable<T> observable = $this$schedule.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation());
        return observable;
    }
}
