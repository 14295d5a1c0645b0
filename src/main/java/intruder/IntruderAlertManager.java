package intruder;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import fv.foldervault.pro.R;

/**
 * The break-in alarm chosen in break_in_alert's sound dialog: "sound" 1 to 3 of the sound
 * preferences picks warring01, alarm2 or alarm3 (unset counts as 1), and the soundenable flag
 * ("no" turns it off; unset counts as on) decides whether it plays.
 */
public class IntruderAlertManager {

    private final Context context;
    private MediaPlayer player;

    public IntruderAlertManager(Context context) {
        this.context = context;
    }

    public void playAlarm() {
        SharedPreferences soundpref = context.getSharedPreferences(context.getString(R.string.sound_pref), 0);
        if (soundpref.getString(context.getString(R.string.soundenable), "").equals("no")) {
            return;
        }
        int sound = soundpref.getInt("sound", 0);
        int res = sound == 2 ? R.raw.alarm2 : sound == 3 ? R.raw.alarm3 : R.raw.warring01;
        stopAlarm();
        player = MediaPlayer.create(context, res);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAlarm();
                }
            });
            player.start();
        }
    }

    public void stopAlarm() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
