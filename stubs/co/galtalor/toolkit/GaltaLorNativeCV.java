/*
 * Stand-in for the JNI bridge of the native library galtalor-sdk (OpenCV document checks), which is
 * not part of this build: System.loadLibrary("galtalor-sdk") fails, so the SDK never reaches these
 * methods on this build. It keeps the configs it is given and runs no detection, so it finds no
 * document in any frame.
 */
package co.galtalor.toolkit;

public final class GaltaLorNativeCV {
    private static float[] configs = new float[0];

    private GaltaLorNativeCV() {
    }

    public static void setConfigs(float[] newConfigs) {
        configs = newConfigs.clone();
    }

    /** 0 when the frame passes, else the failing ScanQualityIssue's ordinal plus one (1: position). */
    public static int checkDocument(long matAddress) {
        return 1;
    }
}
