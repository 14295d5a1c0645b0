package app.settings;

// Backup to the SD card: the same as InternalBackupTask with the card's root.
class CardBackupTask extends InternalBackupTask {

    CardBackupTask(SettingsFragment fragment, String type) {
        super(fragment, type);
    }

    @Override
    String backupRoot() {
        return fragment.storagePaths[0];
    }
}
