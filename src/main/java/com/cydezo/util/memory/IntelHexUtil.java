/*
 * Converts between Intel Hex text files and MemoryBlock objects. loadIntelHexFile parses data
 * records line by line into a ByteBuffer. It closes a block whenever the next record's address
 * does not continue the current run, and returns the blocks as a queue. saveIntelHexFile sorts the
 * blocks and merges adjacent ones, then writes each merged block as data records of at most 16
 * bytes, followed by an end-of-file record. byteToHexString supplies the two-digit hex pairs for
 * every field written.
 */
package com.cydezo.util.memory;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Helper functions for Intel Hex files.
 * 
 */
 
public class IntelHexUtil {
    
    // Class is all static.
    
    private IntelHexUtil() {}
    
    /**
     * Read in an Intel Hex file and produce a queue of MemoryBlocks representing
     * its contents.
     * 
     * @param filename the name of the file to read.
     * @param zeroFillGaps if true, generate a block containing zeroes to
     * fill any gaps in between address blocks.
     * 
     * @return the memory blocks read, or null if the file could not be read.
     */
    
    public static Queue<MemoryBlock> loadIntelHexFile(String filename, boolean zeroFillGaps){
        // Blocks are queued in the order their runs close, so they follow the order of the records
        // in the file.
        Queue<MemoryBlock> image = new LinkedList<MemoryBlock>();
        BufferedReader fileReader = null;
        boolean caughtException = false;

        try {
            fileReader = new BufferedReader(new FileReader(filename));
            int startAddress = 0;
            String line;
            // Holds one contiguous run of record data; a run longer than the 66000 bytes allocated
            // here makes the load return null.
            ByteBuffer buffer = ByteBuffer.allocate(66000);
            buffer.rewind();
            while((line = fileReader.readLine()) != null){
    
                //base length of an Intel hex line
                if(line.length() < 11){
                    // 11 is 1 colon plus 2 count, 4 address, 2 type and 2 checksum digits; shorter
                    // lines are skipped rather than failing the load.
                    continue;
                }
                
                String startCodeStr = line.substring(0,1);
                String byteCountStr = line.substring(1,3);
                String addressStr = line.substring(3, 7);
                String typeStr = line.substring(7, 9);
                
                // Only data records (type 00) are used; every other record type, including
                // end-of-file and extended address records, is ignored, so the address is always
                // just the 16-bit field.
                if(startCodeStr.equals(":") && typeStr.equals("00")){
                    int byteCount = Integer.parseInt(byteCountStr, 16);
                    
                    // A line whose length disagrees with its byte count is skipped; for a count of
                    // 3 the line must be exactly 17 characters.
                    if(line.length() != 11+(byteCount*2)){
                        continue;
                    }
    
                    String dataStr = line.substring(9,9 + 2*byteCount);
                    String checksumStr = line.substring(9 + 2*byteCount);
                    int checksum = Integer.parseInt(checksumStr,16);
    
                    // Sized larger than needed: the loop below fills only the first 4 + byteCount
                    // entries (count, two address bytes, type, data), and the untouched zero
                    // entries add nothing to the sum.
                    byte[] allData = new byte[8+2*byteCount];
                    
                    // Each pair of hex digits from just after the colon up to, but not including,
                    // the checksum becomes one byte; each digit is parsed alone, so its value of 0
                    // to 15 fits in a byte.
                    for(int j = 1; j < line.length()-3; j+=2){
                        byte lo = Byte.parseByte(line.substring(j + (1), j + 2),16);
                        byte hi = Byte.parseByte(line.substring(j,j + 1),16);
                        allData[j/2] = (byte)((hi << 4) | lo);
                    }
    
                    int checksum2 = 0;
                    
                    for(byte b : allData){
                        checksum2 += (0xFF & b);
                        checksum2 &= 0xFF;
                    }
                    
                    // The expected checksum is the two's complement of the byte sum modulo 256;
                    // for :0300300002337A1E the bytes sum to 0xE2, and 0x100 - 0xE2 gives 0x1E,
                    // which matches.
                    checksum2 = 0x100 - checksum2;
                    checksum2 &= 0xFF;
                    
                    // A record with a bad checksum is dropped and the load continues with the next
                    // line.
                    if(checksum != checksum2){
                        continue;
                    }
    
                    // At this point, size checks have passed.
                    int address = Integer.parseInt(addressStr, 16);
                    
                    // A record continues the current run only when its address equals the run's
                    // start plus the bytes buffered so far; for example, a run starting at 0x0100
                    // that holds 16 bytes continues only at 0x0110.
                    if(startAddress + buffer.position() != address){
                        
                        // An empty buffer, as before the first data record, has nothing to close,
                        // so only the run start moves.
                        if(buffer.position() != 0){
                            int pos = buffer.position();
                            buffer.rewind();
                            byte[] imagePart = new byte[pos];
                            buffer.get(imagePart, 0, pos);
                            MemoryBlock imageLine = new MemoryBlock(imagePart,startAddress,"Firmware");
                            image.add(imageLine);
                            
                            // Without zero-fill, a gap simply leaves two separate blocks in the
                            // queue.
                            if (zeroFillGaps) {
                                int i = 0;
                                // The gap size is the new address minus the end of the closed run;
                                // an address below that end makes the load return null.
                                if (address < startAddress + imagePart.length) {
                                    throw new IOException();
                                }
                                // For a run that ended at 0x0110 and a record at 0x0120, this is
                                // 16 zero bytes placed at 0x0110 and queued right after the run it
                                // follows.
                                byte[] zeroes = new byte[address-(startAddress + imagePart.length)];
                                for (i = 0; i < zeroes.length; i++) {
                                    zeroes[i] = 0;
                                }
                                MemoryBlock imageLine2 = new MemoryBlock(zeroes,startAddress+imagePart.length,"Firmware");
                                image.add(imageLine2);
                            }
                        }
                        
                        startAddress = address;
                        // Rewinding only resets the position to zero; the next put overwrites the
                        // old contents, and only the first position bytes are ever copied out.
                        buffer.rewind();
                    }
                    
                    byte[] data = new byte[byteCount];
    
                    // Decodes the data field the same way as the checksum pass, giving byteCount
                    // bytes.
                    for(int j = 0; j < dataStr.length()-1; j+=2){
                        byte lo = Byte.parseByte(dataStr.substring(j + (1), j + 2),16);
                        byte hi = Byte.parseByte(dataStr.substring(j,j + 1),16);
                        
                        data[j/2] = (byte)((hi << 4) | lo);
                    }
                    
                    // Checked before put so that an overflowing run ends the load through the
                    // IOException path, which returns null, rather than escaping as a
                    // BufferOverflowException.
                    if (buffer.remaining() < data.length) {
                        throw new IOException();
                    }
                    
                    buffer.put(data);
                }
            }
            
            // The last open run is never closed inside the loop, so it is flushed here.
            if(buffer.position() != 0){
                int pos = buffer.position();
                buffer.rewind();
                byte[] imagePart= new byte[pos];
                buffer.get(imagePart,0,pos);
                MemoryBlock imageLine = new MemoryBlock(imagePart,startAddress,"Firmware");
                image.add(imageLine);
            }
        } catch(FileNotFoundException e) {
            caughtException = true;
            return null;
        } catch(IOException e) {
            caughtException = true;
            return null;
        } catch(NumberFormatException e) {
            // The file is likely not a valid Intel Hex file
            caughtException = true;
            return null;
        } finally {
            // Returns in this finally block override the returns above and the normal return
            // below: a reader that never opened, a failed close or an earlier caught exception all
            // yield null.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException exception) {
                    return null;
                }
                if(caughtException){
                    return null;
                }
            } else {
                return null;
            }
        }
        
        return image;
    }

    /**
     * Write out an Intel Hex file, given an array of MemoryBlocks.
     * 
     * @param filename the name of the file to write to.
     * @param memory the array of MemoryBlocks.
     * 
     * @return success
     */
    
    public static boolean saveIntelHexFile(String filename, MemoryBlock[] memory){
        // Null or empty input writes nothing and reports failure.
        if(memory == null || filename == null || memory.length == 0){
            return false;
        }

        // Sorts the caller's array in place by offset, using MemoryBlock.compareTo; the merge
        // below needs this order to find adjacent blocks.
        Arrays.sort(memory);
                
        MemoryBlock tempCondense[] = new MemoryBlock[memory.length];
        tempCondense[0] = memory[0];
        int cMemSize = 1;
        
        for (int i = 1; i < memory.length; i++) {
            // Merge into the block built so far, which may already hold earlier merges.
            MemoryBlock previous = tempCondense[cMemSize-1];
            // Merges only exact adjacency: a block at 0x0110 joins one at 0x0100 that holds 16
            // bytes, while overlapping or gapped blocks stay separate and are written as they are.
            if (memory[i].getOffset() == previous.getOffset() + previous.getData().length) {
                int length = previous.getData().length + memory[i].getData().length;
                byte[] addressData = new byte[length];
                for (int ind = 0; ind < previous.getData().length; ind++) {
                    addressData[ind] = previous.getData()[ind];
                }
                for (int ind = 0; ind < memory[i].getData().length; ind++) {
                    addressData[previous.getData().length+ind] = memory[i].getData()[ind];
                }
                // Each merge copies both arrays into a new block, so three adjacent 16-byte blocks
                // end as one 48-byte block at the first offset.
                tempCondense[cMemSize-1] = new MemoryBlock(addressData, previous.getOffset(), "Merged Data");
            }
            else {
                tempCondense[cMemSize] = memory[i];
                cMemSize += 1;
            }
        }
        
        // Trims the working array to the cMemSize blocks actually filled.
        MemoryBlock[] condensedMemory = new MemoryBlock[cMemSize];
        for(int ind = 0; ind < cMemSize; ind++){
            condensedMemory[ind] = tempCondense[ind];
        }
        
        PrintWriter outStream = null;

        try {
            // Returns false without writing if the file cannot be opened; after this point
            // PrintWriter swallows write errors, and they surface only through checkError at the
            // end.
            outStream = new PrintWriter(new FileOutputStream(filename));
        } catch (FileNotFoundException fileNotFound) {
            return false;
        }
        
        for(MemoryBlock section : condensedMemory){
            byte[] data = section.getData();
            int offset = section.getOffset();

            for(int ind = 0; ind < data.length; ind += 16){
                // Each record carries up to 16 bytes; a 40-byte block at 0x1000 gives records of
                // 16, 16 and 8 bytes at 0x1000, 0x1010 and 0x1020.
                byte indLenByte = (byte) (((data.length - ind) < 16) ? (data.length - ind) : 16);
                // Only the low 16 bits of the offset fit in the record's address field; higher
                // bits are dropped.
                byte addressHi = (byte) ((offset & 0xFF00) >>> 8);
                byte addressLo = (byte) ((offset & 0x00FF) >>> 0);

                int checksum = 0;
                
                String hexLine;
                hexLine = ":";
                hexLine = hexLine + byteToHexString(indLenByte);
                checksum += (0xFF&indLenByte);
                hexLine = hexLine + byteToHexString(addressHi);
                hexLine = hexLine + byteToHexString(addressLo);
                checksum += (0xFF&addressHi);
                checksum += (0xFF&addressLo);
                // Record type 00 marks a data record, the only type the loader reads; being zero,
                // it adds nothing to the checksum.
                hexLine = hexLine + byteToHexString((byte)0);
                int subAdd = ind;
                
                for(; subAdd < (ind + indLenByte); subAdd += 1){
                    hexLine = hexLine + byteToHexString(data[subAdd]);
                    checksum += (0xFF&data[subAdd]);
                }
                
                // Same two's-complement checksum that the loader verifies, taken over the count,
                // address and data bytes.
                checksum &= 0xFF;
                checksum = 0x100-checksum;
                checksum &= 0xFF;
                hexLine = hexLine + byteToHexString((byte)(0xFF&checksum));

                outStream.println(hexLine);
                offset += indLenByte;
            }
        }
        // End-of-file record, written once after all data.
        outStream.println(":00000001FF");
        outStream.close();
        
        // close flushes the stream first, so checkError also reports a failure from that final
        // flush.
        return !outStream.checkError();
    }
    
    /**
     * Convert a byte to a two-digit lowercase hex string.
     * 
     * @param b the byte to convert.
     * 
     * @return the string.
     */
    
    private static String byteToHexString(byte b){
        // Integer.toHexString gives lowercase digits without padding, so values below 0x10 get a
        // leading zero; the loader's radix-16 parsing accepts either case.
        String bStr = Integer.toHexString(0xFF & b);
        if(bStr.length() == 1){
            bStr = "0" + bStr;
        }
        return bStr;
    }
}
