/*
 * A test-station device that keeps its own FRS record queue. The add methods push configuration,
 * calibration, security-signature and serialization records onto it, and ConfigureState writes
 * them and reads them back. Calibration runs an external program on the device's XML file, and the
 * calibration record is built from data loaded out of that same file. For loop and unknown device
 * types, the slot location and tracking number are both decoded from the adapter's numeric serial,
 * with the slot in the top byte and the number in the lower 24 bits. The LED methods drive the red
 * and green adapter LEDs from the pass state.
 */
package com.cydezo.megamouth.common;

import com.cydezo.cyclone.driver.DeviceIdentification;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.dodonpa.frs.FrsBaseRecord;
import com.cydezo.dodonpa.frs.FrsConfigurableRecord;
import com.cydezo.dodonpa.frs.FrsPropertyNotFound;
import com.cydezo.dodonpa.frs.FrsQueue;
import com.cydezo.dodonpa.frs.FrsRecordFactory;
import com.cydezo.dodonpa.frs.FrsRecordType;
import com.cydezo.fsp.hid.genericOut.SetLedEvent;
import com.cydezo.megamouth.core.DeviceUnderTest;
import com.cydezo.megamouth.core.status.ActionCode;
import com.cydezo.megamouth.core.status.CauseCode;
import com.cydezo.megamouth.core.status.HillcrestCalibrationBridge;
import com.cydezo.megamouth.core.status.ManufacturingStatus;
import com.cydezo.talon.logxml.CalibrationFileString;
import com.cydezo.talon.logxml.CalibrationResult;
import com.cydezo.talon.logxml.CalibrationXml;
import com.cydezo.util.memory.MemoryBlock;
import com.cydezo.util.winExec.WinExec;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class FspDeviceUnderTest extends DeviceUnderTest
{

    /**
     * One queue for the device's lifetime. ConfigureState walks it and clears it on exit.
     */
    private final FrsQueue frsQueue_ = new FrsQueue();
    private final FsmContextInterface context_;

    public FspDeviceUnderTest(String handle, FsmContextInterface context, DeviceIdentification.DEVICE_CLASS dutType)
    {
        this(handle, context, dutType, Level.FINER);
    }

    public FspDeviceUnderTest(String handle, FsmContextInterface context, DeviceIdentification.DEVICE_CLASS dutType,
            Level logLevel)
    {
        super(handle, context, dutType, logLevel);
        context_ = context;
    }

    @Override
    public boolean calibrate()
    {
        // Devices that have already failed are skipped and count as not calibrated.
        if (!isPassed())
        {
            log(Level.FINE, "cts.calibration.skip", null);
            return false;
        }

        log(Level.INFO, "cts.calibration.start", null);

        WinExec winExec = new WinExec();
        int returnCode = 0;
        // The program path and working directory both come from properties, and the device's XML
        // file name is passed after -c.
        String cmd = context_.getProperties().getProperty("cts.path.cal");
        String dir = context_.getProperties().getProperty("cts.path.log");

        String cmdarray[] =
        {
            cmd, "--dniJava", "-c", getXmlFilename()
        };

        returnCode = winExec.exec(cmdarray, new File(dir), null);
        log(Level.INFO, "cts.calibration.stdout", winExec.getOut().toString());
        // Only a zero exit code is success. Any other code is turned into a manufacturing status
        // for this device.
        boolean success = (0 == returnCode);
        if (!success)
        {
            setStatus(HillcrestCalibrationBridge.parse(returnCode));
            if (!winExec.getErr().toString().isEmpty())
            {
                log(Level.INFO, "cts.calibration.stderr", winExec.getErr().toString());
            }
        }

        log(success ? Level.INFO : Level.WARNING, success ? "cts.calibration.success" : "cts.calibration.fail", null);
        return (0 == returnCode);
    }

    @Override
    public int getFtaLocation()
    {
        int location, trackingNumber;
        DeviceIdentification dongle = getAdapterId();
        // The adapter serial is a decimal integer string whose top 8 bits hold the slot; for
        // example, "50331649" is 0x03000001, which gives location 3. A non-numeric or out-of-range
        // serial throws NumberFormatException from Integer.valueOf.
        switch (getDutType())
        {
            case LOOP:
                if (null == dongle || null == dongle.getDeviceSerialNumber())
                {
                    location = 0;
                } else
                {
                    trackingNumber = Integer.valueOf(dongle.getDeviceSerialNumber());
                    // >>> shifts in zeros, so the result stays within 0..255 even when the top bit
                    // is set.
                    location = trackingNumber >>> 24;
                }
                break;
            case DONGLE:
                // Dongles always go in the first slot
                location = 1;
                break;
            case UNKNOWN:
                // Returns 0 at once when there is no adapter serial, matching what LOOP assigns.
                if (null == dongle || null == dongle.getDeviceSerialNumber())
                {
                    return 0;
                }
                // The slot is in the top byte of the adapter serial number
                trackingNumber = Integer.valueOf(dongle.getDeviceSerialNumber());
                location = trackingNumber >>> 24;
                break;
            default:
                location = 0;
        }
        return location;
    }

    public int getFtaTrackingNumber()
    {
        int trackingNumber;
        DeviceIdentification dongle = getAdapterId();
        // Uses the same serial as getFtaLocation. For "50331649" (0x03000001), LOOP and UNKNOWN
        // keep only the low 24 bits and return 1, while DONGLE returns the whole 50331649.
        switch (getDutType())
        {
            case LOOP:
                if (null == dongle || null == dongle.getDeviceSerialNumber())
                {
                    trackingNumber = 0;
                } else
                {
                    trackingNumber = Integer.valueOf(dongle.getDeviceSerialNumber());
                    // Only return the bottom 24 bits as the FTA/loop TN is a single 32
                    // bit integer with the slot location embedded in the MSB as well as
                    // the actual TN requested by the user
                    trackingNumber = trackingNumber & 0xFFFFFF;
                }
                break;
            case DONGLE:
                if (null == dongle || null == dongle.getDeviceSerialNumber())
                {
                    trackingNumber = 0;
                } else
                {
                    trackingNumber = Integer.valueOf(dongle.getDeviceSerialNumber());
                }
                break;
            case UNKNOWN:
                if (null == dongle || null == dongle.getDeviceSerialNumber())
                {
                    trackingNumber = 0;
                } else
                {
                    // Only return the bottom 24 bits. Other bits are reserved for adapter
                    // info.
                    trackingNumber = Integer.valueOf(dongle.getDeviceSerialNumber());
                    trackingNumber = trackingNumber & 0xFFFFFF;
                }
                break;
            default:
                trackingNumber = 0;
        }
        return trackingNumber;
    }

    /**
     * Builds each type from the properties. An invalid or missing one is logged and left out,
     * while one with no data is still queued and only makes the result false. Returns true only
     * when every type produced data.
     */
    private boolean addRecords(FrsRecordType[] types, Level level)
    {
        boolean isPassed = true;
        FrsConfigurableRecord r;
        for (int i = 0; i < types.length; i++)
        {
            try
            {
                r = FrsRecordFactory.create(types[i]);
                if (!r.fromProperty(context_.getProperties()))
                {
                    context_.log(level, "cts.trackingNumber.invalidRecord", new Object[]
                    {
                        types[i].toString()
                    });
                    isPassed = false;
                } else
                {
                    if (r.getDataInt().length == 0)
                    {
                        context_.log(level, "cts.trackingNumber.clearRecord", new Object[]
                        {
                            types[i].toString()
                        });
                        isPassed = false;
                    }
                    // Empty records are still queued; ConfigureState accepts an empty read-back
                    // for a record that was written empty.
                    getFrsQueue().push(r);
                }
            } catch (FrsPropertyNotFound ex)
            {
                context_.log(level, "cts.trackingNumber.missingRecord", new Object[]
                {
                    ex.getPropName()
                });
                isPassed = false;
            }
        }

        // Queued after the loop whatever the outcome, so SCD_ACTIVE is the last record this call
        // adds.
        FrsConfigurableRecord clearScd = FrsRecordFactory.create(FrsRecordType.SCD_ACTIVE);
        getFrsQueue().push(clearScd);

        return isPassed;
    }

    @Override
    public boolean addConfigurationRecords()
    {
        // Returns true whatever addRecords reports, so record problems show up only in the log at
        // FINE.
        addRecords(FrsRecordType.values(), Level.FINE);
        return true;
    }

    @Override
    public boolean addCalibrationRecord()
    {
        // Null covers a missing file name, an unusable file and a failed load alike.
        byte[] data = getCalData();
        if (null == data)
        {
            setStatus(new ManufacturingStatus(CauseCode.CALIBRATION_GENERIC, ActionCode.RETRY));
            return false;
        }
        // The same data is queued once per configured target. An empty target list queues nothing
        // but still returns true.
        for (FrsRecordType target : getScdTargets())
        {
            FrsBaseRecord cal = new FrsBaseRecord(target, data);
            getFrsQueue().push(cal);
        }
        return true;
    }

    @Override
    public boolean addSecuritySignatureRecord(byte[] record)
    {
        FrsBaseRecord cal = new FrsBaseRecord(FrsRecordType.SEC_SIG, record);
        getFrsQueue().push(cal);
        return true;
    }

    @Override
    public boolean addSerializationRecords(boolean addNetworkId, int networkId)
    {
        // The partner network ID record is queued with no data.
        if (addNetworkId)
        {
            // Network ID record
            FrsBaseRecord netIdRecord = new FrsBaseRecord(FrsRecordType.NETID_SELF, networkId & 0xFFFFFFFF);
            getFrsQueue().push(netIdRecord);

            // Partner network ID record
            FrsBaseRecord parnterNetIdRecord = new FrsBaseRecord(FrsRecordType.NETID_PARTNER);
            getFrsQueue().push(parnterNetIdRecord);
        }

        // Tracking number
        FrsBaseRecord tnRecord = new FrsBaseRecord(FrsRecordType.TRACKING_NUM, (int) (getTrackingNumber() & 0xFFFFFFFF));
        // Queued after any network ID records, so the queue order is self ID, partner ID, then
        // tracking number.
        getFrsQueue().push(tnRecord);

        return true;
    }

    public FrsQueue getFrsQueue()
    {
        return frsQueue_;
    }

    @Override
    public boolean parseConfigurationMemory(boolean isProgrammed, MemoryBlock memory)
    {
        // Nothing to parse for this device
        return true;
    }

    /**
     * Exactly one of the two LEDs ends up on: green for a passed device, red for a failed one.
     */
    @Override
    public void setLED()
    {
        // Set the FTA LED
        sendEvent(new SetLedEvent(SetLedEvent.LED_ID.FTA_Red,
                isPassed() ? SetLedEvent.LED_ENABLE.OFF : SetLedEvent.LED_ENABLE.ON));
        sendEvent(new SetLedEvent(SetLedEvent.LED_ID.FTA_Green,
                isPassed() ? SetLedEvent.LED_ENABLE.ON : SetLedEvent.LED_ENABLE.OFF));
    }

    @Override
    public void initLED()
    {
        // Turns both adapter LEDs off.
        sendEvent(new SetLedEvent(SetLedEvent.LED_ID.FTA_Red, SetLedEvent.LED_ENABLE.OFF));
        sendEvent(new SetLedEvent(SetLedEvent.LED_ID.FTA_Green, SetLedEvent.LED_ENABLE.OFF));
    }

    @Override
    public String toString()
    {
        DeviceIdentification dongle = getAdapterId();
        DeviceIdentification handheld = getHandheldId();
        String toString = "";
        String unknownDut = "Unknown device under test: " + getIndex();
        // LOOP devices list handheld and adapter details, either of which may be absent.
        // Integer.parseInt drops leading zeros from the handheld serial and throws on a
        // non-numeric one.
        switch (getDutType())
        {
            case LOOP:
                if (null != handheld)
                {
                    toString = "Handheld Tracking Number:\t" + Integer.parseInt(handheld.getDeviceSerialNumber())
                               + "\n" + "Handheld Firmware:\t\t"
                               + handheld.getSoftwarePartNumber() + " " + "version "
                               + handheld.getSoftwareVersion() + "\n\n";
                }
                if (null != dongle)
                {
                    toString = toString + "Test Adapter Tracking Number:\t" + getFtaTrackingNumber() + "\n"
                               + "Test Adapter Location:\t\t" + getFtaLocation() + "\n"
                               + "Test Adapter Firmware:\t\t" + dongle.getSoftwarePartNumber() + " "
                               + "version " + dongle.getSoftwareVersion();
                }
                if (handheld == null && dongle == null)
                {
                    toString = unknownDut;
                }
                break;
            case DONGLE:
                toString = dongle != null ? dongle.toString() : unknownDut;
                break;
            default:
                toString = getDutId() != null ? getDutId().toString() : unknownDut;
                break;
        }
        return toString;
    }

    private FrsRecordType[] getScdTargets()
    {
        // The property is a comma-separated list of record type names, each trimmed. Names that
        // are not FrsRecordType constants are dropped, so " SCD_ACTIVE , foo" gives [SCD_ACTIVE]
        // and an unset property gives an empty array.
        String[] targetsStr = context_.getProperties().getProperty("common.device.scdTargets", "").split(",");
        ArrayList<FrsRecordType> targets = new ArrayList<>();
        for (String str : targetsStr)
        {
            try
            {
                targets.add(FrsRecordType.valueOf(str.trim()));
            } catch (IllegalArgumentException iae)
            {
                // Some targets are invalid, it's okay
            }
        }
        FrsRecordType[] ret = new FrsRecordType[targets.size()];
        return targets.toArray(ret);
    }

    private byte[] getCalData()
    {
        String calibrationFile;
        String filename = getXmlFilename();
        if (null == filename)
        {
            return null;
        }
        File file = new File(filename);

        // Warns only for passed devices; either way it returns null.
        if (!file.isFile() || !file.exists() || !file.canRead() || file.length() == 0)
        {
            if (isPassed())
            {
                log(Level.WARNING, "cts.calibration.xmlFileNotFound", filename);
            }
            return null;
        }

        CalibrationResult result = null;
        try
        {
            // The XML holds the calibration file as a string, which is converted here into the
            // record bytes.
            result = CalibrationXml.loadCalibration(filename);
            if (result == null)
            {
                return null;
            }
            calibrationFile = result.getCalibrationFile();
            return CalibrationFileString.getBytes(calibrationFile);
        } catch (IOException | SAXException | ParserConfigurationException e)
        {
            log(Level.WARNING, "cts.calibration.xmlParserError", new Object[]
                {
                    filename, e.getMessage()
                });
            return null;
        }
    }

}
