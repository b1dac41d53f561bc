package com.syratec.dataservices.avro;

import org.apache.avro.generic.GenericRecord;

/**
 * <p>
 * Converts an Avro GenericRecord to its JSON representation
 * </p>
 */
public interface AvroJsonConverter {

    /**
     * How the names of named types (record, enum, fixed) are written as union branch keys.
     */
    enum NamespaceInclusion {
        /**
         * Short name, without namespace
         */
        SHORT
    }

    /**
     * @param record the avro record to convert
     * @return the JSON representation of the record
     */
    String convert(GenericRecord record);
}
