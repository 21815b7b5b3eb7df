package com.calrovo.gallabex.update;

import w2.b_2;

class UpdateInfo {
    @b_2("versionCode") int versionCode;
    @b_2("versionName") String versionName;
    @b_2("downloadUrl") String downloadUrl;
    @b_2("changeLog") String changeLog;
    @b_2("forceUpdate") int forceUpdate;

    private UpdateInfo() {}
}
