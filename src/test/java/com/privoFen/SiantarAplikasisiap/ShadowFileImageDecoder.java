/*
 * Under Robolectric, this shadow replaces ImageDecoder's descriptor-based native create call. It
 * wraps the descriptor in a FileInputStream and passes it to the inherited stream-based form, so
 * tests that register it through @Config can decode images from file Uris.
 */
package com.privoFen.SiantarAplikasisiap;

import android.graphics.ImageDecoder;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric's legacy ImageDecoder shadow has no form of nCreate(FileDescriptor, long, ...) that
 * the SDK 35 ImageDecoder calls for a file or content Uri (it returns null there), so decoding
 * a picked image fails under the host; this one reads the descriptor as a stream, which the
 * legacy shadow decodes.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = Build.VERSION_CODES.P)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
    /**
     * This override applies only on API level R (30) and above, even though the class is
     * registered from P.
     */
    @Implementation(minSdk = Build.VERSION_CODES.R)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
        // The FileInputStream reads from the same descriptor. The 16 * 1024 = 16384-byte array is
        // the buffer argument that the stream form takes.
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }
}
