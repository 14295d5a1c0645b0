package fv.foldervault.pro.app.features;

import android.view.View;

import androidx.core.content.ContextCompat;

import fv.foldervault.pro.R;

class ShowCloudOffRunnable implements Runnable {
    final RemoteListTask task;

    ShowCloudOffRunnable(RemoteListTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.onSignedOut();
        task.activity.cloudIcon.setImageDrawable(task.activity.getDrawable(R.drawable.cloud_off));
        task.activity.cloudIcon.setColorFilter(ContextCompat.getColor(task.activity.getApplicationContext(), R.color.dark));
        task.activity.resetStorageInfo();
        task.activity.totalFilesText.setText(task.activity.getString(R.string.zero_byte));
        task.activity.signedInLayout.setVisibility(View.GONE);
    }
}
