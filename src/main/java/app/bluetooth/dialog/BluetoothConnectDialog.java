/*
 * Builds a modal Bluetooth dialog entirely in code and shows one of two panels: a connected panel
 * with device name, address, battery-style percentage, signal status badge and two percentage
 * bars, or a scan panel with a device count, an empty-state card, a device list and a scan button.
 * The constructor creates every view once and keeps the ones that change in final fields. The
 * public state fields (device, connectionState, signalQuality, dataReady, percentValue,
 * focusValue, relaxValue, scanning, devices) only reach the screen through refreshUi, so writers
 * must call refreshUi after changing them. cancel() detaches the dialog from the controller's
 * session before the dialog closes.
 */
package app.bluetooth.dialog;

import app.ble.scan.ClearDevice;
import app.clear.ClearDeviceSession;
import app.tagged.ControllerHolder;
import app.text.TextFormat;
import app.window.ListBuffer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovo.gallabex.MainActivity;

import androidx.appcompat.app.AppCompatDialog;

import java.util.Collections;
import java.util.List;

/**
 * Views that refreshUi rewrites are held as final fields, while the mutable public fields below
 * hold the displayed state. Setting a state field alone changes nothing on screen until refreshUi
 * runs again.
 */
public final class BluetoothConnectDialog extends AppCompatDialog {
   public final TextView errorText;
   public final LinearLayout connectedPanel;
   public final LinearLayout scanPanel;
   public final TextView nameText;
   public final TextView addressText;
   public final TextView percentText;
   public final TextView stateText;
   public final TextView stateBadge;
   public final ProgressBar focusBar;
   public final TextView focusValueText;
   public final ProgressBar relaxBar;
   public final TextView relaxValueText;
   public final Button disconnectButton;
   public final TextView countText;
   public final LinearLayout emptyPanel;
   public final TextView emptyTitle;
   public final TextView emptyHint;
   public final ListView deviceList;
   public final Button scanButton;
   public final Button headerButton;
   public final Button scanHeaderButton;
   /**
    * Read only by cancel(); when null, cancelling skips the session teardown entirely.
    */
   public ControllerHolder controller;
   public ClearDevice device;
   /**
    * The default of -1 makes refreshUi treat the dialog as not connected, so the scan panel is
    * shown until a real state is set.
    */
   public int connectionState = -1;
   public String message;
   /**
    * Null means no quality reading yet; refreshUi compares only the values 1 and 2 and sends null
    * and every other value to the same fallback branch.
    */
   public Integer signalQuality;
   public boolean dataReady;
   /**
    * A negative percentage, and negative focus and relax values, are shown as "--" rather than as
    * numbers.
    */
   public int percentValue = -1;
   public float focusValue = -1.0F;
   public float relaxValue = -1.0F;
   public boolean scanning;
   /**
    * Starts as an immutable empty list so refreshUi can call isEmpty and size before any scan
    * result arrives; replace the list rather than adding to it.
    */
   public List devices = Collections.emptyList();
   /**
    * Field initializers run before the constructor body, so the adapter already exists when the
    * body passes it to deviceList.setAdapter.
    */
   public final DeviceListAdapter adapter = new DeviceListAdapter(this);

   public BluetoothConnectDialog(MainActivity activity) {
      super(activity, 0);
      // Feature 1 is Window.FEATURE_NO_TITLE; it is requested before setContentView because window
      // features cannot be requested after content is set.
      this.supportRequestWindowFeature(1);
      this.setCancelable(true);
      this.setCanceledOnTouchOutside(true);
      LinearLayout page = new LinearLayout(activity);
      page.setOrientation(1);
      page.setPadding(this.dp(16), this.dp(16), this.dp(16), this.dp(14));
      // Every rounded surface comes from roundBg; here a white fill, a 1dp stroke and a 24dp
      // corner radius give the card look of the whole page.
      page.setBackground(this.roundBg(-1, -2300431, 1, 24));
      // Connected panel: a header row with icon, name and address, a divider, a status card and
      // the disconnect button, stacked vertically.
      this.connectedPanel = verticalLayout(activity);
      LinearLayout header = horizontalRow(activity);
      header.setGravity(16);
      ImageView bluetoothImage = new ImageView(activity);
      bluetoothImage.setImageResource(android.R.drawable.stat_sys_data_bluetooth);
      bluetoothImage.setColorFilter(-15159624);
      bluetoothImage.setPadding(this.dp(10), this.dp(10), this.dp(10), this.dp(10));
      bluetoothImage.setBackground(this.roundBg(-3540749, 0, 0, 12));
      bluetoothImage.setContentDescription("\u84dd\u7259\u8bbe\u5907");
      header.addView(bluetoothImage, new LayoutParams(this.dp(42), this.dp(42)));
      LinearLayout deviceInfo = verticalLayout(activity);
      this.nameText = this.label(activity, 16.0F, -15261645, 1);
      this.nameText.setSingleLine(true);
      this.addressText = this.label(activity, 12.0F, -6640960, 0);
      // Width 0 with weight 1 lets the name and address column take whatever space the icon and
      // header button leave in the row.
      LayoutParams deviceInfoParams = new LayoutParams(0, -2, 1.0F);
      deviceInfoParams.leftMargin = this.dp(12);
      deviceInfo.addView(this.nameText, matchWidth());
      LayoutParams addressParams = matchWidth();
      addressParams.topMargin = this.dp(3);
      deviceInfo.addView(this.addressText, addressParams);
      header.addView(deviceInfo, deviceInfoParams);
      this.headerButton = this.flatButton(activity);
      // The header button starts as GONE (visibility 8) and nothing in this constructor makes it
      // visible.
      this.headerButton.setVisibility(8);
      this.headerButton.setOnClickListener(new ActionClickListener(this, 0));
      header.addView(this.headerButton, wrapSize());
      this.connectedPanel.addView(header, matchWidth());
      View line = new View(activity);
      line.setBackgroundColor(-1511948);
      LayoutParams lineParams = new LayoutParams(-1, this.dp(1));
      lineParams.topMargin = this.dp(14);
      lineParams.bottomMargin = this.dp(14);
      this.connectedPanel.addView(line, lineParams);
      LinearLayout stateCard = verticalLayout(activity);
      stateCard.setPadding(this.dp(16), this.dp(14), this.dp(16), this.dp(14));
      stateCard.setBackground(this.roundBg(-1116417, -3350017, 1, 16));
      LinearLayout statusLine = horizontalRow(activity);
      statusLine.setGravity(16);
      LinearLayout batteryGroup = this.iconLabel(activity, com.calrovo.gallabex.R.drawable.ic_battery, -15159624);
      // iconLabel adds the icon first and the text second, so child index 1 is always its
      // TextView; changing the order in iconLabel would break this cast.
      this.percentText = (TextView)batteryGroup.getChildAt(1);
      statusLine.addView(batteryGroup, wrapSize());
      LinearLayout contactGroup = this.iconLabel(activity, android.R.drawable.presence_online, -13664521);
      this.stateText = (TextView)contactGroup.getChildAt(1);
      LayoutParams contactParams = wrapSize();
      contactParams.leftMargin = this.dp(18);
      statusLine.addView(contactGroup, contactParams);
      stateCard.addView(statusLine, matchWidth());
      LinearLayout signalRow = horizontalRow(activity);
      signalRow.setGravity(16);
      TextView signalTitle = this.label(activity, 14.0F, -11312004, 1);
      signalTitle.setText("\u7535\u6781\u72b6\u6001");
      signalRow.addView(signalTitle, new LayoutParams(0, -2, 1.0F));
      this.stateBadge = this.label(activity, 13.0F, -13252214, 1);
      this.stateBadge.setGravity(17);
      this.stateBadge.setPadding(this.dp(12), this.dp(6), this.dp(12), this.dp(6));
      signalRow.addView(this.stateBadge, wrapSize());
      LayoutParams signalRowParams = matchWidth();
      signalRowParams.topMargin = this.dp(14);
      stateCard.addView(signalRow, signalRowParams);
      // percentageRow returns its row, bar and value text in one holder; the same local is reused
      // for the second row after the first row's views have been stored.
      ListBuffer barRow = this.percentageRow(activity, "\u4e13\u6ce8\u5ea6", -13664521);
      this.focusBar = (ProgressBar)barRow.bar;
      this.focusValueText = (TextView)barRow.valueText;
      LayoutParams barRowParams = matchWidth();
      barRowParams.topMargin = this.dp(12);
      stateCard.addView((LinearLayout)barRow.layout, barRowParams);
      barRow = this.percentageRow(activity, "\u653e\u677e\u5ea6", -13252214);
      this.relaxBar = (ProgressBar)barRow.bar;
      this.relaxValueText = (TextView)barRow.valueText;
      barRowParams = matchWidth();
      barRowParams.topMargin = this.dp(8);
      stateCard.addView((LinearLayout)barRow.layout, barRowParams);
      this.connectedPanel.addView(stateCard, matchWidth());
      // Disconnect button is restyled as an outlined white button over actionButton's filled
      // default; refreshUi later changes its text, enabled state and alpha.
      this.disconnectButton = this.actionButton(activity, "断开连接");
      this.disconnectButton.setTextColor(-11311747);
      this.disconnectButton.setBackground(this.roundBg(-1, -2300431, 1, 24));
      this.disconnectButton.setOnClickListener(new ActionClickListener(this, 1));
      LayoutParams disconnectParams = new LayoutParams(-1, this.dp(48));
      disconnectParams.topMargin = this.dp(12);
      this.connectedPanel.addView(this.disconnectButton, disconnectParams);
      // Scan panel: a title header, a count line, an empty-state card, the device list and the
      // scan button; refreshUi toggles the card and the list so only one is visible.
      this.scanPanel = verticalLayout(activity);
      LinearLayout scanHeader = horizontalRow(activity);
      scanHeader.setGravity(16);
      LinearLayout scanTitleGroup = verticalLayout(activity);
      TextView scanTitle = this.label(activity, 19.0F, -15261645, 1);
      scanTitle.setText("设备管理器");
      TextView scanSubtitle = this.label(activity, 13.0F, -9338726, 0);
      scanSubtitle.setText("扫描并连接脑电设备");
      scanTitleGroup.addView(scanTitle, matchWidth());
      LayoutParams scanSubtitleParams = matchWidth();
      scanSubtitleParams.topMargin = this.dp(3);
      scanTitleGroup.addView(scanSubtitle, scanSubtitleParams);
      scanHeader.addView(scanTitleGroup, new LayoutParams(0, -2, 1.0F));
      this.scanHeaderButton = this.flatButton(activity);
      this.scanHeaderButton.setVisibility(8);
      this.scanHeaderButton.setOnClickListener(new ActionClickListener(this, 2));
      scanHeader.addView(this.scanHeaderButton, wrapSize());
      this.scanPanel.addView(scanHeader, matchWidth());
      this.countText = this.label(activity, 13.0F, -9338726, 0);
      LayoutParams countParams = matchWidth();
      countParams.topMargin = this.dp(16);
      this.scanPanel.addView(this.countText, countParams);
      this.emptyPanel = verticalLayout(activity);
      this.emptyPanel.setGravity(17);
      this.emptyPanel.setPadding(this.dp(16), this.dp(28), this.dp(16), this.dp(28));
      this.emptyPanel.setBackground(this.roundBg(-525571, -2300431, 1, 16));
      ImageView emptyIcon = new ImageView(activity);
      emptyIcon.setImageResource(android.R.drawable.stat_sys_data_bluetooth);
      emptyIcon.setColorFilter(-15159624);
      emptyIcon.setPadding(this.dp(12), this.dp(12), this.dp(12), this.dp(12));
      emptyIcon.setBackground(this.roundBg(-2819852, 0, 0, 24));
      emptyIcon.setContentDescription("\u641c\u7d22\u84dd\u7259\u8bbe\u5907");
      this.emptyPanel.addView(emptyIcon, new LayoutParams(this.dp(48), this.dp(48)));
      this.emptyTitle = this.label(activity, 15.0F, -15261645, 1);
      this.emptyTitle.setGravity(17);
      LayoutParams emptyTitleParams = wrapSize();
      emptyTitleParams.topMargin = this.dp(12);
      this.emptyPanel.addView(this.emptyTitle, emptyTitleParams);
      this.emptyHint = this.label(activity, 13.0F, -9338726, 0);
      this.emptyHint.setGravity(17);
      LayoutParams emptyHintParams = wrapSize();
      emptyHintParams.topMargin = this.dp(5);
      this.emptyPanel.addView(this.emptyHint, emptyHintParams);
      LayoutParams emptyPanelParams = matchWidth();
      emptyPanelParams.topMargin = this.dp(10);
      this.scanPanel.addView(this.emptyPanel, emptyPanelParams);
      // The list has a fixed height of 252dp so it scrolls inside the dialog instead of growing
      // it; a transparent divider 8dp high acts only as spacing between rows.
      this.deviceList = new ListView(activity);
      this.deviceList.setAdapter(this.adapter);
      this.deviceList.setDivider(new ColorDrawable(0));
      this.deviceList.setDividerHeight(this.dp(8));
      this.deviceList.setPadding(0, this.dp(2), 0, 0);
      this.deviceList.setClipToPadding(false);
      // With clipToPadding off, rows can draw into the 2dp top padding while scrolling.
      LayoutParams deviceListParams = new LayoutParams(-1, this.dp(252));
      deviceListParams.topMargin = this.dp(8);
      this.scanPanel.addView(this.deviceList, deviceListParams);
      this.scanButton = this.actionButton(activity, "开始扫描");
      this.scanButton.setOnClickListener(new ActionClickListener(this, 3));
      LayoutParams scanParams = new LayoutParams(-1, this.dp(48));
      scanParams.topMargin = this.dp(12);
      this.scanPanel.addView(this.scanButton, scanParams);
      // The error line starts hidden and sits below both panels, so it stays in place whichever
      // panel is visible.
      this.errorText = this.label(activity, 13.0F, -2349530, 0);
      this.errorText.setVisibility(8);
      this.errorText.setGravity(17);
      LayoutParams errorParams = matchWidth();
      errorParams.topMargin = this.dp(10);
      // Both panels are added to the page; refreshUi sets one to VISIBLE and the other to GONE, so
      // the page never shows both.
      page.addView(this.connectedPanel, matchWidth());
      page.addView(this.scanPanel, matchWidth());
      page.addView(this.errorText, errorParams);
      this.setContentView(page);
      // Runs once at the end so the initial panel visibility and texts match the default state
      // fields before the dialog is first shown.
      this.refreshUi();
   }

   public static LinearLayout horizontalRow(Context context) {
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(0);
      return layout;
   }

   public static LayoutParams matchWidth() {
      return new LayoutParams(-1, -2);
   }

   /**
    * Style is a Typeface style constant; callers pass 0 for normal and 1 for bold.
    */
   public static TextView label(Context context, float textSize, int color, int style) {
      TextView view = new TextView(context);
      view.setTextSize(textSize);
      view.setTextColor(color);
      view.setTypeface(Typeface.create(Typeface.DEFAULT, style));
      return view;
   }

   // Negative or NaN values mean "no data" and are shown as "--".
   public static void showPercentage(ProgressBar bar, TextView valueText, float value) {
      // NaN fails every comparison, so value < 0 alone would let NaN through; Math.round(NaN)
      // would then show 0 instead of "--".
      if (!(value < 0.0F) && !Float.isNaN(value)) {
         // Rounds and clamps to the bar's range, for example 72.6 becomes 73, 130 becomes 100, and
         // positive infinity rounds to Integer.MAX_VALUE and is clamped to 100.
         int percent = Math.max(0, Math.min(100, Math.round(value)));
         bar.setProgress(percent);
         valueText.setText("" + percent);
         return;
      }

      bar.setProgress(0);
      valueText.setText("--");
   }

   public static LinearLayout verticalLayout(Context context) {
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(1);
      return layout;
   }

   public static LayoutParams wrapSize() {
      return new LayoutParams(-2, -2);
   }

   @Override
   public final void show() {
      super.show();
      Window window = this.getWindow();
      if (window == null) {
         return;
      }

      // A transparent window background lets the page's rounded corners show instead of the
      // default dialog frame.
      window.setBackgroundDrawable(new ColorDrawable(0));
      window.setGravity(17);
      int screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
      // Width is the screen minus 24dp, held between 280dp and 540dp; at density 2.0 a 1080px
      // screen gives max(560, 1032) = 1032, then min(1080, 1032) = 1032, while a 600px screen
      // gives max(560, 552) = 560.
      int dialogWidth = Math.min(this.dp(540), Math.max(this.dp(280), screenWidth - this.dp(24)));
      // Height -2 is WRAP_CONTENT, so the dialog grows with whichever panel refreshUi leaves
      // visible.
      window.setLayout(dialogWidth, -2);
   }

   @Override
   public final void cancel() {
      // Before closing, the session is reset: its state is set to 1, scanning is stopped and the
      // waiting flag is cleared.
      ControllerHolder holder = this.controller;
      if (holder != null) {
         ClearDeviceSession session = (ClearDeviceSession)holder.session;
         session.state = 1;
         session.awaitingUserAction = false;
         session.bleState.stopScan();
         // updateDialogState runs while session.dialog still points at this dialog, and the
         // reference is cleared only afterwards.
         session.updateDialogState();
         session.dialog = null;
      }

      // The base cancel runs last, after the session no longer holds this dialog.
      super.cancel();
   }

   /**
    * Transparent background and zero minimum size keep this button small enough for a header row;
    * its text is left empty here.
    */
   public final Button flatButton(MainActivity activity) {
      Button button = new Button(activity);
      button.setAllCaps(false);
      button.setTextSize(13.0F);
      button.setTextColor(-10456694);
      button.setMinWidth(0);
      button.setMinHeight(0);
      button.setPadding(this.dp(8), 0, this.dp(8), 0);
      button.setBackgroundColor(0);
      return button;
   }

   /**
    * Builds one labelled bar row: a fixed 52dp title, a bar weighted to fill the middle, and a
    * fixed 28dp right-aligned value.
    */
   public final ListBuffer percentageRow(MainActivity activity, String title, int color) {
      LinearLayout row = horizontalRow(activity);
      row.setGravity(16);
      TextView titleText = label(activity, 13.0F, -10061936, 0);
      titleText.setText(title);
      row.addView(titleText, new LayoutParams(this.dp(52), -2));
      // The horizontal progress bar style is passed as the default style attribute; without it
      // ProgressBar draws a spinner that ignores setProgress.
      ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
      // A maximum of 100 matches the 0 to 100 clamp in showPercentage.
      bar.setMax(100);
      bar.setProgressTintList(ColorStateList.valueOf(color));
      bar.setProgressBackgroundTintList(ColorStateList.valueOf(-2300432));
      // Scaling the height to 0.65 thins the drawn bar without changing the 12dp layout slot it
      // occupies.
      bar.setScaleY(0.65F);
      LayoutParams barParams = new LayoutParams(0, this.dp(12), 1.0F);
      barParams.leftMargin = this.dp(2);
      barParams.rightMargin = this.dp(12);
      row.addView(bar, barParams);
      TextView valueText = label(activity, 13.0F, -13352360, 1);
      valueText.setGravity(8388613);
      row.addView(valueText, new LayoutParams(this.dp(28), -2));
      // The constructor reads layout, bar and valueText from this holder and casts them back to
      // their view types.
      return new ListBuffer(row, bar, valueText, 1);
   }

   public final int dp(int value) {
      // Converts dp to pixels using display density, for example 16 at density 2.75 gives 44 and
      // 42 gives 115.5, rounded to 116.
      return Math.round(value * this.getContext().getResources().getDisplayMetrics().density);
   }

   /**
    * The returned row holds exactly two children, the icon at index 0 and a bold label in the same
    * colour at index 1.
    */
   public final LinearLayout iconLabel(MainActivity activity, int iconRes, int color) {
      LinearLayout layout = horizontalRow(activity);
      layout.setGravity(16);
      ImageView icon = new ImageView(activity);
      icon.setImageResource(iconRes);
      icon.setColorFilter(color);
      layout.addView(icon, new LayoutParams(this.dp(16), this.dp(16)));
      TextView text = label(activity, 13.0F, color, 1);
      LayoutParams textParams = wrapSize();
      textParams.leftMargin = this.dp(5);
      layout.addView(text, textParams);
      return layout;
   }

   /**
    * Filled rounded button with white text; refreshUi replaces the background and text colour of
    * the scan button while scanning.
    */
   public final Button actionButton(Context context, String text) {
      Button button = new Button(context);
      button.setText(text);
      button.setAllCaps(false);
      button.setTextSize(14.0F);
      button.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
      button.setTextColor(-1);
      button.setMinWidth(0);
      button.setMinHeight(0);
      button.setPadding(this.dp(16), 0, this.dp(16), 0);
      button.setBackground(this.roundBg(-13664521, 0, 0, 24));
      return button;
   }

   /**
    * Rewrites every visible text, colour and enabled state from the state fields, so calling it
    * twice in a row gives the same result.
    */
   public final void refreshUi() {
      int defaultTextColor = -1;
      // The connected panel is shown while a device is set and the state is neither -1 nor 3.
      boolean connected = this.device != null && this.connectionState != -1 && this.connectionState != 3;
      // Visibility 0 is VISIBLE and 8 is GONE; the two panels always take opposite values.
      this.connectedPanel.setVisibility(connected ? 0 : 8);
      this.scanPanel.setVisibility(connected ? 8 : 0);
      if (connected) {
         ClearDevice current = this.device;
         String name;
         // Any failure while reading the name, including an exception from the platform call,
         // falls back to the same fixed name used for a null or blank name.
         if (current != null) {
            try {
               BluetoothDevice bluetoothDevice = current.bluetoothDevice;
               if (bluetoothDevice == null) {
                  name = null;
               } else {
                  name = bluetoothDevice.getName();
               }

               if (name == null || name.trim().isEmpty()) {
                  name = "\u8111\u7535\u8bbe\u5907";
               }
            } catch (Throwable e) {
               name = "\u8111\u7535\u8bbe\u5907";
            }
         } else {
            name = "\u8111\u7535\u8bbe\u5907";
         }

         this.nameText.setText(name);
         ClearDevice addressSource = this.device;
         // The address falls back to an empty string when the device, its Bluetooth device or the
         // address is null, or the call throws.
         String address = "";
         if (addressSource != null) {
            try {
               BluetoothDevice bluetoothDevice = addressSource.bluetoothDevice;
               String deviceAddress;
               if (bluetoothDevice == null) {
                  deviceAddress = "";
               } else {
                  deviceAddress = bluetoothDevice.getAddress();
               }

               if (deviceAddress != null) {
                  address = deviceAddress;
               }
            } catch (Throwable e) {
            }
         }

         this.addressText.setText(address);
         String percent;
         // percentValue is shown as an integer followed by %, for example 85 becomes "85%", while
         // -1 gives "--".
         if (this.percentValue >= 0) {
            percent = this.percentValue + "%";
         } else {
            percent = "--";
         }

         this.percentText.setText(percent);
         // States 0 and 2 get their own texts and disable the disconnect button; every other state
         // that reaches here (state 1 or any value besides -1, 0, 2 and 3) shows signal status and
         // enables it.
         int state = this.connectionState;
         if (state == 0) {
            this.stateText.setText("\u6b63\u5728\u8fde\u63a5");
            this.stateText.setTextColor(-13664521);
            this.updateBadge("\u7b49\u5f85\u8fde\u63a5", -9338726, -920071, -2300431);
            this.disconnectButton.setText("\u6b63\u5728\u8fde\u63a5\u2026");
            this.disconnectButton.setEnabled(false);
         } else if (state == 2) {
            this.stateText.setText("\u6b63\u5728\u65ad\u5f00");
            this.stateText.setTextColor(-9338726);
            this.updateBadge("\u65ad\u5f00\u4e2d", -9338726, -920071, -2300431);
            this.disconnectButton.setText("\u6b63\u5728\u65ad\u5f00\u2026");
            this.disconnectButton.setEnabled(false);
         } else {
            // Until dataReady is true the signal quality is ignored, even if it already holds 1 or
            // 2.
            if (!this.dataReady) {
               this.stateText.setText("\u6570\u636e\u51c6\u5907\u4e2d");
               this.stateText.setTextColor(-13664521);
               this.updateBadge("\u68c0\u6d4b\u4e2d", -13664521, -1444865, -3547137);
            } else if (this.signalQuality != null && this.signalQuality.intValue() == 1) {
               this.stateText.setText("\u4fe1\u53f7\u6b63\u5e38");
               this.stateText.setTextColor(-13664521);
               this.updateBadge("\u4f69\u6234\u826f\u597d", -14501513, -1377293, -4395051);
            } else if (this.signalQuality != null && this.signalQuality.intValue() == 2) {
               this.stateText.setText("\u8bf7\u8c03\u6574\u4f69\u6234");
               this.stateText.setTextColor(-2525434);
               this.updateBadge("\u63a5\u89e6\u4e0d\u826f", -2525434, -2072, -600678);
            } else {
               this.stateText.setText("\u6b63\u5728\u68c0\u6d4b\u4fe1\u53f7");
               this.stateText.setTextColor(-9338726);
               this.updateBadge("\u72b6\u6001\u672a\u77e5", -9338726, -920071, -2300431);
            }

            this.disconnectButton.setText("\u65ad\u5f00\u8fde\u63a5");
            this.disconnectButton.setEnabled(true);
         }

         View button = this.disconnectButton;
         // Disabled buttons are dimmed to 55% opacity; the alpha follows isEnabled so it always
         // matches the branch above.
         button.setAlpha(button.isEnabled() ? 1.0F : 0.55F);
         showPercentage(this.focusBar, this.focusValueText, this.focusValue);
         showPercentage(this.relaxBar, this.relaxValueText, this.relaxValue);
         return;
      }

      // Scan panel branch: an empty device list shows the empty-state card, and any device hides
      // the card and shows the list.
      boolean empty = this.devices.isEmpty();
      this.emptyPanel.setVisibility(!empty ? 8 : 0);
      this.deviceList.setVisibility(!empty ? 0 : 8);
      // Scanning takes priority for the button text; otherwise the text depends on whether any
      // device was found.
      String scanText = this.scanning ? "\u505c\u6b62\u626b\u63cf" : !empty ? "\u91cd\u65b0\u626b\u63cf" : "\u5f00\u59cb\u626b\u63cf";
      this.scanButton.setText(scanText);
      // While scanning, the button switches to an outlined white background with dark text;
      // otherwise it uses the filled style with white text.
      GradientDrawable scanBackground = this.scanning ? this.roundBg(-1, -2300431, 1, 24) : this.roundBg(-13664521, 0, 0, 24);
      this.scanButton.setBackground(scanBackground);
      this.scanButton.setTextColor(this.scanning ? -11509124 : defaultTextColor);
      // With devices present, only the count line changes, built from devices.size() and two fixed
      // strings, and the hidden empty-card texts are left as they were.
      if (!empty) {
         String count;
         if (this.scanning) {
            count = TextFormat.concat(this.devices.size(), "\u6b63\u5728\u626b\u63cf \u00b7 \u5df2\u53d1\u73b0 ", " \u53f0\u8bbe\u5907");
         } else {
            count = TextFormat.concat(this.devices.size(), "\u53d1\u73b0 ", " \u53f0\u8bbe\u5907");
         }

         this.countText.setText(count);
         return;
      }

      // Empty and scanning: the count line and empty card show the searching texts.
      if (this.scanning) {
         this.countText.setText("\u6b63\u5728\u626b\u63cf\u9644\u8fd1\u8bbe\u5907");
         this.emptyTitle.setText("\u6b63\u5728\u641c\u7d22\u8bbe\u5907\u2026");
         this.emptyHint.setText("\u8bf7\u5c06\u8bbe\u5907\u9760\u8fd1\u624b\u673a\u5e76\u4fdd\u6301\u5f00\u673a");
         return;
      }

      // Empty and not scanning: the count line and empty card show the nothing-found texts.
      this.countText.setText("\u5c1a\u672a\u53d1\u73b0\u8bbe\u5907");
      this.emptyTitle.setText("\u672a\u53d1\u73b0\u8111\u7535\u8bbe\u5907");
      this.emptyHint.setText("\u8bf7\u786e\u8ba4\u8bbe\u5907\u5df2\u5f00\u673a\uff1b\u9996\u6b21\u8fde\u63a5\u8bf7\u8fdb\u5165\u914d\u5bf9\u6a21\u5f0f");
   }

   // Radius and stroke width are given in dp; no stroke is drawn for a width of 0.
   public final GradientDrawable roundBg(int fillColor, int strokeColor, int strokeWidth, int radius) {
      GradientDrawable drawable = new GradientDrawable();
      drawable.setColor(fillColor);
      // For example, roundBg(-1, -2300431, 1, 24) gives a white fill, a 1dp stroke and corners of
      // dp(24) pixels.
      drawable.setCornerRadius(this.dp(radius));
      if (strokeWidth > 0) {
         drawable.setStroke(this.dp(strokeWidth), strokeColor);
      }

      return drawable;
   }

   /**
    * The badge always gets a 1dp stroke and an 18dp radius, so callers choose only the text, fill
    * and stroke colours.
    */
   public final void updateBadge(String text, int textColor, int fillColor, int strokeColor) {
      this.stateBadge.setText(text);
      this.stateBadge.setTextColor(textColor);
      GradientDrawable background = this.roundBg(fillColor, strokeColor, 1, 18);
      this.stateBadge.setBackground(background);
   }
}
