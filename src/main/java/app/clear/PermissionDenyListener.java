/*
 * Negative-button handler that ends a ClearDeviceSession with a stored message: kind 0 reports
 * PERMISSION_DENIED and any other kind PERMISSION_PERMANENTLY_DENIED.
 */
package app.clear;

import android.content.DialogInterface;

public final class PermissionDenyListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final String message;
    public final ClearDeviceSession session;

    public PermissionDenyListener(ClearDeviceSession clearDeviceSession, String str, int i) {
        this.kind = i;
        this.session = clearDeviceSession;
        this.message = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                // The message is the same text the dialog showed, so the failure carries what the
                // user read.
                this.session.fail("PERMISSION_DENIED", this.message);
                return;
            default:
                this.session.fail("PERMISSION_PERMANENTLY_DENIED", this.message);
                return;
        }
    }
}
