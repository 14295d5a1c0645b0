package app.settings;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;

import fv.foldervault.pro.R;
import app.unlock.VaultBackup;
import app.vaultio.VaultFileHelper;
import toast.ToastHelper;

import java.io.File;

// Backup to the device storage: checks that the vault fits, then runs VaultBackup.BackupTask into
// "<root>/<millis>.Backup" (the name Restore_Backup lists as a backup archive).
class InternalBackupTask extends AsyncTask<Void, Void, Long> {
    final SettingsFragment fragment;
    final String type;
    final Activity activity;

    InternalBackupTask(SettingsFragment fragment, String type) {
        this.fragment = fragment;
        this.type = type;
        this.activity = fragment.getActivity();
    }

    String backupRoot() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    @Override
    protected Long doInBackground(Void... voids) {
        return VaultFileHelper.folderSize(new File(VaultFileHelper.getStorageDirPath()));
    }

    @Override
    protected void onPostExecute(Long size) {
        super.onPostExecute(size);
        String root = backupRoot();
        if (new File(root).getUsableSpace() > size) {
            String name = String.valueOf(System.currentTimeMillis());
            fragment.backupState = new VaultBackup.BackupTask(name, type, root + "/" + name + VaultFileHelper.backupFolderName, activity);
            fragment.backupState.execute();
        } else {
            new ToastHelper().show(activity.getString(R.string.dev_mem_not_enough), activity);
        }
    }
}
