/*
 * Checks that one record covering arrays, maps, enums, bytes, both branches of a nullable union,
 * doubles and booleans converts to an exact compact JSON string. It also checks that the pretty
 * form differs from the compact one only in whitespace.
 */
package com.syratec.dataservices.avro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;
import org.junit.jupiter.api.Test;

class Five9GenericAvroJsonConverterTest {
    private static final Schema SCHEMA = new Schema.Parser().parse("""
            {"type": "record", "name": "Call", "namespace": "org.acme", "fields": [
              {"name": "tags", "type": {"type": "array", "items": "int"}},
              {"name": "attributes", "type": {"type": "map", "values": "string"}},
              {"name": "state", "type": {"type": "enum", "name": "State", "symbols": ["STARTED", "ENDED"]}},
              {"name": "payload", "type": "bytes"},
              {"name": "agent", "type": ["null", "string"]},
              {"name": "note", "type": ["null", "string"]},
              {"name": "score", "type": "double"},
              {"name": "answered", "type": "boolean"}]}""");

    @Test
    void convertsRecordCompactAndPretty() throws Exception {
        // Map.of with a single entry keeps the attributes key order fixed, which the exact string
        // comparison below depends on.
        final GenericRecord record = new GenericRecordBuilder(SCHEMA)
                .set("tags", List.of(1, 2))
                .set("attributes", Map.of("queue", "sales"))
                .set("state", new GenericData.EnumSymbol(SCHEMA.getField("state").schema(), "ENDED"))
                .set("payload", ByteBuffer.wrap(new byte[] {(byte) 0xff, 'A'}))
                .set("agent", "ann")
                .set("note", null)
                .set("score", 0.5)
                .set("answered", true)
                .build();
        final String compact = new Five9GenericAvroJsonConverter(SCHEMA, false, AvroJsonConverter.NamespaceInclusion.SHORT).convert(record);
        // The payload bytes come out as the characters U+00FF and A, agent's string branch is
        // wrapped in an object keyed string, and the null note stays a bare null.
        assertEquals("{\"tags\":[1,2],\"attributes\":{\"queue\":\"sales\"},\"state\":\"ENDED\",\"payload\":\"\u00ffA\","
                + "\"agent\":{\"string\":\"ann\"},\"note\":null,\"score\":0.5,\"answered\":true}", compact);

        final String pretty = new Five9GenericAvroJsonConverter(SCHEMA, true, AvroJsonConverter.NamespaceInclusion.SHORT).convert(record);
        assertTrue(pretty.contains("\n"));
        final ObjectMapper mapper = new ObjectMapper();
        // Parsing both into trees compares structure and values while ignoring the indentation and
        // line breaks the pretty printer adds.
        assertEquals(mapper.readTree(compact), mapper.readTree(pretty));
    }
}
