/*
 * The start of the program on its host here, Robolectric (run: mvn test -Dtest=Start). The system
 * server stand-in boots, WiMAX is switched on as the phone's switch does it (with the lease a DHCP
 * client would leave), the secret code WiMAX_CT is dialled, the activity the receiver started is
 * shown, and its screen is drawn into target/ct-screen.png.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wimax.WimaxManager;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;

import com.samsung.wimax.CT.CT;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SystemProperties.set("dhcp.uwbr0.ipaddress", "10.0.0.5");
        SystemProperties.set("dhcp.uwbr0.gateway", "10.0.0.1");
        SystemProperties.set("dhcp.uwbr0.mask", "255.255.255.0");
        SystemProperties.set("dhcp.uwbr0.dns1", "10.0.0.2");
        SystemProperties.set("dhcp.uwbr0.leasetime", "3600");

        WimaxManager wimax = (WimaxManager) application.getSystemService("WiMax");
        wimax.setWimaxEnabled(true);
        SystemServer.idle();
        System.out.println("WiMAX: " + SystemServer.tracker().getCurrentWimaxState() + ", status " + wimax.getWimaxStatus());

        Dialer.dialSecretCode("WiMAX_CT");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(application).getNextStartedActivity();
        System.out.println("Started: " + started);
        CT ct = Robolectric.buildActivity(CT.class, started).setup().get();
        System.out.println("WiMAX after CT: status " + wimax.getWimaxStatus());

        View screen = ct.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/ct-screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("CT's screen: " + png);
    }
}
