/** Stand-in for Minecraft's SoundEvent (intermediary class_3414). */
package net.minecraft;

public final class class_3414 {
    private final class_2960 id;

    private class_3414(class_2960 id) {
        this.id = id;
    }

    public static class_3414 method_47908(class_2960 id) {
        return new class_3414(id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_3414 s && s.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "SoundEvent[" + id + "]";
    }
}
