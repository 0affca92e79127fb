/*
 * Carries the eleven counts from one building survey and serialises them for the network as a
 * fixed sequence of integers, one per record component.
 */
package mc.mental.building;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * The counts gathered by a building survey, encoded on the wire as eleven integers.
 * All counts are within the survey box.
 */
public record SurveyCounts(
        int sizeX, int sizeY, int sizeZ,
        int beds, int roofedBeds, int entrances,
        int storages, int storageSlots, int workstations,
        int logs, int farmland
) {
    public static final class_9139<ByteBuf, SurveyCounts> STREAM_CODEC =
            class_9139.method_56437(SurveyCounts::write, SurveyCounts::read);

    /**
     * Decodes the values in the same order that write emits them (sizes X, Y, Z, then beds, roofed
     * beds, entrances, storages, storage slots, workstations, logs, farmland); changing the order
     * on only one side would shift every field.
     */
    private static SurveyCounts read(ByteBuf buf) {
        int[] v = new int[11];
        for (int i = 0; i < v.length; i++) v[i] = class_9135.field_48550.decode(buf);
        return new SurveyCounts(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10]);
    }

    private static void write(ByteBuf buf, SurveyCounts c) {
        for (int value : new int[]{c.sizeX, c.sizeY, c.sizeZ, c.beds, c.roofedBeds, c.entrances,
                c.storages, c.storageSlots, c.workstations, c.logs, c.farmland}) {
            class_9135.field_48550.encode(buf, value);
        }
    }
}
