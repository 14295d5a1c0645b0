package app.settings;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

// "Change storage" in the settings: lets the user pick where the vault keeps its files
// (device, SD card when one is present, or the app's own storage).
class ChangeStorageClickListener implements View.OnClickListener {
    final SettingsFragment fragment;
    final boolean hasSdCard;
    final CharSequence[] sdItems;
    final CharSequence[] deviceItems;

    ChangeStorageClickListener(SettingsFragment fragment, boolean hasSdCard, CharSequence[] sdItems, CharSequence[] deviceItems) {
        this.fragment = fragment;
        this.hasSdCard = hasSdCard;
        this.sdItems = sdItems;
        this.deviceItems = deviceItems;
    }

    @Override
    public void onClick(View v) {
        final CharSequence[] items = hasSdCard ? sdItems : deviceItems;
        int checked = 0;
        if (!fragment.cardPrefs.getString("path", "").equals("")) {
            checked = 1;
        } else if (fragment.cardPrefs.getString("storage", "").equals("app_storage_icon")) {
            checked = items.length - 1;
        }
        new AlertDialog.Builder(fragment.getActivity())
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            fragment.showSdToDeviceDialog();
                        } else if (which == items.length - 1) {
                            fragment.showAttentionDialog();
                        } else {
                            fragment.showChangePathDialog();
                        }
                    }
                })
                .show();
    }
}
