/*
 * Wraps one response payload with its error and success messages; success() is true when the error
 * text is null or empty.
 */
package com.dravonex.med.dic.network

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

class Result<T>(
    @SerializedName("err_msg")
    var err: String,
    @SerializedName("success_msg")
    var success: String,
    var data: T
) {


    fun success(): Boolean {
        return TextUtils.isEmpty(err)
    }

}
