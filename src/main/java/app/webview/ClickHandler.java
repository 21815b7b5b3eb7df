/*
 * One listener class serves many unrelated buttons: the type code fixed at construction picks a
 * branch in onClick, and the target is cast to the class that branch expects, so a mismatched pair
 * fails with a ClassCastException only at click time. Branches reload the web view after a page
 * error, retry the stored URL once the network returns, clear or mask text fields, and drive a
 * player settings popup whose owner holds the player, adapters and popup window. The last branch
 * restarts one of two animators chosen by the clicked view's id.
 */
package app.webview;

import app.gallabex.bridge.CallbackAdapter;
import androidx.media3.common.Player;
import app.controls.MenuOptionsAdapter;
import app.controls.Opcode;
import app.controls.OptionViewHolder;
import app.controls.Registry;
import app.controls.SettingsListAdapter;
import app.controls.TrackOptionsAdapter;
import app.list.ItemAdapter;
import androidx.media3.common.TrackSelectionParameters;
import app.textfield.ClearTextAction;
import app.textfield.IconAction;
import app.textfield.KeyLookup;
import network.NetworkStatus;
import webview.ObserverHub;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrovo.gallabex.R;

public final class ClickHandler implements View.OnClickListener {
    // Selects which click action this listener performs on its target
    public final int type;
    /**
     * Object the click acts on; its concrete class must match what the branch for type casts it
     * to.
     */
    public final Object target;

    public ClickHandler(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                // Error-panel retry: hides the error view, shows the web view again and reloads
                // the page it holds.
                BridgeWebView bridgeWebView = (BridgeWebView) this.target;
                bridgeWebView.errorView.setVisibility(8);
                bridgeWebView.webView.setVisibility(0);
                bridgeWebView.webView.reload();
                return;
            case 1:
                NoNetworkView noNetworkView = (NoNetworkView) this.target;
                noNetworkView.getClass();
                Log.d("NoNetworkView", "Retry button clicked");
                // Without a retry callback, or without a stored URL, the click only logs and
                // changes nothing.
                ObserverHub observerHub = noNetworkView.retryCallback;
                if (observerHub != null) {
                    BridgeWebView bridgeWebView2 = (BridgeWebView) ((CallbackAdapter) observerHub).target;
                    String str = bridgeWebView2.currentUrl;
                    if (str != null) {
                        // Network is checked first, so while offline the overlay stays up and
                        // nothing is loaded.
                        if (!NetworkStatus.isAvailable(bridgeWebView2.getContext())) {
                            Log.d("GallabexWebView", "Retry: still no network");
                            return;
                        }
                        Log.i("GallabexWebView", "Retry: network available, loading " + str);
                        // Overlay and error panel are hidden before loading so the fresh page is
                        // visible; loadUrl requests the stored URL again rather than reloading
                        // whatever the web view holds.
                        bridgeWebView2.noNetworkView.hide();
                        bridgeWebView2.errorView.setVisibility(8);
                        bridgeWebView2.webView.setVisibility(0);
                        bridgeWebView2.webView.loadUrl(str);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                ClearTextAction clearTextAction = (ClearTextAction) this.target;
                EditText editText = clearTextAction.editText;
                // With no field attached nothing happens, and onTextCleared is not called either.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearTextAction.onTextCleared();
                    return;
                }
                return;
            case 3:
                ((IconAction) this.target).onIconClicked();
                return;
            case 4:
                KeyLookup keyLookup = (KeyLookup) this.target;
                TextView textView = keyLookup.passwordField;
                if (textView != null) {
                    // Caret position is read before the swap and set again afterwards, so the
                    // caret stays where it was once the text is masked or revealed;
                    // getSelectionEnd gives -1 when there is no selection, which skips the
                    // restore.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = keyLookup.passwordField;
                    // A field that currently masks its text is revealed; any other state,
                    // including no transformation, is switched to masking.
                    if (textView2 != null && (textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        keyLookup.passwordField.setTransformationMethod(null);
                    } else {
                        keyLookup.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        keyLookup.passwordField.setSelection(selectionEnd);
                    }
                    keyLookup.onToggled();
                    return;
                }
                return;
            case 5:
                com.google.android.material.datepicker.l_2 pickerTarget = (com.google.android.material.datepicker.l_2) this.target;
                pickerTarget.G();
                throw null;
            case 6:
                Opcode opcode = (Opcode) this.target;
                // Each click flips the toggled state.
                opcode.setToggled(!opcode.toggled);
                return;
            case 7:
                Opcode opcode2 = ((TrackOptionsAdapter) this.target).owner;
                Player player = opcode2.player;
                // Runs only when a player exists and reports command 29 available; otherwise the
                // popup stays open and nothing changes.
                if (player != null && player.isCommandAvailable(29)) {
                    Player playerState = opcode2.player;
                    TrackSelectionParameters params = playerState.getTrackSelectionParameters();
                    TrackSelectionParameters selectionParams = params;
                    // The current selection params are edited through their builder, and the
                    // built result is written back to the player. Editing without setTrackParams
                    // changes nothing.
                    TrackSelectionParameters.Builder bleDeviceManager = selectionParams.buildUpon();
                    // Overrides of track type 1 are dropped and that type re-enabled, so the
                    // player falls back to choosing those tracks itself.
                    bleDeviceManager.clearOverridesOfType(1);
                    bleDeviceManager.setTrackTypeDisabled(1, false);
                    TrackSelectionParameters updatedParams = bleDeviceManager.build();
                    playerState.setTrackSelectionParameters(updatedParams);
                    SettingsListAdapter settingsList = opcode2.settingsList;
                    String string = opcode2.getResources().getString(R.string.exo_track_selection_auto);
                    // Description slot 1 of the settings list is set to the automatic-selection
                    // label so the list matches the cleared overrides.
                    settingsList.descriptions[1] = string;
                    opcode2.popup.dismiss();
                    return;
                }
                return;
            case 8:
                OptionViewHolder viewHolder = (OptionViewHolder) this.target;
                Opcode opcode3 = viewHolder.owner;
                ItemAdapter boundAdapter = viewHolder.boundAdapter;
                // Stays -1 unless the holder is bound, attached to a RecyclerView, and bound to
                // that view's current adapter at a valid position.
                int i = -1;
                if (boundAdapter != null) {
                    RecyclerView recyclerView = viewHolder.recyclerView;
                    if (recyclerView != null) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            int position = viewHolder.recyclerView.getChildAdapterPosition(viewHolder.itemView);
                            // Requiring the holder's adapter to be the RecyclerView's current
                            // adapter keeps a stale position from a replaced adapter from
                            // selecting a row.
                            if (position != -1 && viewHolder.boundAdapter == adapter) {
                                i = position;
                            }
                        }
                    }
                }
                View view2 = opcode3.anchorView;
                // Position 0 opens the menu options and position 1 the track options, both
                // anchored on the owner's anchor view; for example a tap on row 2, or on an
                // unbound holder with -1, just dismisses the popup.
                if (i == 0) {
                    MenuOptionsAdapter menuOptions = opcode3.menuOptions;
                    view2.getClass();
                    opcode3.showOptions(menuOptions, view2);
                    return;
                }
                if (i == 1) {
                    TrackOptionsAdapter trackOptions = opcode3.trackOptions;
                    view2.getClass();
                    opcode3.showOptions(trackOptions, view2);
                    return;
                }
                opcode3.popup.dismiss();
                return;
            case 9:
                Opcode opcode4 = ((TrackOptionsAdapter) this.target).owner;
                Player player2 = opcode4.player;
                // Same guard as the type 1 branch; when the command is missing the popup is left
                // open.
                if (player2 != null && player2.isCommandAvailable(29)) {
                    Player playerState2 = opcode4.player;
                    TrackSelectionParameters params2 = playerState2.getTrackSelectionParameters();
                    TrackSelectionParameters selectionParams2 = params2;
                    selectionParams2.getClass();
                    // Text (type 3) overrides are cleared and every text selection flag but forced
                    // (2) is ignored, so only forced subtitles show, before the params are applied.
                    TrackSelectionParameters.Builder bleDeviceManager2 = selectionParams2.buildUpon();
                    bleDeviceManager2.clearOverridesOfType(3);
                    bleDeviceManager2.setIgnoredTextSelectionFlags(~2);
                    TrackSelectionParameters updatedParams2 = bleDeviceManager2.build();
                    playerState2.setTrackSelectionParameters(updatedParams2);
                    opcode4.popup.dismiss();
                    return;
                }
                return;
            default:
                // Both animators are stopped before one is restarted, so only one runs after the
                // click; a view with neither id just stops them.
                Registry registry = (Registry) this.target;
                registry.stopAnimations();
                if (view.getId() == R.id.unable_explode) {
                    registry.primaryAnimator.start();
                    return;
                } else {
                    if (view.getId() == R.id.able_explode) {
                        registry.secondaryAnimator.start();
                        return;
                    }
                    return;
                }
        }
    }
}
