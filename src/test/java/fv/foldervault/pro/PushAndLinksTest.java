package fv.foldervault.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.app.email.Privacy_Policy;
import fv.foldervault.pro.app.features.About_us;
import fv.foldervault.pro.app.features.App_Information;

@RunWith(RobolectricTestRunner.class)
public class PushAndLinksTest {

    @Test
    public void pushMessageShowsNotificationThatOpensPrivacyPolicy() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // a data-only message (no title, no body) shows nothing
        Intent dataOnly = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("key", "value");
        Robolectric.buildService(FirebaseMessageReceiver.class, dataOnly).create().startCommand(0, 1);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Hello")
                .putExtra("gcm.notification.body", "News for you");
        Robolectric.buildService(FirebaseMessageReceiver.class, push).create().startCommand(0, 2);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("notification_channel", n.getChannelId());
        View shown = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Hello", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("News for you", ((TextView) shown.findViewById(R.id.message)).getText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Privacy_Policy.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aboutUsLinksOpenAndCopyTheServerAddresses() {
        About_us a = Robolectric.buildActivity(About_us.class).setup().get();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);

        // help web: open shows the site, copy puts the same address on the clipboard
        a.findViewById(R.id.button6).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(VaultFileHelper.baseUrl, web.getDataString());

        // privacy link: open and copy give the same privacy address
        a.findViewById(R.id.link).performClick();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(VaultFileHelper.baseUrl + "privacy/", privacy.getDataString());
        a.findViewById(R.id.link).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(privacy.getDataString(), clip.getPrimaryClip().getItemAt(0).getText().toString());

        // share: a chooser around a text/plain send
        a.findViewById(R.id.button8).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(a.getString(R.string.sharetext), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void appInformationHelpOpensHelpPageAndCancelStartsNothing() {
        App_Information a = Robolectric.buildActivity(App_Information.class).setup().get();
        a.findViewById(R.id.needhelp).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.needhelp).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(VaultFileHelper.baseUrl + "android/help.php", help.getDataString());
    }
}
