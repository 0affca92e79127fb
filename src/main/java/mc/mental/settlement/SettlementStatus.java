package mc.mental.settlement;

import com.mojang.serialization.Codec;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.class_3542;

/**
 * Lebenszyklus eines Settlements mit den erlaubten Übergängen. Aus {@link #ABANDONED}
 * führt kein Übergang mehr heraus.
 */
public enum SettlementStatus implements class_3542 {
    FOUNDING("founding"),
    ESTABLISHED("established"),
    /** Administration verloren, noch nicht wiederbesetzt. */
    ADMINISTRATION_LOST("administration_lost"),
    /** Aufgegeben: beansprucht kein Gebiet mehr. */
    ABANDONED("abandoned");

    public static final Codec<SettlementStatus> CODEC = class_3542.method_28140(SettlementStatus::values);

    private final String serializedName;

    SettlementStatus(String serializedName) {
        this.serializedName = serializedName;
    }

    /** Erlaubte Folgezustände. */
    public Set<SettlementStatus> allowedTransitions() {
        // Each call builds a new EnumSet, so a caller may change the result without affecting
        // others. No state lists itself, so a same-status transition is rejected.
        return switch (this) {
            case FOUNDING -> EnumSet.of(ESTABLISHED, ABANDONED);
            case ESTABLISHED -> EnumSet.of(ADMINISTRATION_LOST, ABANDONED);
            case ADMINISTRATION_LOST -> EnumSet.of(ESTABLISHED, ABANDONED);
            // ABANDONED has an empty set, so canTransitionTo always returns false from it.
            case ABANDONED -> EnumSet.noneOf(SettlementStatus.class);
        };
    }

    public boolean canTransitionTo(SettlementStatus next) {
        return allowedTransitions().contains(next);
    }

    /** Nur lebende Settlements beanspruchen Gebiet. */
    public boolean claimsTerritory() {
        return this != ABANDONED;
    }

    public String translationKey() {
        // For example, ADMINISTRATION_LOST gives
        // "settlement.village-master.status.administration_lost".
        return "settlement.village-master.status." + serializedName;
    }

    @Override
    public String method_15434() {
        // Intermediary-Name des serialisierten Namens aus class_3542
        return serializedName;
    }
}
