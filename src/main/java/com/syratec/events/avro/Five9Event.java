package com.syratec.events.avro;

import static com.syratec.events.avro.constants.Five9EventConstants.DOMAIN_ID_KEY;
import static com.syratec.events.avro.constants.Five9EventConstants.EVENT_ID_KEY;
import static com.syratec.events.avro.constants.Five9EventConstants.EVENT_KEY;
import static com.syratec.events.avro.constants.Five9EventConstants.EVENT_NAME_KEY;
import static com.syratec.events.avro.constants.Five9EventConstants.EVENT_TIMESTAMP_KEY;
import static com.syratec.events.avro.constants.Five9EventConstants.HEADER_KEY;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.dataservices.avro.AvroJsonConverter;
import com.syratec.dataservices.avro.Five9GenericAvroJsonConverter;
import com.syratec.events.avro.constants.Five9EventConstants;
import com.syratec.events.avro.validation.Five9EventValidation;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.apache.avro.generic.GenericRecord;

/**
 * <p>
 * POJO representing a Five9 avro event, containing metadata such as event id, name and
 * timestamp and data in the form of Avro schema and json
 * </p>
 *
 */
@Slf4j
@EqualsAndHashCode
@ToString
public class Five9Event {
    /**
     * Shared by all instances and only used to parse the converter's JSON output.
     */
    protected final static ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * The record and its JSON form are kept side by side: header values are read from the JSON,
     * while group and event names come from the record schemas.
     */
    private final GenericRecord five9EventRecord;
    private final JsonNode five9EventNode;

    /**
     * <p>
     * Creates an instance out of a GenericRecord and its JsonNode representation.
     * </p>
     * @param five9EventRecord the avro record of the event
     * @param five9EventNode the json representation of the event
     */
    protected Five9Event(final GenericRecord five9EventRecord, final JsonNode five9EventNode) {
        this.five9EventRecord = five9EventRecord;
        this.five9EventNode = five9EventNode;
    }

    /**
     * <p>
     * Creates a Five9Event instance out of an GenericRecord
     * </p>
     * @param five9EventRecord the avro record of the event
     * @return the validated event
     */
    public static Five9Event createInstance(final GenericRecord five9EventRecord) throws IOException, InvalidFive9EventException {
        Objects.requireNonNull(five9EventRecord, "Cannot create Five9Event instance out of empty record");
        // The schema is checked before conversion, so a record without header or event fields
        // fails here with the checked exception rather than later in a getter.
        Five9EventValidation.verifyFive9Event(five9EventRecord.getSchema());
        // The converter is built from the record's own schema, so the JSON keys match the Avro
        // field names the getters look up.
        final Five9GenericAvroJsonConverter converter = new Five9GenericAvroJsonConverter(five9EventRecord.getSchema(), false, AvroJsonConverter.NamespaceInclusion.SHORT);
        final String json = converter.convert(five9EventRecord);
        final JsonNode jsonNode = OBJECT_MAPPER.readTree(json);
        return new Five9Event(five9EventRecord, jsonNode);
    }

    private JsonNode getHeaderNode(){
        return five9EventNode.get(HEADER_KEY);
    }

    /**
     * @return Domain id as extracted from event header
     */
    public String getDomainId(){
        // If the key is absent, get returns null and the next line throws NullPointerException. A
        // present value that is not text, such as a number, is wrapped in an unchecked exception
        // so getters need no throws clause.
        final JsonNode domainIdNode = getHeaderNode().get(DOMAIN_ID_KEY);
        if (!domainIdNode.isTextual()) {
            throw new UncheckedInvalidFive9EventException(new InvalidFive9EventException("Invalid event - domainId is not a valid String"));
        }
        return domainIdNode.asText();
    }
    /**
     * @return event id as extracted from header
     */
    public String getEventId() {
        final JsonNode eventIdNode = getHeaderNode().get(EVENT_ID_KEY);
        if (!eventIdNode.isTextual()) {
            throw new UncheckedInvalidFive9EventException(new InvalidFive9EventException("Invalid event - eventId is not a valid String"));
        }
        return eventIdNode.asText();
    }

    /**
     * @return event name as extracted from header
     */
    public String getEventNameFromHeader() {
        final JsonNode eventNameNode = getHeaderNode().get(EVENT_NAME_KEY);
        if (!eventNameNode.isTextual()) {
            throw new UncheckedInvalidFive9EventException(new InvalidFive9EventException("Invalid event - eventName is not a valid String"));
        }
        return eventNameNode.asText();
    }
    /**
     * @return event timestamp, as extracted from header, as long
     */
    public Long getEventTimestampAsEpochMilli() {
        final JsonNode eventTimestamp = getHeaderNode().get(EVENT_TIMESTAMP_KEY);
        // canConvertToLong accepts any number within long range, so a float such as 1.5 passes and
        // asLong truncates it to 1. Text values are rejected.
        if (!eventTimestamp.canConvertToLong()) {
            throw new UncheckedInvalidFive9EventException(new InvalidFive9EventException("Invalid event - event timestamp is not a valid long value"));
        }
        return eventTimestamp.asLong();
    }
    /**
     * @return event timestamp, as extracted from header, as Datetime ISO string
     */
    public String getEventTimestampAsString() {
        // Formatted in UTC with no offset. For example, 0 gives 1970-01-01T00:00:00 and 1500 gives
        // 1970-01-01T00:00:01.5.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(getEventTimestampAsEpochMilli()), ZoneOffset.UTC)
                .format(DateTimeFormatter.ISO_DATE_TIME);
    }

    /**
     * @return event node
     */
    public JsonNode getEventNode(){
        // Returns null when the JSON has no event key.
        return five9EventNode.get(EVENT_KEY);
    }

    public JsonNode getFive9EventNode() {
        return five9EventNode;
    }

    /**
     * @return event group
     */
    public String getEventGroup(){
        // The group is the name of the top-level record schema, not a header value.
        return five9EventRecord.getSchema().getName();
    }

    /**
     * @return original avro GenericRecord
     */
    public GenericRecord getFive9EventRecord(){
        return five9EventRecord;
    }

    /**
     * @return original avro GenericRecord corresponding to header
     */
    public GenericRecord getHeaderRecord(){
        // The cast relies on validation having required a RECORD header schema.
        return (GenericRecord)five9EventRecord.get(HEADER_KEY);
    }

    /**
     * @return name of the event, without the group
     */
    public String getGroupEventName(){
        // Validation also allows a UNION event schema, so this cast throws ClassCastException for
        // a non-record value and the next line throws NullPointerException for null.
        final GenericRecord event = (GenericRecord)five9EventRecord.get(Five9EventConstants.EVENT_KEY);
        return event.getSchema().getName();
    }

    public GenericRecord getHeader() {
        return getHeaderRecord();
    }

    public GenericRecord getEvent() {
        return (GenericRecord) (getFive9EventRecord().get(EVENT_KEY));
    }
}
