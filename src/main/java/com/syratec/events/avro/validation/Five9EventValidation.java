/*
 * Checks an Avro schema against the minimal Five9 event layout. The schema needs a record-typed
 * header with event id, timestamp, name, application name and domain id fields, plus an event
 * field typed as a record or a union. The single public check stops at the first failure and
 * throws a checked InvalidFive9EventException. Its message names the dotted field path built by
 * the two private helpers. Only field presence and top-level types are checked; the types of the
 * individual header fields are not inspected.
 */
package com.syratec.events.avro.validation;

import com.syratec.events.avro.InvalidFive9EventException;
import com.syratec.events.avro.constants.Five9EventConstants;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.avro.Schema;

/**
 * <p>
 * Provides methods for validating a GenericRecord for being a Five9Event based on its schema
 * </p>
 */
@Slf4j
public final class Five9EventValidation {

    /**
     * The private constructor keeps this static-only utility from being instantiated.
     */
    private Five9EventValidation() {
    }

    /**
     * Verifies that a schema is compatible with the minimal definition of a Five9Event,
     * throwing an {@link InvalidFive9EventException} if it doesn't hold
     *
     * @param five9EventSchema Schema for AVRO Five9 event inspection
     * @throws InvalidFive9EventException in case of invalid event
     */
    public static void verifyFive9Event(final Schema five9EventSchema)
            throws InvalidFive9EventException {
        // A null schema fails with NullPointerException rather than InvalidFive9EventException.
        Objects.requireNonNull(five9EventSchema, "Cannot validate null Schema");

        // Header validation
        if (five9EventSchema.getField(Five9EventConstants.HEADER_KEY) == null ||
                five9EventSchema.getField(Five9EventConstants.HEADER_KEY).schema() == null) {
            throw missingFieldException(Five9EventConstants.HEADER_KEY);
        }
        final Schema cloudEventHeader = five9EventSchema.getField(Five9EventConstants.HEADER_KEY).schema();
        // A header declared as a union, even a nullable record, fails here because only the plain
        // RECORD type is accepted.
        if (!Schema.Type.RECORD.equals(cloudEventHeader.getType())) {
            throw wrongTypeException(Five9EventConstants.HEADER_KEY);
        }
        if (cloudEventHeader.getField(Five9EventConstants.EVENT_ID_KEY) == null) {
            throw missingFieldException(Five9EventConstants.HEADER_KEY, Five9EventConstants.EVENT_ID_KEY);
        }
        if (cloudEventHeader.getField(Five9EventConstants.EVENT_TIMESTAMP_KEY) == null) {
            throw missingFieldException(Five9EventConstants.HEADER_KEY, Five9EventConstants.EVENT_TIMESTAMP_KEY);
        }
        if (cloudEventHeader.getField(Five9EventConstants.EVENT_NAME_KEY) == null) {
            throw missingFieldException(Five9EventConstants.HEADER_KEY, Five9EventConstants.EVENT_NAME_KEY);
        }
        if (cloudEventHeader.getField(Five9EventConstants.APPLICATION_NAME_KEY) == null) {
          throw missingFieldException(Five9EventConstants.HEADER_KEY, Five9EventConstants.APPLICATION_NAME_KEY);
        }
        if (cloudEventHeader.getField(Five9EventConstants.DOMAIN_ID_KEY) == null) {
            throw missingFieldException(Five9EventConstants.HEADER_KEY, Five9EventConstants.DOMAIN_ID_KEY);
        }


        // Event validation
        final Schema.Field five9Event = five9EventSchema.getField(Five9EventConstants.EVENT_KEY);
        if (five9Event == null) {
            throw missingFieldException(Five9EventConstants.EVENT_KEY);
        }
        // A union-typed event field passes without its branches being checked, so a union holding
        // no record is still accepted.
        if (!Schema.Type.RECORD.equals(five9Event.schema().getType()) &&
                !Schema.Type.UNION.equals(five9Event.schema().getType())) {
            throw wrongTypeException(Five9EventConstants.EVENT_KEY);
        }
    }

    /**
     * Builds the exception for a field with the wrong schema type without throwing it; callers
     * throw the result themselves.
     */
    private static InvalidFive9EventException wrongTypeException(String... fieldPath) {
        return new InvalidFive9EventException("Field '" + String.join(".", fieldPath)
                + "' has invalid type");
    }

    private static InvalidFive9EventException missingFieldException(String... fieldPath) {
        // For example, missingFieldException("header", "domain_id") yields the message "Field
        // 'header.domain_id' is missing".
        return new InvalidFive9EventException("Field '" + String.join(".", fieldPath)
                + "' is missing");
    }
}
