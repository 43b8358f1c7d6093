/*
 * Parses the metadata block that may open a packaged image and keeps a copy of its raw bytes. The
 * constructor checks the four-byte header, reads big-endian fields in fixed order, and keeps any
 * bytes past them as the interface definition. PackagedImage uses the copied block's length as the
 * offset of the application part.
 */
package com.cydezo.dodonpa.bootloader;

import java.nio.ByteBuffer;

import org.apache.commons.codec.binary.Hex;

public class PackagedImageMetadata implements Comparable<Object> {

	/**
	 * Bytes counted by the length word before the interface bytes: part number 4, major 1, minor
	 * 1, patch 2, build 4.
	 */
	public static final int METADATA_FIXED_HEADER_SIZE = 12;
	
	public PackagedImageMetadata(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		byte[] value = new byte[4];
		buffer.get(value);
		String metadataHeader = new String(Hex.encodeHex(value));
		if (PackagedImage.METADATA_HEADER.equalsIgnoreCase(metadataHeader)) {
			int dataLen = buffer.getInt();
			partNumber_ = buffer.getInt();
			versionMajor_ = buffer.get();
			versionMinor_ = buffer.get();
			versionPatch_ = buffer.getChar();
			buildNumber_ = buffer.getInt();
			// A length of 16 gives 4 interface bytes; a length of 12 or less leaves interfaces_
			// null.
			if (dataLen > METADATA_FIXED_HEADER_SIZE) {
				interfaces_ = new byte[dataLen - PackagedImageMetadata.METADATA_FIXED_HEADER_SIZE];
				buffer.get(interfaces_);
			}
			// data_ holds the header word, the length word and dataLen bytes of metadata
			data_ = new byte[dataLen + 8];
			System.arraycopy(data, 0, data_, 0, dataLen + 8);
		} else {
			throw new RuntimeException(
					"Invalid file format: unrecognized metadata header.\n\tExpected: "
							+ PackagedImage.METADATA_HEADER + ", "
							+ "Received: " + metadataHeader);
		}
	}
	
	public int getPartNumber() {
		return partNumber_;
	}
	
	public String getVersion() {
		// Each part is masked to an unsigned value, so a major byte of 0xFE prints as 254; the
		// mask also keeps only the low byte of the patch char.
		return (0xFF & versionMajor_) + "." + (0xFF & versionMinor_) + "." + (0xFF & versionPatch_);
	}
	
	public int getBuildNumber() {
		return buildNumber_;
	}
	
	public String getInterfaces() {
		if (interfaces_ != null) {
			return "0x" + new String(Hex.encodeHex(interfaces_));
		}
		return "";
	}
	
	public byte[] getData() {
		return data_;
	}
	
	@Override
	public String toString() {
		String toString = "Image Metadata: " + "\n" +
						"	Part number: " + getPartNumber() + "\n" +
						"	Version: " + getVersion() + "\n" +
						"	Build Number: " + getBuildNumber();
		if (getInterfaces() != null) {
			toString += "\n" + "	Interfaces: " + getInterfaces();
		}
		return toString;
	}

	@Override
	public int compareTo(Object other) {
		return 0;
	}

	private int partNumber_;				// value of "Production Part Number"
	private byte versionMajor_;				// value of "Major Version Number"
	private byte  versionMinor_;			// value of "Minor Version Number"
	private char  versionPatch_;			// value of "Patch Number"
	private int buildNumber_;				// value of "Build Number"
	private byte[] interfaces_;				// value of "Device hardware interface definition"
	
	private byte[] data_;
	
}
