package com.cydezo.cyclone.events;

import com.cydezo.cyclone.eventchannel.Event;

/**
 * ApplicationControlEvent is an event passed by the UI framework to the CycloneApplication
 * framework, the bridge and any other component that may need to initiate a break down of the application.
 */
public class ApplicationControlEvent extends Event {

    //the CLOSE and EXIT events are triggered when there is an UI control action requiring the break down of the Application
    //The SHOW and HIDE are triggered when developers create their own UI
    //and desire the use of a UI framework to provide a more general representation (such as a tray icon)
    public enum RequestType {
        CLOSE,
        EXIT,
        SHOW,
        HIDE
    }

    /**
     * Gives the reason for the request. FATAL marks a breakdown caused by an error, as opposed to
     * USER or NORMAL.
     */
    public enum RequestCause {
        USER,
        FATAL,
        NORMAL
    }

    /**
     * All fields are final, so an instance cannot change once it has been created and dispatched.
     */
    private final RequestType type_;
    private final Object source_;
    private final RequestCause cause_;

    public ApplicationControlEvent(RequestType type, RequestCause cause, Object source) {

        super(EventType.APPLICATION_CONTROL);
        this.type_ = type;
        this.cause_ = cause;
        this.source_ = source;
    }

    public RequestType getRequestType() {
        return type_;
    }

    public Object getSource() {
        return source_;
    }

    public RequestCause getCause() {
        return cause_;
    }

    public String toString(){
        // Throws NullPointerException if the event was constructed with a null source.
        return "ApplicationControlEvent: " + type_ + ", " + cause_ + ", " + source_.getClass().getName();
    }
}
