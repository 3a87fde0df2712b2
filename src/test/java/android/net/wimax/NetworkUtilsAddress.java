package android.net.wimax;

/** An address as the tracker holds it, low byte first, in dotted form. */
final class NetworkUtilsAddress {
    static String of(int address) {
        return (address & 0xff) + "." + ((address >>> 8) & 0xff) + "." + ((address >>> 16) & 0xff) + "." + (address >>> 24);
    }
}
