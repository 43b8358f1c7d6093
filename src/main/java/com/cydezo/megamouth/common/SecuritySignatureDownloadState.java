/*
 * For each passed device under test, writes its tracking number bytes to a seed file and runs an
 * external signing command built from configured OpenSSL path and option properties and a private
 * key file. It then reads the resulting signature file back, puts a version in front of it and
 * queues it on the device as a security signature record. fsmEnter does all the work: it generates
 * every signature before it queues any, then returns its transition at once. Two maps keyed by FTA
 * location carry file paths from generation to download and on to fsmExit, which deletes the
 * files. The whole state is skipped unless the enable property is true, and it defaults to false.
 */
package com.cydezo.megamouth.common;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmStateInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.megamouth.core.DeviceUnderTest;
import com.cydezo.megamouth.core.DeviceUnderTestCollection;
import com.cydezo.megamouth.core.status.CauseCode;
import com.cydezo.util.winExec.WinExec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

public class SecuritySignatureDownloadState implements FsmStateInterface
{
    private static final String SECURITY_SIGNATURE_START_MSG = "common.securitySignatureDownload.start";
    private static final String SECURITY_SIGNATURE_END_MSG = "common.securitySignatureDownload.finish";
    private static final String SECURITY_SIGNATURE_RETREIVED_MSG = "common.securitySignatureDownload.success";
    private static final String SECURITY_SIGNATURE_FAILED_MSG = "common.securitySignatureDownload.fail";
    private static final String SECURITY_SIGNATURE_ERROR_MSG = "common.securitySignatureDownload.stderr";

    private static final String ENABLE_STATE      = "common.securitySignatureDownload.enable";
    private static final String SIGNATURE_VERSION = "common.securitySignatureDownload.signatureVersion";
    private static final String PRIVATE_KEY_FILE  = "common.securitySignatureDownload.privateKeyFile";

    private static final boolean DEFAULT_ENABLE_STATE = false;
    private static final int DEFAULT_SIGNATURE_VERSION = 1;

    private static final String IN_FILE_EXT = "securitySeed";
    private static final String OUT_FILE_EXT = "securityKey";

    /**
     * Kept from fsmEnter because fsmExit takes no context and still needs the properties and the
     * logger.
     */
    private FsmContextInterface context_;
    private DeviceUnderTestCollection devices_;
    private String privateKey_;
    private String encryptCmdRoot_;
    private String encryptCmdRsautl_;
    private String encryptCmdSign_;
    private String encryptCmdIn_;
    private String encryptCmdKey_;
    private String encryptCmdOut_;
    private int    signatureVersion_;
    /**
     * Signature files keyed by FTA location; an entry is added only when the external command
     * returned 0.
     */
    private HashMap<Integer, String> securitySignatureFiles_ = new HashMap<Integer, String>();
    /**
     * Seed files keyed the same way, added as soon as the seed is written, so fsmExit deletes
     * seeds even for devices whose signing failed.
     */
    private HashMap<Integer, String> securitySignatureSeedFiles_ = new HashMap<Integer, String>();
    /**
     * Start time of the whole state, reported as elapsed seconds in the finish message.
     */
    private long   tick_;

    @Override
    public FsmTransition fsmEnter(FsmContextInterface context)
    {
        context_ = context;
        boolean runEncryption = context_.getProperties().getPropertyBoolean(ENABLE_STATE, DEFAULT_ENABLE_STATE);
        // When disabled, no other property is read and no files are written; fsmExit checks the
        // same property to skip cleanup.
        if(!runEncryption)
        {
            return FsmTransition.Normal;
        }
        tick_ = System.currentTimeMillis();
        context_.log(Level.INFO, SECURITY_SIGNATURE_START_MSG, null);
        devices_ = (DeviceUnderTestCollection)context_.getObject("deviceUnderTestCollection");
        privateKey_ = context_.getProperties().getProperty(PRIVATE_KEY_FILE);
        encryptCmdRoot_ = context_.getProperties().getProperty("common.openSSL.path");
        encryptCmdIn_ = context_.getProperties().getProperty("common.openSSL.cmd.in");
        encryptCmdKey_ = context_.getProperties().getProperty("common.openSSL.cmd.key");
        encryptCmdOut_ = context_.getProperties().getProperty("common.openSSL.cmd.out");
        encryptCmdRsautl_ = context_.getProperties().getProperty("common.openSSL.cmd.rsautl");
        encryptCmdSign_ = context_.getProperties().getProperty("common.openSSL.cmd.sign");
        signatureVersion_ = context_.getProperties().getPropertyInteger(SIGNATURE_VERSION, DEFAULT_SIGNATURE_VERSION);

        FsmTransition transition = generateSecuritySignature();
        // The download runs only when generation returned null, meaning every passed device got a
        // signature; otherwise the Error from the first failure is returned.
        return transition == null ? downloadSecuritySignature() : transition;
    }

    private FsmTransition generateSecuritySignature() {
        // One timestamp is shared by every file of this run; kk is the 1–24 hour field, so times
        // in the midnight hour show 24.
        DateFormat format = new SimpleDateFormat("yyyyMMdd-kkmmss");
        String dateStr = format.format(new Date());

        // The directory string is joined straight onto the file name, so it must end with a path
        // separator.
        String xmlDir = context_.getProperties().getProperty("cts.path.xmldata");

        for (DeviceUnderTest dev : devices_.values()) {
            if (!dev.isPassed()) {
                continue;
            }

            long tick = System.currentTimeMillis();

            int fsmId = dev.getFtaLocation();

            // The big-endian tracking number bytes are the data that gets signed.
            byte[] serialNumberBytes = dev.getTrackingNumberBytes(java.nio.ByteOrder.BIG_ENDIAN);

            // Seed path has the form <xmldata dir><timestamp>_<location>_securitySeed.bin; the
            // signature path below differs only in the suffix.
            String inFile = xmlDir + dateStr + "_" + fsmId + "_" + IN_FILE_EXT + ".bin";
            try {
                // A write failure ends generation with Error, and devices later in the loop get no
                // signature.
                FileOutputStream inLog = new FileOutputStream(inFile);
                inLog.write(serialNumberBytes);
                inLog.flush();
                inLog.close();
            } catch (IOException e) {
                return FsmTransition.Error;
            }
            securitySignatureSeedFiles_.put(fsmId, inFile);

            String outFile = xmlDir + dateStr + "_" + fsmId + "_" + OUT_FILE_EXT + ".bin";

            // Each of the in, key and out option strings is followed by its value: the seed file,
            // the private key file and the signature file.
            String cmdarray[] = new String[]{
                    encryptCmdRoot_,
                    encryptCmdRsautl_,
                    encryptCmdSign_,
                    encryptCmdIn_,
                    inFile,
                    encryptCmdKey_,
                    privateKey_,
                    encryptCmdOut_,
                    outFile,
            };
            int rc = 0;
            WinExec exec = new WinExec();
            rc = exec.exec(cmdarray, null, null);

            // A return code of 0 is the only success; any other code logs stderr, if there is any,
            // and the generic failure, then stops with Error.
            if (rc == 0) {
                long tock = System.currentTimeMillis();
                // Per-device time; for example 1250 ms elapsed is logged as 1.25 seconds.
                double timeElapsedInSeconds = (tock - tick) / 1000.0;
                dev.log(Level.FINE, SECURITY_SIGNATURE_RETREIVED_MSG, new Object[]{"" + dev.getFtaLocation(), "" + timeElapsedInSeconds});
                securitySignatureFiles_.put(fsmId, outFile);
                continue;
            } else {
                if (!exec.getErr().toString().isEmpty()) {
                    dev.log(Level.SEVERE, SECURITY_SIGNATURE_ERROR_MSG, new Object[]{exec.getErr().toString(), "" + dev.getFtaLocation()});
                }
                dev.log(Level.SEVERE, SECURITY_SIGNATURE_FAILED_MSG, "" + dev.getFtaLocation());
                return FsmTransition.Error;
            }
        }

        return null;
    }

    private FsmTransition downloadSecuritySignature() {
        for (DeviceUnderTest dev : devices_.values()) {
            if (!dev.isPassed()) {
                continue;
            }
            int fsmId = dev.getFtaLocation();
            String outFile = securitySignatureFiles_.get(fsmId);
            if (outFile == null) {
                // No signature generated for this device. Ignoring.
                continue;
            }

            FileInputStream is;
            try {
                is = new FileInputStream(outFile);
            } catch (FileNotFoundException e) {
                // A missing signature file stops the download with Error, and devices later in the
                // loop get no record.
                return FsmTransition.Error;
            }

            try {
                int available = is.available();
                byte[] readBytes = new byte[available];

                ByteBuffer buffer = ByteBuffer.allocate(available);
                buffer.rewind();

                is.read(readBytes);

                buffer.put(readBytes);

                // After put, the position equals the number of bytes put, so rawData ends up the
                // same length as readBytes.
                int pos = buffer.position();
                buffer.rewind();
                byte[] rawData = new byte[pos];
                buffer.get(rawData, 0, pos);

                int versionLength = 4;
                byte[] data = new byte[rawData.length + versionLength];
                // The version goes first as four little-endian bytes; version 1 gives 01 00 00 00.
                data[0] = (byte) ((signatureVersion_ & 0x000000ff) >> 0);
                data[1] = (byte) ((signatureVersion_ & 0x0000ff00) >> 8);
                data[2] = (byte) ((signatureVersion_ & 0x00ff0000) >> 16);
                data[3] = (byte) ((signatureVersion_ & 0xff000000) >> 24);

                // Index i takes the mirror byte within its 4-byte group; for example raw bytes A B
                // C D E F G H are stored as D C B A H G F E after the version.
                for (int i = 0; i < rawData.length; i++) {
                    //reverse the byte order within each 4-byte word
                    data[i + versionLength] = rawData[(i / 4) * 4 + (4 - (i % 4) - 1)];
                }

                // When the device refuses the record, a station configuration cause is added, but
                // the loop goes on and the state still returns Normal.
                if (!dev.addSecuritySignatureRecord(data)) {
                    dev.addCause(CauseCode.TEST_STATION_CONFIG);
                }
            } catch (IOException e) {
                // continue...
            } finally {
                try {is.close();} catch (IOException e) {/* ditch */}
            }
        }

        return FsmTransition.Normal;
    }

    @Override
    public void fsmExit()
    {
        // Reads the enable flag again; when it is off, fsmEnter created no files and did not set
        // tick_, so only the context is dropped.
        boolean runEncryption = context_.getProperties().getPropertyBoolean(ENABLE_STATE, DEFAULT_ENABLE_STATE);
        if(!runEncryption)
        {
            context_ = null;
            return;
        }

        for (String seedFile : securitySignatureSeedFiles_.values()) {
            new File(seedFile).delete();
            // A file that cannot be deleted now is scheduled for removal when the JVM exits.
            if (new File(seedFile).exists()) new File(seedFile).deleteOnExit();
        }
        for (String sigFile : securitySignatureFiles_.values()) {
            new File(sigFile).delete();
            if (new File(sigFile).exists()) new File(sigFile).deleteOnExit();
        }

        // Emptied so that a later pass through this state starts with no paths from this run.
        securitySignatureFiles_.clear();
        securitySignatureSeedFiles_.clear();

        long tock = System.currentTimeMillis();
        double timeElapsedInSeconds = (tock - tick_) / 1000.0;
        context_.log(Level.INFO, SECURITY_SIGNATURE_END_MSG, new Object[]{"" + timeElapsedInSeconds});
    }

    @Override
    public FsmTransition handleEvent(Event event) {
        // fsmEnter always returns a transition; any event that does arrive yields Normal.
        return FsmTransition.Normal;
    }
}
