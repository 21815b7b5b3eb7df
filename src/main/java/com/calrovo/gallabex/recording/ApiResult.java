/*
 * Plain holder for an API reply's code and msg, filled by Gson.
 */
package com.calrovo.gallabex.recording;

import com.google.gson.annotations.SerializedName;

class ApiResult {
    @SerializedName("code")
    int code;
    @SerializedName("msg")
    String msg;

    private ApiResult() {}
}
