/*
 * Holds the update server's JSON reply, filled in by Gson through the field names given in
 * SerializedName.
 */
package com.calrovo.gallabex.update;

import com.google.gson.annotations.SerializedName;

class UpdateInfo {
    @SerializedName("versionCode") int versionCode;
    @SerializedName("versionName") String versionName;
    @SerializedName("downloadUrl") String downloadUrl;
    @SerializedName("changeLog") String changeLog;
    /**
     * Only the value 1 means a forced update, both here and in the dialog.
     */
    @SerializedName("forceUpdate") int forceUpdate;

    private UpdateInfo() {}
}
