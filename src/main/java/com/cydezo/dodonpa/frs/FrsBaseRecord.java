/*
 * Holds a record type with its data as an array of 32-bit words, read and written either as whole
 * words or as bytes packed little-endian within each word. The byte constructor, getByte, setByte
 * and getDataByte all use that same byte order. The int-array constructor, setData and copy store
 * a copy of the given words, while getDataInt hands out the internal array itself.
 */
package com.cydezo.dodonpa.frs;

import java.util.Arrays;

/**
 *
 * The purpose of the FrsBaseRecord is to have a container for integer data and it's mapped
 * record type.  The FrsBaseRecord has no true meaning global meaning, that is it is bits.
 * When instantiated as an FrsRecordType, this class will gain meaning as your chosen
 * FSM Subcommand.
 *
 *
 */

public class FrsBaseRecord{

	private FrsRecordType recordType_;
	private int[] recordData_;


	// =========================
	// CONSTRUCTORS / SETUP
	// =========================

	public FrsBaseRecord(FrsRecordType type){
		recordType_ = type;
		recordData_ = new int[0];
	}

	public FrsBaseRecord(FrsRecordType type, int data){
		recordType_ = type;
		recordData_ = new int[1];
		recordData_[0] = data;
	}

	public FrsBaseRecord(FrsRecordType type, int[] data){
		recordType_ = type;
		recordData_ = new int[data.length];
		System.arraycopy(data, 0, recordData_, 0, data.length);
	}

	public FrsBaseRecord(FrsRecordType type, byte[] data){
		recordType_ = type;
		// Rounds up: 5 bytes give 2 words, with bytes 01 02 03 04 05 packing into 0x04030201 and
		// 0x00000005.
		int length = (int) Math.ceil(data.length/4.0);
		recordData_ = new int[length];

		int offset = 0;
		for(int i=0; i<length; i++){
			/* A trailing partial word is padded with zero bytes. */
			for(int k=0; k<4 && offset + k < data.length; k++){
				// The & 0xFF stops a negative byte from sign-extending over the higher bytes of
				// the word.
				recordData_[i] |= (data[offset + k] & 0xFF) << (8*k);
			}
			offset+=4;
		}
	}

	public void accumulate(int[] newData){
		if(recordData_ == null){
			recordData_ = new int[newData.length];
			System.arraycopy(newData, 0, recordData_, 0, newData.length);
		}else{
			// Appends by building a new array of both lengths, with the old words first.
			int[] temp = recordData_;
			recordData_ = new int[temp.length + newData.length];
			System.arraycopy(temp, 0, recordData_, 0, temp.length);
			System.arraycopy(newData, 0, recordData_, temp.length, newData.length);
		}
	}


	// =========================
	// EQUALS / TO STRING
	// =========================

	@Override
	public int hashCode(){
		// Hashes only the data; equals also compares the type, so equal records still have equal
		// hashes.
		return Arrays.hashCode(recordData_);
	}

	@Override
	public boolean equals(Object obj){
		if(!(obj instanceof FrsBaseRecord)){
			return false;
		}
		FrsBaseRecord that = (FrsBaseRecord) obj;
		// Types are compared by reference.
		if(recordType_!=that.recordType_){
			return false;
		}
		return Arrays.equals(recordData_, that.recordData_);
	}

	@Override
	public String toString(){
		String s = "";
		for(int i: recordData_){
			// toHexString prints negative words as eight unsigned hex digits; data {1, 255} gives
			// "0x1, 0xFF", and empty data gives "CLEAR".
			s += "0x" + Integer.toHexString(i).toUpperCase();
			s += ", ";
		}
		if(s.length()>1){
			return s.substring(0, s.length()-2);	// Strip off the extraneous ', ' on the end
		}else{
			return "CLEAR";
		}
	}


	// =========================
	// GETTER AND SETTERS
	// =========================

	public FrsRecordType getRecordType(){
		return recordType_;
	}

	public int getLength(){
		return recordData_.length;
	}

	public int getInt(int offset){
		return recordData_[offset];
	}

	public int[] getDataInt(){
		return recordData_;
	}

	public byte[] getDataByte(){
		// Always four bytes per word, so 5 bytes given to the byte constructor come back as 8,
		// ending in three zero bytes.
		byte[] bytes = new byte[recordData_.length*4];
		for(int i=0; i<recordData_.length; i++){
			int offset = i*4;
			bytes[offset + 0] = (byte)(recordData_[i] >> 0  &  0xFF);
			bytes[offset + 1] = (byte)(recordData_[i] >> 8  &  0xFF);
			bytes[offset + 2] = (byte)(recordData_[i] >> 16 &  0xFF);
			bytes[offset + 3] = (byte)(recordData_[i] >> 24 &  0xFF);
		}
		return bytes;
	}

	public byte getByte(int idx){
		int size = recordData_.length;
		if (idx < 0 || idx > ((4*size)-1)){
			throw new IndexOutOfBoundsException();
		}
		// Byte idx lives in word idx/4 at bit 8*(idx%4); e.g. idx 5 is bits 8-15 of word 1, and
		// the cast keeps only the low eight bits after the shift.
		int w = recordData_[idx/4];
		w >>= (8*(idx%4)) ;
		return (byte)w;

	}

	public void setByte(int idx, byte b){
		int size = recordData_.length;
		if (idx < 0 || idx > ((4*size)-1)){
			throw new IndexOutOfBoundsException();
		}
		int w = recordData_[idx/4];
		w &= ~(0xff<<(8*(idx%4)));
		int x = (int) b;
		// Masking drops the sign extension from the int conversion, so (byte)-1 sets only 0xFF in
		// its lane.
		x &= 0xff;
		x <<= (8*(idx%4));
		w |= x;
		recordData_[idx/4] = w;
	}

	/**
	 * Returns the value being replaced; offset is checked only by the array's own bounds.
	 */
	public int setInt(int offset, int value){
		int lastValue = recordData_[offset];
		recordData_[offset] = value;
		return lastValue;
	}

	public void setData(int[] data){
		if(data == null){
			recordData_ = new int[0];
		}else{
			recordData_ = new int[data.length];
			System.arraycopy(data, 0, recordData_, 0, data.length);
		}
	}

	// =========================
	// UTILITY FUNCTIONS
	// =========================

	public FrsBaseRecord copy(){
		// The int-array constructor copies the data, so the copy shares no words with this record.
		return new FrsBaseRecord(recordType_, recordData_);
	}

}
