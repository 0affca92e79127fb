package mc.mental.compat;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_3312;
import net.minecraft.class_3341;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers wrapping version-fragile Minecraft and Fabric API, so the rest of the
 * code calls these instead of the underlying API directly.
 */
public final class VersionCompat {

	private VersionCompat() {}

	// -- Network -----------------------------------------------------------

	/** Stream codec for a bounding box, sent as its two corner positions. */
	public static final class_9139<ByteBuf, class_3341> BOUNDING_BOX = class_9139.method_56435(
			class_2338.field_48404, b -> new class_2338(b.method_35415(), b.method_35416(), b.method_35417()),
			class_2338.field_48404, b -> new class_2338(b.method_35418(), b.method_35419(), b.method_35420()),
			class_3341::method_34390);

	// -- Resources ---------------------------------------------------------

	/**
	 * Registers a server-data reload listener under the given Fabric id,
	 * delegating to {@code listener}.
	 */
	public static void registerServerReloader(class_2960 id, class_3302 listener) {
		// The wrapper only adds the Fabric id; reload work and the listener name come unchanged
		// from listener.
		ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new IdentifiableResourceReloadListener() {
			@Override
			public class_2960 getFabricId() {
				return id;
			}

			@Override
			public CompletableFuture<Void> method_25931(
					class_3302.class_4045 barrier,
					class_3300 resourceManager,
					Executor backgroundExecutor,
					Executor gameExecutor) {
				// All four arguments are passed straight through, so barrier handling stays
				// entirely with listener.
				return listener.method_25931(barrier, resourceManager, backgroundExecutor, gameExecutor);
			}

			@Override
			public String method_22322() {
				return listener.method_22322();
			}
		});
	}

	// -- Identity ----------------------------------------------------------

	/** The player's profile name. */
	public static String name(class_3222 player) {
		return player.method_7334().getName();
	}

	/** Whether the player has permission level 2. */
	public static boolean isGamemaster(class_3222 player) {
		return player.method_64475(2);
	}

	/** Whether the player is on the server's operator list. */
	public static boolean isOp(MinecraftServer server, class_3222 player) {
		// This checks operator-list membership by profile, instead of asking the player for a
		// level as isGamemaster does.
		return server.method_3760().method_14569(player.method_7334());
	}

	/** Looks up a player's name in the server's profile cache, if there is one. */
	public static Optional<String> cachedName(MinecraftServer server, UUID player) {
		class_3312 cache = server.method_3793();
		// The result is empty both when the server has no cache and when the cache has no entry
		// for the UUID.
		return cache == null ? Optional.empty() : cache.method_14512(player).map(GameProfile::getName);
	}

	/** Finds an entity by UUID in any loaded level; null when none has it. */
	public static @Nullable class_1297 entityInAnyDimension(
			class_3222 player, UUID id) {
		// The player only supplies access to the server; the search is not limited to the player's
		// own level.
		MinecraftServer server = player.method_51469().method_8503();
		// Levels are searched in the order method_3738 returns them, and the first match wins.
		for (class_3218 level : server.method_3738()) {
			class_1297 entity = level.method_66347(id);
			if (entity != null) {
				return entity;
			}
		}
		return null;
	}

}
