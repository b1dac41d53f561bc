package com.syratec.events.avro;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * <p>
 * Class representing a mapping between a byte[] and a Five9Event instance.
 * </p>
 */
@Getter
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class SourceFive9Event {
    /**
     * Lombok's equals compares this array by content, and the getter returns the same array
     * instance.
     */
    private final byte[] sourceEventBytes;
    private final Five9Event five9Event;
}
