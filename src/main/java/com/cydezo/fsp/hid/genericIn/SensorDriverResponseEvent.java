/*
 * Turns a sensor driver response into an event that exposes and prints its response kind. The
 * constructor stores the response code as a RESPONSE ordinal. toString re-reads the stored HID
 * message, and for a CONFIG response adds one line per sensor with its id and its type decoded
 * through SENSOR_TYPE. Other response kinds print only their description.
 */
package com.cydezo.fsp.hid.genericIn;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.DecoderFactory;
import com.cydezo.jfreespace.inreport.FreespaceMsgInSensorDriverResponse;
import com.cydezo.jfreespace.inreport.HidInMsg;

public class SensorDriverResponseEvent extends FspHidEvent {

    private final RESPONSE response_;
    
    /**
     * Ordinal order is the wire numbering because the response code is used directly as an index:
     * 0 is NO_OP, 1 is CONFIG.
     */
    public enum RESPONSE {
        NO_OP("No Operation"),
        CONFIG("Configuration"),
        STATE("State"),
        SET_STATE_ACK("Set State Acknowledge"),
        GLITCH_ACK("Glitch Indication Acknowledge"),
        WM_IND("Wake-on-motion Indication");
        
        private String description_;
        
        RESPONSE(String description) 
        {
            description_ = description;
        }
        
        @Override
        public String toString()
        {
            return description_;
        }
    }
    
    /**
     * The same ordinal rule decodes each sensor's type field, so 3 means MAG and 6 means WM.
     */
    public enum SENSOR_TYPE {
        UNSPECIFIED("Unspecified"),
        LIN_ACC("Linear Accelerometer"),
        ANG_VEL("Angular Velocity Sensor"),
        MAG("Magnetometer"),
        CAM("Camera"),
        TEMP("Temperature"),
        WM("Wake-on-motion Sensor");
        
        private String description_;
        
        SENSOR_TYPE(String description) 
        {
            description_ = description;
        }
        
        @Override
        public String toString()
        {
            return description_;
        }
    }
    
    public SensorDriverResponseEvent(HidInMsg msg) 
    {
        super(Event.EventType.SENSOR_DRIVER_RESPONSE);
        FreespaceMsgInSensorDriverResponse msgIn = (FreespaceMsgInSensorDriverResponse) msg;

        // The message is stored with setHidInMsg; toString later reads it back through
        // getHidInMsg.
        setHidInMsg(msgIn);
        response_ = RESPONSE.values()[msgIn.getResponse()];
    }

    @Override
    public String toString() 
    {
        String result = "";
        int idx;
        // The cast needs the message stored for the FSP2xx version to be a sensor driver response.
        // The response kind is decoded again from it rather than taken from response_.
        FreespaceMsgInSensorDriverResponse msg = (FreespaceMsgInSensorDriverResponse)getHidInMsg(DecoderFactory.HID_MESSAGE_VERSION.FSP2xx);
        
        result = RESPONSE.values()[msg.getResponse()].toString() + "\n";
        
        switch (RESPONSE.values()[msg.getResponse()])
        {
            case CONFIG:
                result += "Number of sensors:" + msg.getNumSensors() + "\n";
                // Six sensor slots exist: indexes 0 to 4 read their own getters, and any index of
                // 5 or more reads slot 5.
                for (idx = 0; idx < msg.getNumSensors(); idx++) {
                    switch (idx) {
                        case 0:
                            result += "ID: " + msg.getSensorId0() + ", Type: " +
                                      SENSOR_TYPE.values()[msg.getTypeState0()].toString()
                                      + "\n";
                            break;
                        case 1:
                            result += "ID: " + msg.getSensorId1() + ", Type: " +
                            SENSOR_TYPE.values()[msg.getTypeState1()].toString()
                            + "\n";
                            break;
                        case 2:
                            result += "ID: " + msg.getSensorId2() + ", Type: " +
                            SENSOR_TYPE.values()[msg.getTypeState2()].toString()
                            + "\n";
                            break;
                        case 3:
                            result += "ID: " + msg.getSensorId3() + ", Type: " +
                            SENSOR_TYPE.values()[msg.getTypeState3()].toString()
                            + "\n";
                            break;
                        case 4:
                            result += "ID: " + msg.getSensorId4() + ", Type: " +
                            SENSOR_TYPE.values()[msg.getTypeState4()].toString()
                            + "\n";
                            break;
                        default:
                            result += "ID: " + msg.getSensorId5() + ", Type: " +
                            SENSOR_TYPE.values()[msg.getTypeState5()].toString()
                            + "\n";
                            break;
                    }
                }
                break;
            // Responses other than CONFIG add nothing after their description line.
            default:
                break;
        }
        
        return result;
    }

    public RESPONSE getResponse()
    {
        // Set once at construction; toString does not read it.
        return response_;
    }
}
