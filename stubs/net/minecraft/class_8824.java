/** Stand-in for Minecraft's TextCodecs (intermediary class_8824). */
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.util.Optional;

/**
 * Texts on the wire: a literal, or a key with an optional fallback and arguments (strings or texts),
 * then the formatting and the siblings.
 */
public final class class_8824 {
    public static final class_9139<class_9129, class_2561> field_49666 =
            class_9139.method_56437(class_8824::write, class_8824::read);
    public static final class_9139<class_9129, class_2561> field_48540 = field_49666;
    public static final class_9139<class_9129, Optional<class_2561>> field_49667 = class_9135.method_56382(field_49666);
    public static final class_9139<class_9129, Optional<class_2561>> field_48985 = field_49667;

    private class_8824() {
    }

    /**
     * This stub writes its own binary layout, while Minecraft sends texts as NBT through the text
     * codec, so the bytes differ from the game's.
     */
    private static void write(ByteBuf buf, class_2561 text) {
        // A text of any other class goes out as a plain literal of its string, dropping its style
        // and structure; Minecraft keeps both.
        class_5250 t = text instanceof class_5250 mutable ? mutable : class_2561.method_43470(text.getString());
        buf.writeBoolean(t.literal != null);
        if (t.literal != null) {
            string(buf, t.literal);
        } else {
            string(buf, t.key);
            buf.writeBoolean(t.fallback != null);
            if (t.fallback != null) {
                string(buf, t.fallback);
            }
            class_9135.field_48550.encode(buf, t.args.length);
            for (Object arg : t.args) {
                buf.writeBoolean(arg instanceof class_2561);
                if (arg instanceof class_2561 argText) {
                    write(buf, argText);
                } else {
                    string(buf, String.valueOf(arg));
                }
            }
        }
        class_9135.field_48550.encode(buf, t.formatting.size());
        t.formatting.forEach(format -> class_9135.field_48550.encode(buf, format.ordinal()));
        class_9135.field_48550.encode(buf, t.siblings.size());
        t.siblings.forEach(sibling -> write(buf, sibling));
    }

    private static class_5250 read(ByteBuf buf) {
        class_5250 text;
        if (buf.readBoolean()) {
            text = class_2561.method_43470(class_9135.field_48554.decode(buf));
        } else {
            String key = class_9135.field_48554.decode(buf);
            String fallback = buf.readBoolean() ? class_9135.field_48554.decode(buf) : null;
            Object[] args = new Object[count(buf)];
            for (int i = 0; i < args.length; i++) {
                args[i] = buf.readBoolean() ? read(buf) : class_9135.field_48554.decode(buf);
            }
            text = new class_5250(null, key, fallback, args);
        }
        for (int i = count(buf); i > 0; i--) {
            int ordinal = class_9135.field_48550.decode(buf);
            if (ordinal < 0 || ordinal >= class_124.values().length) {
                throw new IllegalArgumentException("Unknown text formatting " + ordinal);
            }
            text.method_27692(class_124.values()[ordinal]);
        }
        for (int i = count(buf); i > 0; i--) {
            text.method_10852(read(buf));
        }
        return text;
    }

    private static void string(ByteBuf buf, String value) {
        class_9135.field_48554.encode(buf, value);
    }

    private static int count(ByteBuf buf) {
        int count = class_9135.field_48550.decode(buf);
        if (count < 0 || count > buf.readableBytes()) {
            throw new IllegalArgumentException("Bad text element count " + count);
        }
        return count;
    }
}
