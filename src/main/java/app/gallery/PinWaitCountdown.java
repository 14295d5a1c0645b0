/*
 * Runs a short countdown before the adapter's interstitial ad. Each tick keeps a non-cancelable
 * progress dialog with the liveads message on screen. When the countdown finishes, it hides that
 * dialog, shows the ad and records the tapped row in the adapter's clickedPosition.
 */
package app.gallery;

import android.app.ProgressDialog;
import android.os.CountDownTimer;

import fv.foldervault.pro.R;

class PinWaitCountdown extends CountDownTimer {
    final FolderItemClick this$1;
    final ProgressDialog val$Dialog;

    PinWaitCountdown(FolderItemClick folderItemClick, long j, long j2, ProgressDialog progressDialog) {
        super(j, j2);
        this.this$1 = folderItemClick;
        this.val$Dialog = progressDialog;
    }

    @Override
    public void onFinish() {
        this.val$Dialog.dismiss();
        this.this$1.this$0.interstitialAd.show();
        this.this$1.this$0.clickedPosition = this.this$1.val$position;
    }

    @Override
    public void onTick(long f) {
        this.val$Dialog.setMessage(this.this$1.this$0.context.getString(R.string.liveads));
        this.val$Dialog.setCancelable(false);
        // With 300 ms and 100 ms from FolderItemClick, the first tick opens the dialog and later
        // ticks only reapply the same settings.
        this.val$Dialog.show();
    }
}
