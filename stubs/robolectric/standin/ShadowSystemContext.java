/*
 * Stand-in for the host's registration of the "WiMax" system service: every context answers
 * getSystemService("WiMax") with the one WimaxManager of the system server stand-in.
 */
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowSystemContext extends ShadowContextImpl {

    @Implementation
    @Override
    protected Object getSystemService(String name) {
        if ("WiMax".equals(name))
            return SystemServer.wimaxManager();
        return super.getSystemService(name);
    }
}
