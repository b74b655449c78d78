/*
 * Static helpers for dp-to-pixel conversion, little-endian conversion between an int and four
 * bytes, and sleeps that swallow interrupts.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.util.DisplayMetrics;

public class Util {
    public static float dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 160 dpi is the baseline density: at 320 dpi, 10 dp gives 20 px.
        return dp * ((float)metrics.densityDpi / 160.0f);
    }
    
    public static int readIntLe(byte[] data, int offset)
    {
        // Reads four bytes at offset, lowest byte first: {0x01, 0x02, 0, 0} gives 0x0201 = 513.
        // offset+3 must be within the array.
        return 0 + (data[(0 + offset)] & 0xFF) | (data[(1 + offset)] & 0xFF) << 8 | (data[(2 + offset)] & 0xFF) << 16 | (data[(3 + offset)] & 0xFF) << 24;
    }
    
    public static byte[] intToBytes(int value) {
        return new byte[] { (byte)(value & 0xFF), (byte)(value >> 8 & 0xFF), (byte)(value >> 16 & 0xFF), (byte)(value >> 24 & 0xFF) };
    }
    

    public static void sleepQuietly(int millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (Exception ignored) {}
    }
    
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        }
        catch (Exception ignored) {}
    }
}
