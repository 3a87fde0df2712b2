package android.net.wimax;

/**
 * Filled by the native layer in WimaxNative.getDeviceInformation; no Java code reads it.
 */
public class DeviceInfo {
}
