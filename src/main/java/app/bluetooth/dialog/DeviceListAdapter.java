/*
 * Adapts the dialog's device list for a list view. Count and items come straight from the owner's
 * devices list, and getView builds each row with an icon, the device name, its address and a
 * connect button wired to a DeviceClickListener. Every Bluetooth lookup is wrapped on its own, so
 * a device that throws gets fallback text instead of breaking the row.
 */
package app.bluetooth.dialog;

import app.ble.scan.ClearDevice;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DeviceListAdapter extends BaseAdapter {

    public final BluetoothConnectDialog owner;

    public DeviceListAdapter(BluetoothConnectDialog owner) {
        this.owner = owner;
    }

    @Override
    public final int getCount() {
        return owner.devices.size();
    }

    @Override
    public final Object getItem(int position) {
        return (ClearDevice) owner.devices.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever it moves in the list.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        Context ctx = parent.getContext();
        // A recycled row is reused only if it is a LinearLayout, but all its children are removed
        // and rebuilt below, so recycling saves just the row container.
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView
                : BluetoothConnectDialog.horizontalRow(ctx);

        row.removeAllViews();
        // Orientation 0 is horizontal and gravity 16 centers the children vertically.
        row.setOrientation(0);
        row.setGravity(16);
        row.setPadding(owner.dp(12), owner.dp(11), owner.dp(10), owner.dp(11));
        row.setBackground(owner.roundBg(-460035, -2300431, 1, 14));

        ClearDevice dev = (ClearDevice) owner.devices.get(position);

        ImageView icon = new ImageView(ctx);
        icon.setImageResource(android.R.drawable.stat_sys_data_bluetooth);
        icon.setColorFilter(-15159624);
        icon.setPadding(owner.dp(8), owner.dp(8), owner.dp(8), owner.dp(8));
        icon.setBackground(owner.roundBg(-2623244, 0, 0, 10));
        row.addView(icon, new LinearLayout.LayoutParams(owner.dp(36), owner.dp(36)));

        ViewGroup textColumn = BluetoothConnectDialog.verticalLayout(ctx);
        TextView name = BluetoothConnectDialog.label(ctx, 14.0F, -15261645, 1);

        // This fallback name is shown when the device is null, has no BluetoothDevice, returns a
        // null or blank name, or the lookup throws.
        String deviceName = "\u8111\u7535\u8bbe\u5907";
        if(dev != null) {
            try {
                BluetoothDevice btDevice = dev.bluetoothDevice;
                String btName = btDevice == null ? null : btDevice.getName();
                if(btName != null && !btName.trim().isEmpty()) {
                    deviceName = btName;
                }
            } catch(Throwable ignored) {}
        }

        name.setText(deviceName);
        name.setSingleLine(true);

        TextView details = BluetoothConnectDialog.label(ctx, 11.0F, -9338726, 0);
        // The address falls back to an empty string under the same conditions, except that a blank
        // address is kept as it is.
        String address = "";
        if(dev != null) {
            try {
                BluetoothDevice btDevice = dev.bluetoothDevice;
                String btAddress = btDevice == null ? null : btDevice.getAddress();
                if(btAddress != null) {
                    address = btAddress;
                }
            } catch(Throwable ignored) {}
        }

        boolean flagSet = false;
        try {
            flagSet = dev != null && dev.isInPairingMode();
        } catch(Throwable ignored) {}
        // In pairing mode the address is formatted into a string resource as its argument, and the
        // button label below switches too; a throw from isInPairingMode counts as not pairing.
        if(flagSet) {
            address = ctx.getString(com.calrovo.gallabex.R.string.device_pairing_address, address);
        }

        details.setText(address);
        textColumn.addView(name, BluetoothConnectDialog.matchWidth());
        LinearLayout.LayoutParams detailsParams = BluetoothConnectDialog.matchWidth();
        detailsParams.topMargin = owner.dp(3);
        textColumn.addView(details, detailsParams);

        // Width 0 with weight 1 gives the text column all the width left after the icon and
        // button, and -2 wraps its height.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
        textParams.leftMargin = owner.dp(10);
        row.addView(textColumn, textParams);

        String label = "\u8fde\u63a5";
        try {
            if(dev != null && dev.isInPairingMode()) {
                label = "\u914d\u5bf9";
            }
        } catch(Throwable ignored) {}

        Button connect = owner.actionButton(ctx, label);
        connect.setTextSize(13.0F);
        connect.setOnClickListener(new DeviceClickListener(this, dev));
        row.addView(connect, new LinearLayout.LayoutParams(owner.dp(72), owner.dp(38)));
        return row;
    }
}
