/*
 * Parses the Avro schema file named by the first argument, decodes the record in the second file
 * with that schema's JSON decoder, builds a Five9Event from it and prints each header and event
 * value on its own line. An invalid record prints the exception message and exits with status 1
 * instead.
 */
import com.syratec.events.avro.Five9Event;
import com.syratec.events.avro.InvalidFive9EventException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DecoderFactory;

/**
 * <p>
 * Reads an Avro schema file and one record in Avro's JSON encoding, and prints the Five9 event
 * fields read from it
 * </p>
 */
public class Five9EventExample {
    public static void main(final String[] args) throws Exception {
        final Schema schema = new Schema.Parser().parse(new File(args[0]));
        // The JSON decoder expects Avro's JSON encoding, so union values in the file must be
        // wrapped in an object keyed by the branch name.
        final GenericRecord record = new GenericDatumReader<GenericRecord>(schema)
                .read(null, DecoderFactory.get().jsonDecoder(schema, Files.readString(Path.of(args[1]))));
        final Five9Event event;
        try {
            event = Five9Event.createInstance(record);
        } catch (InvalidFive9EventException e) {
            System.out.println(e.getMessage());
            System.exit(1);
            // Never reached at run time, but the compiler does not know that System.exit does not
            // return, so without it event would not be definitely assigned at the prints below.
            return;
        }
        System.out.println("domain id:        " + event.getDomainId());
        System.out.println("event id:         " + event.getEventId());
        System.out.println("event name:       " + event.getEventNameFromHeader());
        System.out.println("timestamp:        " + event.getEventTimestampAsEpochMilli());
        System.out.println("timestamp (ISO):  " + event.getEventTimestampAsString());
        System.out.println("event group:      " + event.getEventGroup());
        System.out.println("group event name: " + event.getGroupEventName());
        System.out.println("event:            " + event.getEventNode());
    }
}
