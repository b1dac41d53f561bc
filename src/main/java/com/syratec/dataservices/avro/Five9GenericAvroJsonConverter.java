/*
 * Walks a GenericRecord alongside the schema given at construction and streams it through a
 * Jackson generator into a string, recursing through records, arrays, maps and unions down to
 * primitives. convert owns the generator and writer for one call; write does the per-type work and
 * calls itself for each nested value with that value's own schema, so the output shape follows the
 * schema, not the runtime classes. A union value becomes an object with one key naming its branch,
 * except the null branch, which is written as a bare null.
 */
package com.syratec.dataservices.avro;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.syratec.dataservices.Five9DataServicesException;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericFixed;
import org.apache.avro.generic.GenericRecord;

/**
 * <p>
 * Writes a GenericRecord in Avro's JSON encoding, following the schema it was built with, with
 * union branches of named types keyed as chosen by its {@link NamespaceInclusion}
 * </p>
 */
public class Five9GenericAvroJsonConverter implements AvroJsonConverter {
    /**
     * Shared by every converter; each convert call creates its own generator and writer from it,
     * so no output state carries over between calls.
     */
    private static final JsonFactory JSON_FACTORY = new JsonFactory();

    private final Schema schema;
    private final boolean pretty;
    private final NamespaceInclusion namespaceInclusion;

    /**
     * @param schema the schema the records are written with
     * @param pretty true for indented JSON, false for compact JSON
     * @param namespaceInclusion how named union branches are keyed
     */
    public Five9GenericAvroJsonConverter(final Schema schema, final boolean pretty, final NamespaceInclusion namespaceInclusion) {
        this.schema = schema;
        this.pretty = pretty;
        this.namespaceInclusion = namespaceInclusion;
    }

    @Override
    public String convert(final GenericRecord record) {
        final StringWriter writer = new StringWriter();
        // Closing the generator at the end of the try flushes its buffered output into the writer,
        // which is why the writer is read only after the block.
        try (JsonGenerator generator = JSON_FACTORY.createGenerator(writer)) {
            if (pretty) {
                generator.useDefaultPrettyPrinter();
            }
            write(generator, schema, record);
        } catch (IOException e) {
            // convert declares no checked exceptions, so write's IOException is rethrown wrapped
            // in this unchecked exception.
            throw new Five9DataServicesException(e);
        }
        return writer.toString();
    }

    /**
     * Values are cast to the Java types Avro's generic writer expects, so a value that does not fit
     * its schema fails as it does there.
     */
    private void write(final JsonGenerator generator, final Schema valueSchema, final Object value) throws IOException {
        switch (valueSchema.getType()) {
            case RECORD:
                generator.writeStartObject();
                for (final Schema.Field field : valueSchema.getFields()) {
                    generator.writeFieldName(field.name());
                    // Fields come out in schema order, each value read by its position and written
                    // with that field's own schema.
                    write(generator, field.schema(), ((GenericRecord) value).get(field.pos()));
                }
                generator.writeEndObject();
                break;
            case ARRAY:
                generator.writeStartArray();
                for (final Object element : (Collection<?>) value) {
                    write(generator, valueSchema.getElementType(), element);
                }
                generator.writeEndArray();
                break;
            case MAP:
                generator.writeStartObject();
                for (final Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    // Keys go through toString because decoded Avro map keys may be Utf8 rather
                    // than String; every value shares the map's value schema.
                    generator.writeFieldName(entry.getKey().toString());
                    write(generator, valueSchema.getValueType(), entry.getValue());
                }
                generator.writeEndObject();
                break;
            case UNION:
                // resolveUnion returns the index of the branch the value fits and throws if none
                // fits; with ["null", "string"], "ann" picks index 1 and null picks index 0.
                final Schema branch = valueSchema.getTypes().get(GenericData.get().resolveUnion(valueSchema, value));
                if (Schema.Type.NULL.equals(branch.getType())) {
                    generator.writeNull();
                    break;
                }
                generator.writeStartObject();
                // Only SHORT uses the bare name; any other setting, null included, uses the full
                // name. A primitive branch gives its type name either way, so "ann" becomes
                // {"string":"ann"}, while a record CallEnded in namespace org.acme.calls is keyed
                // CallEnded or org.acme.calls.CallEnded.
                generator.writeFieldName(NamespaceInclusion.SHORT.equals(namespaceInclusion) ? branch.getName() : branch.getFullName());
                write(generator, branch, value);
                generator.writeEndObject();
                break;
            case ENUM:
            case STRING:
                // toString covers String, Utf8 and EnumSymbol values alike, so an enum is written
                // by its symbol name.
                generator.writeString(value.toString());
                break;
            case BYTES:
                // Reading from a duplicate leaves the caller's buffer position unmoved, so
                // converting the same record twice gives the same output.
                final ByteBuffer buffer = ((ByteBuffer) value).duplicate();
                final byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                // ISO-8859-1 maps each byte 0 to 255 to the char with the same code; bytes 0xff
                // and 'A' become the two characters U+00FF and A.
                generator.writeString(new String(bytes, StandardCharsets.ISO_8859_1));
                break;
            case FIXED:
                generator.writeString(new String(((GenericFixed) value).bytes(), StandardCharsets.ISO_8859_1));
                break;
            case INT:
                // Casting to Number narrows any numeric value to the schema's width, so a Long of
                // 2147483648 under an int schema is written as -2147483648.
                generator.writeNumber(((Number) value).intValue());
                break;
            case LONG:
                generator.writeNumber(((Number) value).longValue());
                break;
            case FLOAT:
                generator.writeNumber(((Number) value).floatValue());
                break;
            case DOUBLE:
                generator.writeNumber(((Number) value).doubleValue());
                break;
            case BOOLEAN:
                generator.writeBoolean((Boolean) value);
                break;
            // Only the NULL type reaches here, since every other Avro schema type has its own
            // case.
            default:
                generator.writeNull();
        }
    }
}
