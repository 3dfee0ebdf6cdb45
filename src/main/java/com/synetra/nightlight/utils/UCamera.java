/*
 * Camera helpers that choose the supported preview size nearest the screen size and detect an
 * emulator from the model name.
 */
package com.synetra.nightlight.utils;

import android.hardware.Camera;

import java.util.List;

public class UCamera
{
    public static Camera.Size getBestSize(List<Camera.Size> supportedSizes,
                                   int screenWidth,
                                   int screenHeight)
    {
        double distance;
        Camera.Size bestSize = null;
        double bestDistance = Integer.MAX_VALUE;

        for (Camera.Size s : supportedSizes)
        {
            // Euclidean distance in pixels, so a 1080x1920 size on a 1080x1920 screen gives 0.
            distance = Math.sqrt(
                    Math.pow(s.width - screenWidth, 2) +
                    Math.pow(s.height - screenHeight, 2));
            // A strict comparison keeps the first of equally close sizes; an empty list returns
            // null.
            if (distance < bestDistance)
            {
                bestDistance = distance;
                bestSize = s;
            }
        }
        return bestSize;
    }

    public static boolean isAndroidEmulator(String osModel)
    {return osModel.compareToIgnoreCase("sdk") == 0;}
}
