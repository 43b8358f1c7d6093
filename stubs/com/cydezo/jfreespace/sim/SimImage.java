/*
 * Stand-in for the device library (com.cydezo.jfreespace): the rules by which the simulated
 * bootloaders (in-module DFU, external flash and USB) accept a packaged firmware image.
 */
package com.cydezo.jfreespace.sim;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

/**
 * A packaged firmware image as the simulated bootloaders check it: an optional metadata block
 * (header 0x3707AB4A, data length, part number, major, minor, patch, build, interfaces) followed by
 * the upgrade image. All words are big-endian. The upgrade image holds, from its start: file type
 * id, file size, file format version, compatibility, encryption type, initialization vector (4
 * words), source id (8 words), then the application code size at the end of the header; then the
 * application code, the CRC32 of the application code and, last, the CRC32 of every byte of the
 * upgrade image before it.
 */
public final class SimImage {

    /** Header word of the metadata block. */
    public static final int METADATA_HEADER = 0x3707AB4A;
    /** Constant file type id of an upgrade image. */
    public static final int FILE_TYPE_ID = 0x6572D028;
    /** The file format version the bootloaders understand. */
    public static final int FORMAT_VERSION = 1;
    /** Hardware bit of the simulated devices in the compatibility word. */
    public static final int HARDWARE_BIT = 0x01;
    /** Encryption type of a plain image, whose initialization vector is all zero. */
    public static final int ENCRYPTION_PLAIN = 1;
    /** Source id the bootloaders accept. */
    private static final int[] SOURCE_ID = {0x46535031, 0, 0, 0, 0, 0, 0, 0};
    /** Largest upgrade image the simulated flash holds, in bytes. */
    public static final int MAX_FILE_SIZE = 0x20000;
    /** Largest upgrade image the flash behind the USB bootloader holds, in bytes. */
    public static final int USB_MAX_FILE_SIZE = 0xE000;
    /** Header size of an in-module and external flash image; the code size is its last word. */
    public static final int IM_HEADER_SIZE = 104;
    /** Header size of a USB bootloader image; the code size is its last word. */
    public static final int USB_HEADER_SIZE = 72;

    /** Error codes, the same numbers for the DFU and the USB bootloader. */
    public static final int NO_ERROR = 0;
    /** No valid application in flash. */
    public static final int BAD_FLASH = 1;
    /** Unknown file format version. */
    public static final int UNSUPPORTED_VERSION = 2;
    /** The image is for other hardware. */
    public static final int INCOMPATIBLE_HARDWARE = 3;
    /** A header field, the size or the application code is not valid. */
    public static final int INVALID_IMAGE = 4;
    /** The upgrade image CRC does not match. */
    public static final int CRC_ERROR = 8;

    private SimImage() {
    }

    /**
     * @param data a package
     * @return the length of its metadata block, 0 when it has none
     */
    public static int metadataLength(byte[] data) {
        if (data.length < 8 || word(data, 0) != METADATA_HEADER) {
            return 0;
        }
        return 8 + word(data, 4);
    }

    /**
     * @param data a package with metadata
     * @return the part number in the metadata
     */
    public static long metadataPartNumber(byte[] data) {
        return word(data, 8) & 0xFFFFFFFFL;
    }

    /**
     * @param data a package with metadata
     * @return the version in the metadata as major, minor, patch
     */
    public static int[] metadataVersion(byte[] data) {
        return new int[] {data[12] & 0xFF, data[13] & 0xFF, ((data[14] & 0xFF) << 8) | (data[15] & 0xFF)};
    }

    /**
     * @param data a package with metadata
     * @return the build number in the metadata
     */
    public static long metadataBuild(byte[] data) {
        return word(data, 16) & 0xFFFFFFFFL;
    }

    /**
     * Checks the header of an upgrade image.
     *
     * @param data bytes holding at least headerSize bytes from start
     * @param start offset of the upgrade image
     * @param headerSize IM_HEADER_SIZE or USB_HEADER_SIZE
     * @return NO_ERROR or the error code
     */
    public static int checkHeader(byte[] data, int start, int headerSize) {
        if (word(data, start) != FILE_TYPE_ID) {
            return INVALID_IMAGE;
        }
        if (word(data, start + 8) != FORMAT_VERSION) {
            return UNSUPPORTED_VERSION;
        }
        if ((word(data, start + 12) & HARDWARE_BIT) == 0) {
            return INCOMPATIBLE_HARDWARE;
        }
        if (word(data, start + 16) != ENCRYPTION_PLAIN) {
            return INVALID_IMAGE;
        }
        for (int i = 0; i < 4; i++) {
            if (word(data, start + 20 + 4 * i) != 0) {
                return INVALID_IMAGE;
            }
        }
        for (int i = 0; i < SOURCE_ID.length; i++) {
            if (word(data, start + 36 + 4 * i) != SOURCE_ID[i]) {
                return INVALID_IMAGE;
            }
        }
        long fileSize = word(data, start + 4) & 0xFFFFFFFFL;
        long codeSize = word(data, start + headerSize - 4) & 0xFFFFFFFFL;
        if (fileSize < headerSize + 8 || fileSize > (headerSize == USB_HEADER_SIZE ? USB_MAX_FILE_SIZE : MAX_FILE_SIZE)
                || fileSize != headerSize + codeSize + 8) {
            return INVALID_IMAGE;
        }
        return NO_ERROR;
    }

    /**
     * @param data bytes holding the header of an upgrade image from start
     * @param start offset of the upgrade image
     * @return the file size in its header
     */
    public static int fileSize(byte[] data, int start) {
        return word(data, start + 4);
    }

    /**
     * Checks a whole upgrade image: header, application code CRC, then the upgrade CRC.
     *
     * @param data bytes holding the image from start
     * @param start offset of the upgrade image
     * @param length bytes of the upgrade image present
     * @param headerSize IM_HEADER_SIZE or USB_HEADER_SIZE
     * @return NO_ERROR or the error code
     */
    public static int check(byte[] data, int start, int length, int headerSize) {
        if (length < headerSize + 8) {
            return INVALID_IMAGE;
        }
        int error = checkHeader(data, start, headerSize);
        if (error != NO_ERROR) {
            return error;
        }
        if (length != fileSize(data, start)) {
            return INVALID_IMAGE;
        }
        if (crc(data, start + headerSize, length - headerSize - 8) != word(data, start + length - 8)) {
            return INVALID_IMAGE;
        }
        if (crc(data, start, length - 4) != word(data, start + length - 4)) {
            return CRC_ERROR;
        }
        return NO_ERROR;
    }

    /**
     * Checks a whole package as stored in flash: metadata is skipped.
     *
     * @param data the package
     * @param headerSize IM_HEADER_SIZE or USB_HEADER_SIZE
     * @return NO_ERROR or the error code
     */
    public static int checkPackage(byte[] data, int headerSize) {
        int start = metadataLength(data);
        if (start + 8 > data.length) {
            return INVALID_IMAGE;
        }
        int length = data.length - start;
        int fileSize = fileSize(data, start);
        // A record is stored in whole words: up to three bytes of padding may follow the image.
        if (fileSize > 0 && fileSize < length && length - fileSize < 4) {
            length = fileSize;
        }
        return check(data, start, length, headerSize);
    }

    private static int crc(byte[] data, int offset, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, offset, length);
        return (int) crc.getValue();
    }

    private static int word(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 4).getInt();
    }
}
