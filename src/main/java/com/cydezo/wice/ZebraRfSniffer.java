/*
 * Assembles signal readings from incoming debug messages into complete sweeps across the selected
 * band and plots them. Each message whose first byte is 0xdd writes a run of channel readings into
 * a shared buffer. When a message reaches the last channel, the sweep is shifted, passed through
 * two algorithm objects and added to two contour plot frames, subject to decimation. link builds
 * the plots and sends a rate command, and unlink disposes them and rebuilds the selected
 * algorithm. Property changes select the algorithm, rate, decimation factor and band, and relink
 * when the band changes while linked.
 */
package com.cydezo.wice;

import com.cydezo.cyclone.console.ControlPanelComboBox;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.hid.genericIn.DebugMessageInEvent;
import com.cydezo.fsp.hid.genericOut.DebugMessageOutEvent;
import com.cydezo.util.plot.ContourColorMap;
import com.cydezo.util.plot.ContourPlotFrame;
import com.cydezo.util.plot.ContourPlotPanel;
import com.cydezo.wice.snifferAlgorithms.DebugAlgorithm;
import com.cydezo.wice.snifferAlgorithms.DebugAlgorithm2;
import com.cydezo.wice.snifferAlgorithms.NormalAlgorithm;
import com.cydezo.wice.snifferAlgorithms.TrivialAlgorithm;
import com.cydezo.wice.snifferAlgorithms.ZebraRfAlgorithm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZebraRfSniffer implements PushProcessor, PropertyChangeListener {
    /**
     * Index 0 (82 channels) is the default band; index 1 (25) is chosen only when the "freq"
     * property is "900MHz".
     */
    private static final int FREQ_NUMS[] = {82, 25};    // num channels in each band
    /**
     * Subtracted from every reading once a sweep is complete, so -60 becomes 0 and 60 becomes 120;
     * also passed as the noise floor to the algorithm constructors.
     */
    private static final int PLOT_ABSOLUTE_MIN_VALUE = -60;
    private static final int PLOT_ABSOLUTE_MAX_VALUE = 60;
    private static final int PLOT_COLORS  = 122;
    private static final Event.EventType[] EVENTS_DESIRED = { Event.EventType.DEBUG_MESSAGE_RECEIVE };
    private static final Event.EventType[] EVENTS_SUPPLIED = { Event.EventType.DEBUG_MESSAGE_TRANSMIT};
    private static Logger log_ = Logger.getLogger(ZebraRfSniffer.class.getName());

    private ContourPlotFrame                frame_      = null ;
    private ContourPlotPanel                panel_      = null ;
    private ContourPlotFrame                frameRaw_      = null ;
    private ContourPlotPanel                panelRaw_      = null ;
    /**
     * Algorithm for the raw plot; neither propertyChange nor unlink replaces it.
     */
    private ZebraRfAlgorithm            frameRawAlg_    = new TrivialAlgorithm();
    private int numChannels_ = FREQ_NUMS[0];
    /**
     * Set by link so that the first sweep completed after linking, which may still hold readings
     * from before the link, is dropped rather than plotted.
     */
    private boolean discardNext_ = false;
    /**
     * Only every decimateFactor_-th completed sweep reaches the frames: with a factor of 3, the
     * counter runs 1 and 2 (skipped), then 3 (plotted and reset to 0).
     */
    private int decimateFactor_ = 1;
    private int decimateCounter_ = 0;
    private Frequency frequency_ = Frequency.NORMAL;
    
    /**
     * Rate choices; each pairs the value sent in byte 1 of the rate command with a period-like
     * value used for scaling.
     */
    private enum Frequency {
        NORMAL(8, 0.008D), FAST(0, 0.001D);
        
        private final int commandValue_;
        private final double frequency_;
        private double frequencyScaleFactor_ = -1;
        
        private Frequency(int commandValue, double frequency) {
            commandValue_ = commandValue;
            frequency_ = frequency;
        }
        
        public int getCommandValue() {
            return commandValue_;
        }
        
        public double getFrequency() {
            return frequency_;
        }
        
        /**
         * Computed lazily, with -1 meaning not yet computed: NORMAL gives 0.008/0.008 = 1, and
         * FAST gives 0.008/0.001 = 8.
         */
        public double getFrequencyScaleFactor() {
            if(frequencyScaleFactor_ < 0) {
                frequencyScaleFactor_ = NORMAL.getFrequency() / frequency_;
            }
            return frequencyScaleFactor_;
        }
    }
    
    private PushConsumer                eventChannel_   = null ;
    private ZebraRfAlgorithm            algorithm_      = new NormalAlgorithm(PLOT_ABSOLUTE_MIN_VALUE);
    private int[]                   packetData_ = new int[FREQ_NUMS[0]];
    
	public Event.EventType[] getEventsDesired() {
        return EVENTS_DESIRED;
    }

	public Event.EventType[] getEventsSupplied() {
        return EVENTS_SUPPLIED;
    }

	/**
	 * Only DEBUG_MESSAGE_RECEIVE is handled, and other event types are ignored; synchronized so
	 * that message handling runs one message at a time.
	 */
	public synchronized void push(Event event) {
        switch(event.getType()) {
            case DEBUG_MESSAGE_RECEIVE :
                handleDebugMessageEvent((DebugMessageInEvent)event) ;
                break ;
        }
    }

	private void handleDebugMessageEvent(DebugMessageInEvent event)   {
        int msg [] = event.getMessage() ;
        // The copy starts as packetData_'s current contents, and only the channels carried by this
        // message are overwritten in it.
        int packetDataRaw [] = packetData_.clone();
        // Only the low byte of msg[0] is compared, and any other command is ignored.
        if( (msg[0]&0xff) != 0xdd ) {
            return;
        }
        // Msg layout.
        // 0: cmd
        // 1: nChannels
        // 2: channel offset
        // 3 : channel readings
        int nChannels = msg[1];
        int channelOffset = msg[2];
        for( int i=0; i<nChannels; i++) {
            // The byte cast sign-extends, so 0xF6 is stored as -10.
            packetData_[channelOffset+i] = (byte)msg[3+i];  // autosign
            packetDataRaw[channelOffset+i] = (byte)msg[3+i];  // autosign
        }
        // A sweep is complete when this run reaches or passes the last channel: with 82 channels,
        // offset 72 plus 10 readings gives 82. Nothing is plotted before link creates panel_.
        if( (channelOffset+nChannels) >= numChannels_
                && panel_!=null)  {
            if( discardNext_ ) {
                discardNext_ = false;
                return;
            }
            for( int i=0; i<packetData_.length; i++) {
                // Shifted in place: -10 becomes 50.
                packetData_[i] -= PLOT_ABSOLUTE_MIN_VALUE;
                packetDataRaw[i] -= PLOT_ABSOLUTE_MIN_VALUE;
            }
            // The low byte of msg[11] accompanies each sweep to both algorithms.
            algorithm_.next(packetData_, msg[11]&0xff);
            frameRawAlg_.next(packetDataRaw, msg[11]&0xff);
            decimateCounter_++;
            if( decimateCounter_ >= decimateFactor_) {
                frame_.addData(packetData_);
                frameRaw_.addData(packetDataRaw);
                decimateCounter_ = 0;
            }
        }
    }

    private void closePlot()
    {
        // Routed through sendEvent, so it is dropped once the channel has been cleared.
        sendEvent( new PropertyChangeRoutable(this, "__enable__", null, "false")) ;
    }

    /**
     * Sets the channel before updateFrequency, which returns early without one, so the current
     * rate is resent on every link. Both plots are sized from numChannels_, so the band must be
     * chosen before linking.
     */
    public void link(PushConsumer consumer) {
        eventChannel_ = consumer;
        discardNext_ = true;
        decimateCounter_ = 0;
        ContourColorMap myMap = new ContourColorMap(PLOT_COLORS);
        myMap.generateJet();
        panel_ = new ContourPlotPanel(numChannels_, myMap, 8, 500);
        frame_ = panel_.createFrame() ;
        panelRaw_ = new ContourPlotPanel(numChannels_, myMap, 8, 500);
        frameRaw_ = panelRaw_.createFrame();
        updateFrequency();
        // Only the main frame's close button triggers closePlot; the raw frame has no listener.
        frame_.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closePlot();
            }
        });
    }
    
    /**
     * Sends a six-int command: byte 0 is 0xdd, byte 1 is the rate's command value (8 for NORMAL, 0
     * for FAST), and the rest are zero.
     */
    private void updateFrequency() {
        if(eventChannel_ == null) {
            return;
        }
        int rateMessage[] = new int[6];
        rateMessage[0] = 0xdd;
        rateMessage[1] = frequency_.getCommandValue();
        DebugMessageOutEvent event = new DebugMessageOutEvent(rateMessage);
        sendEvent(event);
    }

    // Unlink prior to closing...
    public void unlink()    {
        // Cleared first, so that nothing can be sent while the frames are torn down.
        eventChannel_ = null ;
        if( frameRaw_!=null ) {
            frameRaw_.setVisible(false);
            frameRaw_.dispose();
            frameRaw_ = null;
            panelRaw_ = null;
        }
        if (frame_ != null) {
            frame_.setVisible(false) ;
            frame_.dispose() ;
            frame_ = null ;
            panel_ = null ;
        }
        // Replaces the algorithm with a fresh instance of the same class, built through its int
        // constructor with the current noise floor, so the next link starts with new algorithm
        // state. On any listed failure a warning is logged and the old instance is kept.
        if (algorithm_ != null) {
            try {
                Constructor<?> constructor = algorithm_.getClass().getDeclaredConstructor( new Class[]{int.class});
                algorithm_ = (ZebraRfAlgorithm) constructor.newInstance(algorithm_.getNoiseFloor());
            }
            catch(NoSuchMethodException ex) {
                log_.warning(ex.getMessage());
            }
            catch(InvocationTargetException ex) {
                log_.warning(ex.getMessage());
            }
            catch(InstantiationException ex) {
                log_.warning(ex.getMessage());
            }
            catch(IllegalAccessException ex) {
                log_.warning(ex.getMessage());
            }
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("algorithm")) {
            // Names other than the four listed leave the current algorithm unchanged.
            String alg = ControlPanelComboBox.parsePropertyValue((String)evt.getNewValue());
            if( alg.equals("raw")) {
                algorithm_ = new TrivialAlgorithm(PLOT_ABSOLUTE_MIN_VALUE);
            }
            else if( alg.equals("normal")) {
                algorithm_ = new NormalAlgorithm(PLOT_ABSOLUTE_MIN_VALUE);
            }
            else if( alg.equals("debug")) {
                algorithm_ = new DebugAlgorithm(PLOT_ABSOLUTE_MIN_VALUE);
            }
            else if( alg.equals("debug2")) {
                algorithm_ = new DebugAlgorithm2(PLOT_ABSOLUTE_MIN_VALUE);
            }
        }
        else if (evt.getPropertyName().equals("frequency")) {
            String freqSpec = (String)evt.getNewValue();
            // A value such as "FAST|x" is reduced to the text before the first '|'. valueOf is
            // case-sensitive, and an unknown name keeps the previous rate, although the command is
            // still resent below.
            String freqSpecArray[] = freqSpec.split("\\|");
            if (freqSpecArray.length > 1) {
                freqSpec = freqSpecArray[0];
            }
            try {
                frequency_ = Frequency.valueOf(freqSpec);
            }
            catch(NullPointerException nullEx) {
                log_.warning("Null value for " + evt.getPropertyName() + " = " + evt.getNewValue());
            }
            catch(IllegalArgumentException illegalEx) {
                log_.log(Level.WARNING, "Invalid enum string for Frequency = " + freqSpec, illegalEx);
            }
            updateFrequency();
        }
        else if (evt.getPropertyName().equals("decimate")) {
            try {
                // A non-numeric value keeps the old factor. A factor of zero or less makes the
                // counter test always pass, so every sweep is plotted.
                decimateFactor_ = Integer.parseInt((String)evt.getNewValue());
            }
            catch( NumberFormatException ex) {
                log_.warning("Invalid value for " + evt.getPropertyName() + " = " + evt.getNewValue());
            }
        }
        else if (evt.getPropertyName().equals("freq")) {
            String freqs = ControlPanelComboBox.parsePropertyValue((String)evt.getNewValue());
            // The consumer is kept so that the plots can be rebuilt at the new channel count.
            // packetData_ is resized so that channel indices fit the new band.
            PushConsumer push = null;
            if( eventChannel_!=null) {
                push = eventChannel_;
                unlink();
            }
            if( freqs.equals("900MHz") )
                numChannels_ = FREQ_NUMS[1];
            else
                numChannels_ = FREQ_NUMS[0];
            packetData_ = new int[numChannels_];
            if( push!=null) {
                link(push);
            }
        }
    }

    /**
     * Returns true only when the event was actually pushed to a linked channel.
     */
    private boolean sendEvent(Event ev) {
        if( eventChannel_!=null && ev!= null) {
            eventChannel_.push(ev);
            return true;
        }
        return false;
    }
}
