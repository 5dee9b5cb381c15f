package com.braretro.android.me;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubs.ImageHost;

/** Starts the image-host stand-in on a fresh folder holding one real PNG, cover.png. */
public final class TestImages {
    public static ImageHost hostWithCover() throws IOException {
        File folder = Files.createTempDirectory("images").toFile();
        BufferedImage image = new BufferedImage(8, 12, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0x3366cc);
        ImageIO.write(image, "png", new File(folder, "cover.png"));
        return new ImageHost(folder, 0);
    }
}
