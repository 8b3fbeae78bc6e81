/*
 * Web event identifiers. Each ID starts equal to its constant's name, but setEventID changes it
 * process-wide because enum constants are shared.
 */
package com.neusoft.airmacau.enums;

public enum WebEventEnums {

    ICBC_WAP("ICBC_WAP");

    private String eventID;

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getEventID() {
        return eventID;
    }

    WebEventEnums(String eventID) {
        this.eventID = eventID;
    }
}
