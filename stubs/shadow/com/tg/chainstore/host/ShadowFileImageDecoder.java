/*
 * The host's part (Robolectric, test-side only): on SDK 31+ ImageDecoder reads a file:// or
 * content:// image through nCreate(FileDescriptor, long, boolean, Source), which Robolectric's
 * legacy ImageDecoder shadow lacks (its SDK 30 form is not implemented either), so
 * ImageView.setImageURI of a file failed. This reads the descriptor as a stream, which that shadow
 * decodes. Registered through shadows= in robolectric.properties; its picker keeps Robolectric's
 * native ImageDecoder shadow in the NATIVE graphics mode.
 */
package com.tg.chainstore.host;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28,
        shadowPicker = ShadowFileImageDecoder.Picker.class)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation(minSdk = 31)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) throws IOException {
        // length and preferAnimation are ignored, unlike the platform decoder, which reads at most
        // length bytes.
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[16 * 1024], src);
    }

    /** This shadow in the LEGACY graphics mode, Robolectric's native one in NATIVE. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowFileImageDecoder.class, ShadowNativeImageDecoder.class);
        }
    }
}
