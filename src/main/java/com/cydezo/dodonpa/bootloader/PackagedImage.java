package com.cydezo.dodonpa.bootloader;

import com.cydezo.cyclone.driver.DriverUtilities;
import com.cydezo.dodonpa.dfu.UpdateQuery;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;

/**
 * Raw firmware package with an optional metadata block in front of the application image; setters
 * patch fields at fixed byte offsets measured from the end of that metadata.
 */
public class PackagedImage {
	
	// INTERFACE BEGIN
	
	// Metadata
	
	static public final String METADATA_HEADER = "3707ab4a";
	
	static public final String FILE_TYPE_ID = "6572d028";
	
	
	// Constructors	
	public PackagedImage(String filename) {
		filename_ = filename;
	}
	
	public PackagedImage(byte[] bytes) {
		// Allocate the internal byte array and copy data into it
		image_ = new byte[bytes.length];
		// The caller's array is copied, so later setter writes never reach it; it must hold at
		// least 4 bytes or the header check below throws.
		System.arraycopy(bytes, 0, image_, 0, bytes.length);
		
		// Create a string to make it easy to check that the metadata is there
		String metadataHeader = new String(Hex.encodeHex(new byte[] {image_[0], image_[1], image_[2], image_[3]}));
		// Metadata is present only when the first four bytes hex-encode to METADATA_HEADER;
		// otherwise the application image starts at offset 0.
		if (METADATA_HEADER.equalsIgnoreCase(metadataHeader))
			metadata_ = new PackagedImageMetadata(image_);
		else
			metadata_ = null;
	}
	
	/**
	 * Attempt to load the image as a file node, if that fails try to parse it as a URI.
	 *
	 */
	public boolean load() throws IOException {
		if (filename_ == null)
			throw new IOException("No file specified");
		
		// A failed read from the local file system falls back to treating the name as a resource
		// URI, with a load limit of 128 MiB (128 * 1024 * 1024 bytes).
		try {
			image_ = FileUtils.readFileToByteArray(new File(filename_));
		} catch (IOException ioe) {
			String uri = DriverUtilities.getUri(UpdateQuery.class, filename_);
			image_ = DriverUtilities.loadUriBytes(uri, 128 * 1024 * 1024);
		}

		
		// Create a string to make it easy to check that the metadata is there
		String metadataHeader = new String(Hex.encodeHex(new byte[] {image_[0], image_[1], image_[2], image_[3]}));
		if (METADATA_HEADER.equalsIgnoreCase(metadataHeader))
			metadata_ = new PackagedImageMetadata(image_);
		else
			metadata_ = null;
		
		// Returns true on every path that does not throw, so failure shows up only as an
		// exception.
		return true;
	}
	
	public void validate() {
		// Check the file type ID
		int metadataSize = getMetadataLength();
		// Everything after the metadata counts as the application image, e.g. 40 metadata bytes in
		// a 1000-byte file give 960.
		int applicationSize = image_.length - metadataSize;
		ByteBuffer buffer = ByteBuffer.wrap(image_, metadataSize, applicationSize);
		byte[] value = new byte[4];
		buffer.get(value);
		String fileTypeID = new String(Hex.encodeHex(value));
		if (!FILE_TYPE_ID.equalsIgnoreCase(fileTypeID)) {
			throw new RuntimeException("Invalid file format: unrecoginzed constant file type ID");
		}
		
		// Check the file size
		int size = buffer.getInt();
		// The stored size word, read big-endian, must equal the whole application length including
		// its trailing CRC word.
		if (size != applicationSize) {
			throw new RuntimeException("Invalid file: file size doesn't match.");
		}
		
		// Check the CRC.
		// The result of the CRC algorithm is a 32-bit ulong_t.
		CRC32 crc = new CRC32();
		// The CRC covers the application image minus its last 4 bytes, which hold the stored CRC.
		crc.update(image_, metadataSize, applicationSize - 4);
		while (buffer.remaining() > 4)
			buffer.get();
		long calcuatedCRC = crc.getValue();
		// The mask widens the signed int to an unsigned 32-bit value so it matches
		// CRC32.getValue().
		long storedCRC = buffer.getInt() & 0xFFFFFFFFL;
		if (storedCRC != calcuatedCRC) {
			throw new RuntimeException("Invalid file: CRC doesn't match");
		}
	}
	
	// Getters
	public PackagedImageMetadata getMetadata() {
		return metadata_;
	}
	
	public byte[] getImage() {
		return image_;
	}
	
	/**
	 * Returns bytes [offset, min(length, endWindow)), or null when that range is empty, which
	 * signals the end of the data.
	 */
	public byte[] getBlock(int offset, int endWindow) {
		int endOfWindow = Math.min(image_.length, endWindow);
		int msgSize = endOfWindow - offset;
		if (msgSize <= 0)
			return null;
		else {
			byte[] msg = new byte[msgSize];
			System.arraycopy(image_, offset, msg, 0, msgSize);
			return msg;
		}
	}
	
	public int getLength() {
		return image_.length;
	}
	
	public int getMetadataLength() {
		// The metadata length is the header word, the length word and the declared metadata bytes,
		// or 0 when no metadata exists.
		return (metadata_ == null) ? 0 : metadata_.getData().length;
	}
	
	// Setters
	/**
	 * Set the UgHd ConstantFileTypeId
	 * @param header 32-bit value
	 */
	public void setUpgradeHeaderConstantFileTypeId(int header) {
		ByteBuffer buffer = ByteBuffer.wrap(image_);
		// This and the later setters write big-endian words relative to the metadata end; offsets
		// past the array throw IndexOutOfBoundsException.
		buffer.putInt(getMetadataLength() + 0, header);
		image_ = buffer.array();
	}
	
	/**
	 * Set the UgHd ApplicationImageSize
	 * @param size
	 */
	public void setUpgradeHeaderFileSize(int size) {
		ByteBuffer buffer = ByteBuffer.wrap(image_);
		buffer.putInt(getMetadataLength() + 4, size);
		image_ = buffer.array();
	}
	
	/**
	 * Set the UgHd FileFormatVersion
	 * @param version
	 */
	public void setUpgradeHeaderFileFormatVersion(int version) {
		ByteBuffer buffer = ByteBuffer.wrap(image_);
		buffer.putInt(getMetadataLength() + 8, version);
		image_ = buffer.array();
	}
	
	/**
	 * Set the UgHd Compatibility
	 * @param value
	 */	
	public void setUpgradeHeaderCompatibility(int value) {
		ByteBuffer buffer = ByteBuffer.wrap(image_);
		buffer.putInt(getMetadataLength() + 12, value);
		image_ = buffer.array();
	}
	
	/**
	 * Set the UgHd EncryptionType
	 * @param type
	 */
	public void setSecurityHeaderEncryptionType(int type) {
		ByteBuffer buffer = ByteBuffer.wrap(image_);
		buffer.putInt(getMetadataLength() + 16, type);
		image_ = buffer.array();
	}
	
	/**
	 * Set the SecHd InitializationVector
	 * @param vector
	 */
	public void setSecurityHeaderInitializationVector(int vector[]) {
		ByteBuffer buffer = ByteBuffer.wrap(image_);
		int offset = getMetadataLength() + 20;
		// At most four words are written; shorter arrays leave the remaining words unchanged.
		for (int i=0; i<4 && i<vector.length; i++) {
			buffer.putInt(offset, vector[i]);
			offset += 4;
		}
	}
	
	/**
	 * Set the AppHd SourceID
	 * @param id
	 */
	public void setApplicationHeaderSourceID(int id[]) {
		ByteBuffer buffer = ByteBuffer.wrap(image_);
		int offset = getMetadataLength() + 36;
		for (int i=0; i<8 && i<id.length; i++) {
			buffer.putInt(offset, id[i]);
			offset += 4;
		}
	}
	
	/**
	 * Set the AP AppCodeSize
	 * @param size
	 */
	public void setApplicationCodeSize(int size) {
		ByteBuffer buffer = ByteBuffer.wrap(image_);
		buffer.putInt(getMetadataLength() + 100, size);
		image_ = buffer.array();
	}
	
	/**
	 * Invalidate the AP FW Binary Image
	 */	
	public void polluteApplicationCodeBinaryImage() {
		ByteBuffer buffer = ByteBuffer.wrap(image_);
		buffer.putInt(getMetadataLength() + 104, 0x7FFFFFFF);
		buffer.putInt(getMetadataLength() + 108, 0x7FFFFFFF);
		image_ = buffer.array();
	}
	
	/**
	 * Set the AP Trailer CRC
	 * @param crc
	 */
	public void setApplicationTrailerCRC(int crc) {
		ByteBuffer buffer = ByteBuffer.wrap(image_);
		// Two trailer CRC words sit at the end: this one at length-8, the upgrade CRC at length-4.
		buffer.putInt(image_.length - 8, crc);
		image_ = buffer.array();
	}

	/**
	 * Set the Upgrade Trailer CRC
	 * @param crc
	 */
	public void setUpgradeTrailerCRC(int crc) {
		ByteBuffer buffer = ByteBuffer.wrap(image_);
		buffer.putInt(image_.length - 4, crc);
		image_ = buffer.array();
	}
	
	// INTERFACE END
	
	private String filename_;

	// Raw byte array
	private byte[] image_;
	
	// Metadata
	private PackagedImageMetadata metadata_;
	
}
