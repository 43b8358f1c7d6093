package com.cydezo.util.memory;

/**
 * Contains a chunk of data and the address to which it should be burned.
 * 
 */

public class MemoryBlock implements Comparable<MemoryBlock> {
    
    private final String description_;    
    /**
     * The array is kept and returned as given, so changes made by the caller show up in the block.
     */
    private final byte[] data_;
    private final int offset_;
    
    /**
     * Constructor for MemoryBlock.
     * 
     * @param data the bytes to be written.
     * @param offset the (HCI) address to be written.
     * @param description some further information to display to the user.
     */
    
    public MemoryBlock(byte[] data, int offset, String description) {
        data_ = data;
        offset_ = offset;
        description_ = description;
    }

    /**
     * The actual memory contents.
     * 
     * @return an array of bytes read.
     */
    
    public byte[] getData() {
        return data_;
    }
    
    /**
     * Address of the block.
     * 
     * @return the HCI address.
     */
    
    public int getOffset() {
        return offset_;
    }
    
    /**
     * Informational string for the block.
     * 
     * @return the description string.
     */
    
    public String getDescription() {
        return description_;
    }
    
    /**
     * Override of Comparable.compareTo. Compares a MemoryBlock to any other
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     * 
     * Compares MemoryBlocks by comparing their address (offset).
     * 
     * 
     * @param that the MemoryBlock to compare with.
     * 
     * @return a negative value if this MemoryBlock comes before the object passed in,
     * 0 if they are equal,
     * a positive value if this MemoryBlock comes after the object passed in.
     */

    @Override
    public int compareTo(MemoryBlock that) {
        // Ordering is by offset only, so blocks at the same address compare as equal even when
        // their data differs.
        return this.getOffset() - that.getOffset();
    }
}
