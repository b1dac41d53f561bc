/*
 * Builds Five9Event instances from records decoded out of the sample schema and JSON files and
 * checks construction, header getters, event getters and SourceFive9Event equality. Each test
 * decodes its own record through the record helper, so no state passes between tests. Bad input is
 * tried at construction, where a record of the wrong shape or null is refused, and at getter time,
 * where wrongly typed header values get through construction and the getters throw.
 */
package com.syratec.events.avro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DecoderFactory;
import org.junit.jupiter.api.Test;

class Five9EventTest {
    /**
     * The paths are relative, so the tests must run with the project root as working directory.
     */
    private static final String SCHEMA = read("example/call-event.avsc");
    private static final String RECORD = read("example/call-event.json");

    /**
     * The sample event that the README's example runs on.
     */
    private static String read(final String path) {
        // Static field initializers cannot throw checked exceptions, hence the unchecked wrapper;
        // a missing file fails class initialization and with it every test.
        try {
            return Files.readString(Path.of(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static GenericRecord record(final String schema, final String json) throws IOException {
        final Schema parsed = new Schema.Parser().parse(schema);
        return new GenericDatumReader<GenericRecord>(parsed).read(null, DecoderFactory.get().jsonDecoder(parsed, json));
    }

    @Test
    void createInstanceConvertsRecordWithShortUnionNames() throws Exception {
        final Five9Event event = Five9Event.createInstance(record(SCHEMA, RECORD));
        // The node keys the union branch by its short name CallEnded, whereas the JSON input keys
        // it with the full name, as the wrong-type test's input shows.
        assertEquals("{\"CallEnded\":{\"call_id\":\"call-9\",\"duration_seconds\":95}}", event.getEventNode().toString());
        assertEquals("dialer", event.getFive9EventNode().get("header").get("application_name").asText());

        assertThrows(InvalidFive9EventException.class, () -> Five9Event.createInstance(
                record("{\"type\": \"record\", \"name\": \"Other\", \"fields\": [{\"name\": \"id\", \"type\": \"int\"}]}", "{\"id\": 1}")));
        // A null record is refused with a NullPointerException carrying this message rather than
        // with InvalidFive9EventException.
        assertEquals("Cannot create Five9Event instance out of empty record",
                assertThrows(NullPointerException.class, () -> Five9Event.createInstance(null)).getMessage());
    }

    @Test
    void headerGettersReadHeaderValues() throws Exception {
        final Five9Event event = Five9Event.createInstance(record(SCHEMA, RECORD));
        assertEquals("domain-42", event.getDomainId());
        assertEquals("3f1c2a7e-0001", event.getEventId());
        assertEquals("call_ended", event.getEventNameFromHeader());
        assertEquals(1700000000123L, event.getEventTimestampAsEpochMilli());
        // 1700000000123 ms since the epoch, read as UTC, gives this local date-time, with the
        // trailing 123 ms kept as the fraction.
        assertEquals("2023-11-14T22:13:20.123", event.getEventTimestampAsString());
    }

    @Test
    void headerGettersRejectValuesOfWrongJsonType() throws Exception {
        // The replacements run in this order so every string field becomes int before the long
        // timestamp becomes string; reversed, the new string would be turned into int as well. The
        // record still passes createInstance, so header value types are checked only when the
        // getters run.
        final Five9Event event = Five9Event.createInstance(record(
                SCHEMA.replace("\"string\"", "\"int\"").replace("\"long\"", "\"string\""),
                """
                {"header": {"event_id": 1, "event_timestamp": "now", "event_name": 2, "application_name": 3, "domain_id": 4},
                 "event": {"org.acme.calls.CallEnded": {"call_id": 5, "duration_seconds": 6}}}"""));
        assertThrows(UncheckedInvalidFive9EventException.class, event::getDomainId);
        assertThrows(UncheckedInvalidFive9EventException.class, event::getEventId);
        assertThrows(UncheckedInvalidFive9EventException.class, event::getEventNameFromHeader);
        assertThrows(UncheckedInvalidFive9EventException.class, event::getEventTimestampAsString);
    }

    @Test
    void eventGettersReadRecordsAndSchemaNames() throws Exception {
        final GenericRecord record = record(SCHEMA, RECORD);
        final Five9Event event = Five9Event.createInstance(record);
        assertEquals("CallEvents", event.getEventGroup());
        assertEquals("CallEnded", event.getGroupEventName());
        assertEquals(95, event.getEvent().get("duration_seconds"));
        // getEvent returns the record's own event value, and its fields are read by name, such as
        // duration_seconds being 95.
        assertEquals(record.get("event"), event.getEvent());
        assertEquals("3f1c2a7e-0001", event.getHeaderRecord().get("event_id").toString());
        assertEquals(event.getHeaderRecord(), event.getHeader());
        assertEquals(record, event.getFive9EventRecord());
    }

    @Test
    void sourceEventsAreEqualByByteContent() throws Exception {
        final Five9Event event = Five9Event.createInstance(record(SCHEMA, RECORD));
        final SourceFive9Event source = new SourceFive9Event(new byte[] {1, 2}, event);
        // The events are built separately, and byte arrays with equal content but different
        // identity compare equal, while a one-byte difference does not.
        assertEquals(source, new SourceFive9Event(new byte[] {1, 2}, Five9Event.createInstance(record(SCHEMA, RECORD))));
        assertEquals(source.hashCode(), new SourceFive9Event(new byte[] {1, 2}, event).hashCode());
        assertNotEquals(source, new SourceFive9Event(new byte[] {1, 3}, event));
    }
}
