/** Stand-in for Minecraft's PacketByteBuf (intermediary class_2540). */
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

/** A ByteBuf delegating to a wrapped one. */
public class class_2540 extends WrappedByteBuf {
    public class_2540(ByteBuf parent) {
        super(parent);
    }
}
