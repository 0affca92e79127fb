package mc.mental.construction;

import com.mojang.serialization.Codec;

import net.minecraft.class_3542;

/**
 * The serialized names are what CODEC reads and writes, so changing one breaks saved data.
 */
public enum ConstructionStatus implements class_3542 {
	/** Waiting on material deliveries before any block is placed. */
	WAITING_FOR_MATERIALS("waiting_for_materials"),
	/** Blocks are being placed. */
	BUILDING("building"),
	/**
	 * Not active, so cancel reports NOTHING and tick drops its stall.
	 */
	PAUSED("paused"),
	/** Finished. */
	COMPLETED("completed"),
	/** Abandoned by an explicit cancel. */
	CANCELLED("cancelled"),
	/** Set aside after a structural failure (e.g. the blueprint snapshot references missing blocks). */
	INVALID("invalid");

	public static final Codec<ConstructionStatus> CODEC = class_3542.method_28140(ConstructionStatus::values);

	private final String serializedName;

	ConstructionStatus(String serializedName) {
		this.serializedName = serializedName;
	}

	/** Still owes work: materials to accept or blocks to place. */
	public boolean isActive() {
		// Only these two count; PAUSED, COMPLETED, CANCELLED and INVALID do not.
		return this == WAITING_FOR_MATERIALS || this == BUILDING;
	}

	public String translationKey() {
		// Uses the same prefix as the other construction keys, for example
		// "construction.village-master.status.building".
		return "construction.village-master.status." + serializedName;
	}

	@Override
	public String method_15434() {
		return serializedName;
	}
}
