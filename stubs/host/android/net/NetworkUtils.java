/*
 * Stand-in for the host's android.net.NetworkUtils of the days of this code: the calls into the
 * interface configuration and the DHCP client. The build puts it into its copy of the android-all
 * jar, in place of that jar's own NetworkUtils. A DHCP client leaves its lease in the system
 * properties dhcp.<interface>.ipaddress, .gateway, .mask, .dns1, .dns2, .server and .leasetime;
 * runDhcp and runDhcpRenew take it from there. Interfaces are not touched on this machine.
 */
package android.net;

import android.os.SystemProperties;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {

    private static String sDhcpError = "";

    /**
     * Takes the lease already in the system properties and starts no DHCP client, unlike the
     * platform's call.
     */
    public static boolean runDhcp(String interfaceName, DhcpInfo info) {
        return readLease(interfaceName, info);
    }

    public static boolean runDhcpRenew(String interfaceName, DhcpInfo info) {
        return readLease(interfaceName, info);
    }

    public static String getDhcpError() {
        return sDhcpError;
    }

    public static boolean stopDhcp(String interfaceName) {
        return true;
    }

    public static int disableInterface(String interfaceName) {
        return 0;
    }

    public static int resetConnections(String interfaceName) {
        return 0;
    }

    /**
     * Always returns true and changes nothing, unlike the platform's call, which sets the
     * interface's address.
     */
    public static boolean configureInterface(String interfaceName, DhcpInfo ipInfo) {
        return true;
    }

    /** The address of an int whose low byte is the first part, as DhcpInfo holds them. */
    public static InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = { (byte) hostAddress, (byte) (hostAddress >>> 8),
                (byte) (hostAddress >>> 16), (byte) (hostAddress >>> 24) };
        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            throw new AssertionError();
        }
    }

    private static synchronized boolean readLease(String interfaceName, DhcpInfo info) {
        String prefix = "dhcp." + interfaceName + ".";
        String ipAddress = SystemProperties.get(prefix + "ipaddress");
        if (ipAddress.length() == 0) {
            sDhcpError = "no lease for " + interfaceName;
            return false;
        }
        try {
            info.ipAddress = addressToInt(ipAddress);
            info.gateway = addressToInt(SystemProperties.get(prefix + "gateway"));
            info.netmask = addressToInt(SystemProperties.get(prefix + "mask"));
            info.dns1 = addressToInt(SystemProperties.get(prefix + "dns1"));
            info.dns2 = addressToInt(SystemProperties.get(prefix + "dns2"));
            info.serverAddress = addressToInt(SystemProperties.get(prefix + "server"));
            info.leaseDuration = SystemProperties.getInt(prefix + "leasetime", 0);
        } catch (UnknownHostException e) {
            sDhcpError = "bad address in the lease of " + interfaceName + ": " + e.getMessage();
            return false;
        }
        sDhcpError = "";
        return true;
    }

    /** An empty value is 0; "1.2.3.4" is 0x04030201. */
    private static int addressToInt(String address) throws UnknownHostException {
        if (address.length() == 0)
            return 0;
        String[] parts = address.split("\\.");
        if (parts.length != 4)
            throw new UnknownHostException(address);
        int value = 0;
        try {
            for (int i = 3; i >= 0; i--) {
                int part = Integer.parseInt(parts[i]);
                if (part < 0 || part > 255)
                    throw new UnknownHostException(address);
                value = (value << 8) | part;
            }
        } catch (NumberFormatException e) {
            throw new UnknownHostException(address);
        }
        return value;
    }
}
