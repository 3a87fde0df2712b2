/*
 * Stand-in for the phone's dialer and the host's delivery of its secret-code broadcast. Dialling
 * *#*#<code>#*#* broadcasts android.provider.Telephony.SECRET_CODE with the data
 * android_secret_code://<code> to each receiver whose intent filter the package manager matches
 * with it. Robolectric registers a manifest's receivers by their actions alone, so the broadcast
 * goes to each matched receiver by name, as the host hands it to each receiver it resolved.
 */
package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

public final class Dialer {

    private Dialer() {
    }

    public static void dialSecretCode(String code) {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + code));
        for (ResolveInfo receiver : application.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            Intent toReceiver = new Intent(intent);
            toReceiver.setComponent(new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name));
            application.sendBroadcast(toReceiver);
        }
    }
}
