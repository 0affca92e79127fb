/** Stand-in for Minecraft's CustomPayload (intermediary class_8710). */
package net.minecraft;

import io.netty.buffer.ByteBuf;

/** A mod packet's content. */
public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** Stand-in for CustomPayload.Id: the payload's channel id. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }

    /** Stand-in for CustomPayload.Type: a payload id with its codec. */
    record class_9155<B extends ByteBuf, T extends class_8710>(class_9154<T> id, class_9139<B, T> codec) {
    }
}
