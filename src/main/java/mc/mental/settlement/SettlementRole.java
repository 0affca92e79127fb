/*
 * Lists the two member roles, each holding a fixed lowercase name that method_15434 returns.
 */
package mc.mental.settlement;

import com.mojang.serialization.Codec;

import net.minecraft.class_3542;

/** Le rôle d'un membre dans un règlement. */
public enum SettlementRole implements class_3542 {
    OWNER("owner"),
    MEMBER("member");

    public static final Codec<SettlementRole> CODEC = class_3542.method_28140(SettlementRole::values);

    /**
     * Set once per constant: OWNER stores "owner" and MEMBER stores "member".
     */
    private final String serializedName;

    SettlementRole(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String method_15434() {
        return serializedName;
    }
}
