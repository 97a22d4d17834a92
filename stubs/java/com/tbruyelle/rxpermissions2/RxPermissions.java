// Stand-in for RxPermissions (not served by Maven Central): answers permission requests from the
// permissions the app already holds (ContextCompat.checkSelfPermission). No dialog is shown, so a
// permission not held is reported as denied. Answers are worked out when the Observable is
// subscribed to.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.defer(() -> {
            boolean granted = true;
            for (Permission permission : check(permissions)) {
                granted &= permission.granted;
            }
            return Observable.just(granted);
        });
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> Observable.fromIterable(check(permissions)));
    }

    public Observable<Permission> requestEachCombined(String... permissions) {
        return Observable.defer(() -> {
            boolean granted = true;
            boolean rationale = false;
            for (Permission permission : check(permissions)) {
                granted &= permission.granted;
                rationale |= permission.shouldShowRequestPermissionRationale;
            }
            return Observable.just(
                    new Permission(TextUtils.join(", ", permissions), granted, rationale));
        });
    }

    /**
     * Unlike RxPermissions, which throws on an empty permission list, this stub accepts it, so
     * request then emits true.
     */
    private List<Permission> check(String[] permissions) {
        Activity host = activity != null ? activity : fragment.requireActivity();
        List<Permission> result = new ArrayList<>();
        for (String name : permissions) {
            // Unlike RxPermissions, which shows the system dialog for a permission not held, this
            // stub asks nothing and reports that permission as denied.
            boolean granted = ContextCompat.checkSelfPermission(host, name)
                    == PackageManager.PERMISSION_GRANTED;
            boolean rationale = !granted
                    && ActivityCompat.shouldShowRequestPermissionRationale(host, name);
            result.add(new Permission(name, granted, rationale));
        }
        return result;
    }
}
