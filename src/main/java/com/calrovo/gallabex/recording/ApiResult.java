package com.calrovo.gallabex.recording;

import json.JsonName;

/**
 * Server reply holding a code and message read from JSON keys.
 */
class ApiResult {
    @JsonName("code")
    int code;
    @JsonName("msg")
    String msg;

    private ApiResult() {}
}
