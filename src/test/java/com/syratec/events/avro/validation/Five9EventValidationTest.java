/*
 * Feeds verifyFive9Event record schemas assembled from field snippets and checks which are
 * accepted and the exact message of each rejection. The header field must be a plain record
 * holding the header keys, while the event field may be a record or a union containing one.
 */
package com.syratec.events.avro.validation;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.events.avro.InvalidFive9EventException;

import org.apache.avro.Schema;
import org.junit.jupiter.api.Test;

class Five9EventValidationTest {
    private static final String HEADER = """
            {"name": "header", "type": {"type": "record", "name": "Header", "fields": [
              {"name": "event_id", "type": "string"}, {"name": "event_timestamp", "type": "long"},
              {"name": "event_name", "type": "string"}, {"name": "application_name", "type": "string"},
              {"name": "domain_id", "type": "string"}]}}""";
    private static final String EVENT_RECORD = "{\"type\": \"record\", \"name\": \"CallEnded\", \"fields\": []}";
    private static final String EVENT = "{\"name\": \"event\", \"type\": " + EVENT_RECORD + "}";

    /**
     * Wraps the given field JSON in a record named CallEvents, so each test supplies only its
     * comma-separated fields.
     */
    private static Schema schema(final String fields) {
        return new Schema.Parser().parse("{\"type\": \"record\", \"name\": \"CallEvents\", \"fields\": [" + fields + "]}");
    }

    /**
     * Compares the full message, so any change in the wording of a rejection fails these tests.
     */
    private static void assertInvalid(final String message, final String fields) {
        assertEquals(message, assertThrows(InvalidFive9EventException.class,
                () -> Five9EventValidation.verifyFive9Event(schema(fields))).getMessage());
    }

    @Test
    void acceptsRecordOrUnionEvent() {
        assertDoesNotThrow(() -> Five9EventValidation.verifyFive9Event(schema(HEADER + ", " + EVENT)));
        assertDoesNotThrow(() -> Five9EventValidation.verifyFive9Event(
                schema(HEADER + ", {\"name\": \"event\", \"type\": [\"null\", " + EVENT_RECORD + "]}")));
    }

    @Test
    void rejectsMissingOrMistypedHeader() {
        assertInvalid("Field 'header' is missing", EVENT);
        assertInvalid("Field 'header' has invalid type", "{\"name\": \"header\", \"type\": \"string\"}, " + EVENT);
        // The first replacement opens a union before the Header record and the second adds its
        // closing bracket, giving ["null", Header]; a nullable header is rejected although a
        // nullable event is accepted.
        assertInvalid("Field 'header' has invalid type",
                HEADER.replace("\"type\": {", "\"type\": [\"null\", {").replace("}]}}", "}]}]}") + ", " + EVENT);
    }

    @Test
    void reportsFirstMissingHeaderKey() {
        // Four header keys are absent but only event_timestamp is named, so checking stops at the
        // first missing key.
        assertInvalid("Field 'header.event_timestamp' is missing", """
                {"name": "header", "type": {"type": "record", "name": "Header", "fields": [
                  {"name": "event_id", "type": "string"}]}}, """ + EVENT);
    }

    @Test
    void rejectsMissingOrMistypedEvent() {
        // With only the header present, the event check is the one that fails.
        assertInvalid("Field 'event' is missing", HEADER);
        assertInvalid("Field 'event' has invalid type", HEADER + ", {\"name\": \"event\", \"type\": \"string\"}");
    }
}
