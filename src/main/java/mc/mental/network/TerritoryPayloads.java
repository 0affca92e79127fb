/*
 * Declares the Crossing payload, which reports that a player entered or left a territory, along
 * with its name, level key, membership and population. register() adds its TYPE and CODEC to
 * Fabric's server-to-client play registry, which must happen before any Crossing is sent.
 */
package mc.mental.network;

import io.netty.buffer.ByteBuf;

import mc.mental.VillageMaster;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Territory payloads. */
public final class TerritoryPayloads {
    private TerritoryPayloads() {}

    /** S2C. Sent when the player enters or leaves a territory. */
    public record Crossing(boolean entering, String name, String levelKey, boolean member, int population)
            implements class_8710 {
        public static final class_8710.class_9154<Crossing> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("territory_crossing"));
        /**
         * The five components are encoded in record order. name and levelKey use string codecs
         * built with 64 and 128, and population uses its own int codec.
         */
        public static final class_9139<ByteBuf, Crossing> CODEC = class_9139.method_56906(
                class_9135.field_48547, Crossing::entering,
                class_9135.method_56364(64), Crossing::name,
                class_9135.method_56364(128), Crossing::levelKey,
                class_9135.field_48547, Crossing::member,
                class_9135.field_48550, Crossing::population,
                Crossing::new);

        @Override public class_8710.class_9154<Crossing> method_56479() { return TYPE; }
    }

    /**
     * Only Crossing is registered here, and only for the server-to-client play direction.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(Crossing.TYPE, Crossing.CODEC);
    }
}
