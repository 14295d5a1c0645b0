/*
 * Keeps a non-cancellable progress dialog on screen while the countdown runs. When it ends, it
 * closes the dialog, shows the adapter's preloaded interstitial and records which row was tapped.
 */
package app.gallery;

import android.app.ProgressDialog;
import android.os.CountDownTimer;

import fv.foldervault.pro.R;

class AdWaitTimer extends CountDownTimer {
    final ItemClickListener clickListener;
    final ProgressDialog dialog;

    AdWaitTimer(ItemClickListener clickListener, long startTime, long interval, ProgressDialog dialog) {
        super(startTime, interval);
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onFinish() {
        dialog.dismiss();
        clickListener.adapter.interstitialAd.show();
        // This is assigned after show(). The adapter's dismissal callback reads it only once the
        // ad has been closed.
        clickListener.adapter.selectedPosition = clickListener.position;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        dialog.setMessage(clickListener.adapter.context.getString(R.string.liveads));
        dialog.setCancelable(false);
        dialog.show();
    }
}
