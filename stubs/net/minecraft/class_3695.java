/** Stand-in for Minecraft's Profiler (intermediary class_3695). */
package net.minecraft;

/** The stand-in game does not profile. */
public interface class_3695 {
    /** A profiler that records nothing. */
    class_3695 NONE = new class_3695() {
    };
}
