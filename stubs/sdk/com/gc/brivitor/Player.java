// A plain stand-in for the cloud-game streaming SDK's connection to a remote device (a remote
// renderer, not rebuilt): connecting succeeds for any pad code the store server handed out and
// reports the video size and the first frame; input has no device to go to and is dropped.
package com.gc.brivitor;

import android.text.TextUtils;

public class Player {
    // Key actions: a = key up, b = key down. Touch actions: c = down, d = move, e = up.
    public static int a = 1;
    public static int b = 0;
    public static int c = 0;
    public static int d = 2;
    public static int e = 1;

    private final String padCode;
    private a_2 callback;
    private boolean connected;

    public Player(String padCode) {
        this.padCode = padCode;
    }

    public void a(a_2 callback) {
        this.callback = callback;
    }

    /**
     * Connects and returns 8192, or 8193 (device not found) without a pad code. The resolution is
     * the ordinal of the SDK's ResolutionLevel: 1 is 720x1280 down to 4 at 288x512.
     */
    public int a(int grade, int mode, String packageName, boolean preload, boolean log, int encode, int bitrate, int resolution, int fps, int maxBitrate) {
        if (TextUtils.isEmpty(padCode)) {
            return 8193;
        }
        connected = true;
        a_2 cb = callback;
        if (cb != null) {
            int[][] sizes = {{720, 1280}, {480, 856}, {368, 652}, {288, 512}};
            int[] size = sizes[resolution >= 1 && resolution <= 4 ? resolution - 1 : 0];
            cb.onConnect();
            cb.showPlayEventHandlerOnEventII(21520, size[0], size[1]);
            cb.initCore();
        }
        return 8192;
    }

    public void a() {
        if (connected && callback != null) {
            callback.onDisconnect(0);
        }
        connected = false;
    }

    public String a(int code) {
        return "Play error 0x" + Integer.toHexString(code);
    }

    public void a(int action, int scanCode) {
    }

    public void a(int action, int count, int[] xs, int[] ys, float[] pressures) {
    }

    public interface a_2 {
        void onConnect();

        void onDisconnect(int retryTime);

        void onReconnect();

        void showPlayError(int eventStatus);

        void showPlayEventHandlerOnEventII(int eventID, int param1, int param2);

        void showToastNetStatus();

        void accelerate(int num);

        void slow();

        void initAudio(int channel, int sampleRateInHz, int audioFormat);

        int parseAudio(byte[] data, int len);

        void releaseAudio();

        void drawImageOT(int eglCoreInterface, int textureID, int len);

        int GetMessage();

        void onDraw();

        void drawImage(byte[] imgdata, int w, int h);

        int initCore();

        int GetInputSurface();

        void ReleaseEgl();
    }
}
