/** Stand-in for Minecraft's PointOfInterestType (intermediary class_4158): which block states are this point. */
package net.minecraft;

import java.util.function.Predicate;

public final class class_4158 {
    final Predicate<class_2680> states;

    class_4158(Predicate<class_2680> states) {
        this.states = states;
    }
}
