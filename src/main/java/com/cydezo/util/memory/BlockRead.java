package com.cydezo.util.memory;

/**
 * BlockRead holds a block of memory read from the HCI, together with
 * its offset and length.
 * 
 */
public class BlockRead {

    /**
     * The block's fields never change after construction.
     */
    private final String thingRead_;
    private final int length_;
    private final int offset_;
    
    /**
     * The arguments come in the order offset, length, text; length is kept as given, not taken
     * from the text.
     */
    public  BlockRead(int offset, int length, String thingRead) {
        length_ = length;
        offset_ = offset;
        thingRead_ = thingRead;
    }
    
    /**
     * Returns the length of the block read.
     * 
     * @return the length of the block read.
     */
    
    public int getLength() {
        return length_;
    }
    
    /**
     * Location of the memory block in the HCI.
     * 
     * @return the offset, or address of the memory item.
     */
    
    public int getOffset() {
        return offset_;
    }
    
    /**
     * Returns the memory block read, decoded as a string.
     * 
     * @return the (presumably ASCII) string of the memory block read.
     */
    
    public String getThingRead() {
        return thingRead_;
    }
}
