package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * AlgorithmConfigurationEvent is used to send configuration and status information related to the algorithm.
 * This event can either be used to target the core, or used to report from the core. The ConfigType
 * enumeration is used to understand the intent
 */
public class AlgorithmConfigurationEvent extends Event {

    public enum ConfigType {
        CONFIG,          // this is a configuration request
        STATUS_RESP      // this is a status report to the host
    }

    public enum AlgSource {
        EMBEDDED,
        HOST
    }

    private final ConfigType configType_;
    /**
     * Defaults to EMBEDDED with no DLL. Both values are replaced together by setAlgSource.
     */
    private AlgSource algSource_ = AlgSource.EMBEDDED;
    private String algDllSource_ = null;
    /**
     * A value of -1 means no feature set has been assigned yet.
     */
    private int featureSet_ = -1;

    public AlgorithmConfigurationEvent(ConfigType config) {
        super(EventType.ALG_CONFIG);
        this.configType_ = config;
    }

    /**
     * The source and the DLL are always set together, so a HOST source may be stored with a null
     * DLL.
     */
    public void setAlgSource(AlgSource source, String dll) {
        algSource_ = source;
        algDllSource_ = dll;
    }

    public void setFeatureSet(int featureSet) {
        this.featureSet_ = featureSet;
    }

    public ConfigType getConfigType() {
        return configType_;
    }

    public AlgSource getAlgSource() {
        return algSource_;
    }

    public String getAlgDllSource() {
        return algDllSource_;
    }

    public int getFeatureSet() {
        return featureSet_;
    }
}
