/*
 * Sends the image in 4-byte blocks, reversing each block's bytes and giving it a sequence number
 * taken from the offset. From offset 5000 on it repeats sequence 1, so the bootloader should
 * report a SequenceError. Only the block-sending step is replaced; timing, status handling and the
 * expected error come from the upgrade test it extends. When the image runs out, the timer and
 * status timeout are dropped.
 */
package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent.DfuError;
import com.cydezo.fsp.hid.genericOut.DfuWriteDataEvent;

public class CommunicationLinkErrorSequenceErrorTest extends CommunicationLinkErrorTest
{
    public static final String NAME = "Sequence Error";
    public static final String DESCRIPTION =
        "This test preforms a standard upgrade but passes an out-of-order sequence number when sending data.\n"
        + "The test is successful if the bootloader\n"
        + "correctly reports an SequenceError error.";

    public CommunicationLinkErrorSequenceErrorTest()
    {
        super(DfuError.SequenceError);
    }
    
    @Override
    protected boolean sendNextProgrammingMessage()
    {
        // With no image loaded, the reason is recorded and the caller gets false.
        if(getImage() == null)
        {
            setFailureDescription("Invalid image selected.");
            return false;
        }
        
        // Send a single block command.
        for(int msg = 0; msg < 1; msg++)
        {
            // Get the next data message.
            byte[] msgData = getImage().getBlock(getProgrammingOffset(), getProgrammingOffset() + 4);

            // A null block means the offset has passed the end of the image.
            if(msgData != null)
            {
                // Reverse the data.
                byte[] msgDataRev = new byte[msgData.length];
                // Reverses the byte order: in a 4-byte block [a, b, c, d], index 0 moves to 3,
                // giving [d, c, b, a].
                for(int i = 0; i < msgData.length; i++)
                {
                    msgDataRev[(msgData.length - i) - 1] = msgData[i];
                }

                // Below 5000 the sequence is offset / 4 cut to a byte: offset 8 gives 2, and
                // offset 1024 gives 256, which wraps to 0. From 5000 on every block carries 1
                // instead, starting with offset 5000, where the formula would have given 1250.
                if(getProgrammingOffset() < 5000) 
                {
                    // Send this data.
                    getConsumer().push(
                        new DfuWriteDataEvent(
                            getHcommTarget(),
                            msgDataRev,
                            (byte)(getProgrammingOffset() >> 2)));
                }
                else 
                {
                    // Send this data with a repeat sequence.
                    getConsumer().push(
                        new DfuWriteDataEvent(
                            getHcommTarget(),
                            msgDataRev,
                            (byte)1));
                }
                    
                // Update the programming offset.
                setProgrammingOffset(getProgrammingOffset() + 4);

                // Reset the timeout.
                getStatusTimeout().restart();
            }
            else
            {                    
                // Done with this file.
                if(getProgrammingTimer() != null)
                {
                    // Cancelling stops further ticks, and clearing the status timeout means no
                    // timeout fires after the last block.
                    getProgrammingTimer().cancel();
                    setProgrammingTimer(null);
                }
                setStatusTimeout(null);
    
                return true;
            }                    
        }
        
        return true;
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }
}
