/*
 * Base for the link-error tests: it passes the expected DFU error to the upgrade test and groups
 * the tests under one class name.
 */
package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent.DfuError;

public abstract class CommunicationLinkErrorTest extends StandardUpgradeTest
{
    public static final String CLASS = "Communication Link Error";

    public CommunicationLinkErrorTest(DfuError expected)
    {
        super(expected);
    }

    @Override
    public String getTestClass()
    {
        return CLASS;
    }
}
