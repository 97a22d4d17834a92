/*
 * Adapts RxJava Observer callbacks into simpler hooks. Subscription calls onStart, each item calls
 * onSuccess, and completion calls onFinish. Errors are logged and mapped to a toast by exception
 * type, and API errors also reach onBusinessError with their code and message. onFinish is not
 * called after an error.
 */
package app.net.retrofit;

import app.net.exception.ApiException;
import app.util.ToastUtil;

import com.google.gson.JsonParseException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * ===========================================================
 * 描 述：网络请求封装
 * ===========================================================
 */
public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
        onStart();
    }

    public abstract void onSuccess(T t);

    public void onStart() {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    public void onFinish() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();

        // An ApiException gets both the hook and a toast of its own message. Other types get a
        // fixed message chosen by class, and anything unmatched falls to the generic one.
        if (e instanceof ApiException) {
            ApiException exception = (ApiException) e;
            onBusinessError(exception.getCode(), exception.getMsg());
            ToastUtil.show(exception.getMsg());
        } else if (e instanceof JsonParseException) {
            ToastUtil.show("服务器开小差了，请耐心等待一会儿");
        } else if (e instanceof UnknownHostException) {
            ToastUtil.show("当前网络不可用，请检查网络设置");
        } else if (e instanceof SocketTimeoutException) {
            ToastUtil.show("请求超时");
        } else {
            ToastUtil.show("请求失败");
        }
    }

    /**
     * Does nothing by default. Override it to react to server-reported failures, such as the code
     * -1 that JsonResponseBodyConverter sets.
     */
    public void onBusinessError(int retCode, String err) {
    }
}
