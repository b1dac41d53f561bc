package com.syratec.events.avro.constants;

/**
 * <p>
 * Overall constants used by Five9 Avro events definitions
 * </p>
 */
public final class Five9EventConstants {
    /**
     * header JSON key
     */
    public static final String HEADER_KEY = "header";
    /**
     * domain_id JSON key
     */
    public static final String DOMAIN_ID_KEY = "domain_id";
    /**
     * event_id JSON key
     */
    public static final String EVENT_ID_KEY = "event_id";
    /**
     * event_timestamp JSON key
     */
    public static final String EVENT_TIMESTAMP_KEY = "event_timestamp";
    /**
     * event_name JSON key
     */
    public static final String EVENT_NAME_KEY = "event_name";
    /**
     * application_name JSON key
     */
    public static final String APPLICATION_NAME_KEY = "application_name";
    /**
     * event JSON key
     */
    public static final String EVENT_KEY = "event";

    /**
     * Private so the class is never instantiated. Each key serves both as an Avro field name
     * checked by validation and as a JSON key read by Five9Event.
     */
    private Five9EventConstants() {
        // Only constants
    }
}
