/*
 * Wraps a list-style response payload in data_list with error and success messages; success() is
 * true when the error text is null or empty.
 */
package com.dravonex.med.dic.network

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

class Results<T>(
    @SerializedName("err_msg")
    var err: String,
    @SerializedName("success_msg")
    var success: String,
    var data_list: T
) {


    fun success(): Boolean {
        return TextUtils.isEmpty(err)
    }

}
