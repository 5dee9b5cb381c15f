package com.braretro.android.me;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.ImageHost;

/** What several tests share. */
public final class TestSupport {
    /** Starts the image-host stand-in on a fresh folder holding one real PNG, cover.png. */
    public static ImageHost hostWithCover() throws IOException {
        File folder = Files.createTempDirectory("images").toFile();
        BufferedImage image = new BufferedImage(8, 12, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0x3366cc);
        ImageIO.write(image, "png", new File(folder, "cover.png"));
        return new ImageHost(folder, 0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work finish and its results reach the main thread; fails after 5 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
