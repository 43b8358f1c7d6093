/*
 * Maps a test name to the test cases to run. Each recognized single name returns a one-element
 * array, and testAll returns nine cases in a fixed order. Every case is built from the same
 * consumer and input array. The constants match what getTestCaseName produces for each subclass,
 * except testNoErrorNoValidate and testAll, which have no class of their own. Unknown names throw.
 */
package com.cydezo.dodonpa.bootloader.xm.ut;

import com.cydezo.cyclone.eventchannel.PushConsumer;

public class XmBootloaderTestCaseFactory {

    /**
     * Selects all nine error and no-error cases at once.
     */
    private static final String TEST_ALL = "testAll";
    private static final String TEST_NO_ERROR = "testNoError";
    private static final String TEST_NO_ERROR_NO_VALIDATE = "testNoErrorNoValidate";
    private static final String TEST_UNSUPPORTED_VERSION = "testUnsupportedVersion";
    private static final String TEST_INCOMPATIBLE_HARDWARE = "testIncompatibleHardware";
    private static final String TEST_INVALID_INITIALIZATION_VECTOR = "testInvalidInitializationVector";
    private static final String TEST_INVALID_SOURCE_ID = "testInvalidSourceID";
    private static final String TEST_INVALID_BINARY_IMAGE = "testInvalidBinaryImage";
    private static final String TEST_INVALID_APPLICATION_SIZE = "testInvalidApplicationSize";
    private static final String TEST_BAD_ENCRYPTION_KEY = "testBadEncryptionKey";
    private static final String TEST_CRC_ERROR = "testCrcError";
    
    /**
     * Private, so the class is used only through its static method.
     */
    private XmBootloaderTestCaseFactory() {
        // nothing to do here
    }
    
    /**
     * Matching is exact and case-sensitive; equals is called on the constant, so a null name
     * matches nothing instead of throwing NullPointerException here.
     */
    public static XmBootloaderTestCase[] createTestCase( final String name, PushConsumer consumer, final byte[] data ) {
        
        if ( TEST_NO_ERROR.equals( name )) {
            return new XmBootloaderTestCase[] { new XmBootloaderTestCaseNoError( consumer, data ) };
        }
        else if ( TEST_NO_ERROR_NO_VALIDATE.equals( name )) {
            // Still expects NoError, but skips the VALIDATE command and starts polling right after
            // a successful write.
            return new XmBootloaderTestCase[] { new XmBootloaderTestCaseNoError( consumer, data, false ) };
        }    
        else if ( TEST_UNSUPPORTED_VERSION.equals( name )) {
            return new XmBootloaderTestCase[] { new XmBootloaderTestCaseUnsupportedVersion( consumer, data ) };
        }    
        else if ( TEST_INCOMPATIBLE_HARDWARE.equals( name )) {
            return new XmBootloaderTestCase[] { new XmBootloaderTestCaseIncompatibleHardware( consumer, data ) };
        }
        else if ( TEST_BAD_ENCRYPTION_KEY.equals( name )) {
            return new XmBootloaderTestCase[] { new XmBootloaderTestCaseBadEncryptionKey( consumer, data ) };
        }
        else if ( TEST_INVALID_INITIALIZATION_VECTOR.equals( name )) {
            return new XmBootloaderTestCase[] { new XmBootloaderTestCaseInvalidInitializationVector( consumer, data ) };
        }
        else if ( TEST_INVALID_SOURCE_ID.equals( name )) {
            return new XmBootloaderTestCase[] { new XmBootloaderTestCaseInvalidSourceID( consumer, data ) };
        }    
        else if ( TEST_INVALID_APPLICATION_SIZE.equals( name )) {
            return new XmBootloaderTestCase[] { new XmBootloaderTestCaseInvalidApplicationSize( consumer, data ) };
        }
        else if ( TEST_INVALID_BINARY_IMAGE.equals( name )) {
            return new XmBootloaderTestCase[] { new XmBootloaderTestCaseInvalidBinaryImage( consumer, data ) };
        }    
        else if ( TEST_CRC_ERROR.equals( name )) {
            return new XmBootloaderTestCase[] { new XmBootloaderTestCaseCrcError( consumer, data ) };
        }    
        else if ( TEST_ALL.equals( name )) {
            // The no-validate variant is left out of this list. All nine cases share the consumer
            // and the same input array.
            return new XmBootloaderTestCase[] { 
                new XmBootloaderTestCaseNoError( consumer, data ),
                new XmBootloaderTestCaseUnsupportedVersion( consumer, data ),
                new XmBootloaderTestCaseIncompatibleHardware( consumer, data ),
                new XmBootloaderTestCaseBadEncryptionKey( consumer, data ),
                new XmBootloaderTestCaseInvalidInitializationVector( consumer, data ),
                new XmBootloaderTestCaseInvalidSourceID( consumer, data ),
                new XmBootloaderTestCaseInvalidApplicationSize( consumer, data ),
                new XmBootloaderTestCaseInvalidBinaryImage( consumer, data ),
                new XmBootloaderTestCaseCrcError( consumer, data ),
            };
        }
        
        // Reached only when no constant matched, including for a null name.
        throw new RuntimeException( "Unknown test case name: " + name );
    }
}
