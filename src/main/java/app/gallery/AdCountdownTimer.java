/*
 * Shows a non-cancelable progress dialog with the liveads message while counting down. On finish
 * it dismisses the dialog, shows the adapter's interstitial ad and copies the click listener's
 * position into the adapter, so closing the ad opens Preview for that entry.
 */
package app.gallery;

import android.app.ProgressDialog;
import android.os.CountDownTimer;

import fv.foldervault.pro.R;

class AdCountdownTimer extends CountDownTimer {
    final GalleryItemClickListener clickListener;
    final ProgressDialog dialog;


    AdCountdownTimer(final GalleryItemClickListener clickListener, long millisInFuture, long countDownInterval,
            ProgressDialog dialog) {
        super(millisInFuture, countDownInterval);
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        dialog.setMessage(this.clickListener.adapter.context.getString(R.string.liveads));

        dialog.setCancelable(false);
        // Each tick sets the message and calls show again; showing a dialog that is already
        // visible does not open a second one.
        dialog.show();
    }

    @Override
    public void onFinish() {
        dialog.dismiss();
        this.clickListener.adapter.interstitialAd.show();
        this.clickListener.adapter.position = this.clickListener.position;
    }


}
