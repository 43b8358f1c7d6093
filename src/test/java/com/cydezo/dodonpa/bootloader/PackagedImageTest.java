/*
 * Checks the PackagedImage rules on images built by FirmwareKit.image. The 20-byte metadata block
 * is parsed and skipped, an image without that block is still accepted, and a changed header file
 * size or trailer CRC makes validate throw a fixed message.
 */
package com.cydezo.dodonpa.bootloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cydezo.dodonpa.FirmwareKit;

import org.junit.Test;

/**
 * The packaged image rules: optional metadata, file size and CRC of the upgrade image.
 */
public class PackagedImageTest {

    @Test
    public void metadataIsReadAndSkipped() {
        PackagedImage image = new PackagedImage(FirmwareKit.image(FirmwareKit.IM, 16, 10001438, 2, 3, 301));
        assertEquals(20, image.getMetadataLength());
        assertEquals(10001438, image.getMetadata().getPartNumber());
        assertEquals("2.3.0", image.getMetadata().getVersion());
        assertEquals(301, image.getMetadata().getBuildNumber());
        image.validate();

        // The 128 bytes after the metadata form the bare upgrade image: 104 header bytes, 16 code
        // bytes and 8 CRC bytes.
        byte[] bare = new byte[128];
        System.arraycopy(image.getImage(), 20, bare, 0, 128);
        PackagedImage plain = new PackagedImage(bare);
        assertNull(plain.getMetadata());
        plain.validate();
        // Blocks come from the 128-byte image. Offset 128 is at its end and gives null; offset 100
        // leaves 128 - 100 = 28 bytes, even though 192 are asked for.
        assertEquals(null, plain.getBlock(128, 192));
        assertEquals(28, plain.getBlock(100, 192).length);
    }

    @Test
    public void sizeAndCrcMustMatch() {
        PackagedImage image = new PackagedImage(FirmwareKit.image(FirmwareKit.IM, 16, 10001438, 2, 3, 301));
        // 132 is not the real 128, so the size check fails. Setting it back to 128 lets validation
        // reach the CRC check.
        image.setUpgradeHeaderFileSize(132);
        expectInvalid(image, "Invalid file: file size doesn't match.");
        image.setUpgradeHeaderFileSize(128);
        image.setUpgradeTrailerCRC(0x12345678);
        expectInvalid(image, "Invalid file: CRC doesn't match");
    }

    /**
     * Any RuntimeException with the right message passes. The AssertionError from fail is an
     * Error, so the catch does not swallow it.
     */
    private static void expectInvalid(PackagedImage image, String message) {
        try {
            image.validate();
            fail(message);
        } catch (RuntimeException ex) {
            assertEquals(message, ex.getMessage());
        }
    }
}
