/*
 * Puts its subclasses in the "Invalid Command" test class and passes each one's expected DFU error
 * on to StandardUpgradeTest.
 */
package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

public abstract class InvalidCommandTest extends StandardUpgradeTest
{
    public static final String CLASS = "Invalid Command";

    @Override
    public String getTestClass() {
        return CLASS;
    }

    public InvalidCommandTest(DfuStatusResponseEvent.DfuError expected) {
        super(expected);
    }

}
