package mc.mental.quest;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mc.mental.VillageMaster;
import mc.mental.compat.VersionCompat;
import mc.mental.debug.ModLog;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.minecraft.class_7654;

/**
 * Loads quest templates from the {@code villager_quests} data directory as a
 * {@link class_4309 reload listener}, replacing the whole set on every server data reload.
 */
public final class QuestTemplates extends class_4309<QuestTemplate> {
	/** The data directory holding one quest definition per file. */
	public static final String DIRECTORY = "villager_quests";

	/** Swapped in whole on reload; immutable. Never mutate in place -- always reassign. */
	private static volatile Map<class_2960, QuestTemplate> templates = Map.of();

	private QuestTemplates() {
		// Each file under DIRECTORY is decoded with QuestTemplate.CODEC, so one invalid file is
		// rejected by that codec's validation.
		super(QuestTemplate.CODEC, class_7654.method_45114(DIRECTORY));
	}

	/** Registers the loader as a server data reloader. */
	public static void register() {
		VersionCompat.registerServerReloader(VillageMaster.id(DIRECTORY), new QuestTemplates());
	}

	@Override
	protected void method_18788(Map<class_2960, QuestTemplate> loaded,
								class_3300 resourceManager,
								class_3695 profiler) {
		// A single write of an immutable copy, so readers see either the old set or the new one,
		// never a half-filled map.
		templates = Map.copyOf(loaded);
		ModLog.QUEST.info("Loaded {} villager quest template(s)", templates.size());
		// An empty set is logged but still installed. Villagers then simply have no offers.
		if (templates.isEmpty()) {
			ModLog.QUEST.warn("No villager quest templates loaded; villagers will have nothing to ask for");
		}
	}

	/** A stable, id-ordered snapshot, so offer selection cannot depend on load order. */
	public static List<Map.Entry<class_2960, QuestTemplate>> all() {
		// Sorted on every call by the id's string form, so equal seeds pick equal offers across
		// reloads and servers.
		return templates.entrySet().stream()
			.sorted(Comparator.comparing(e -> e.getKey().toString()))
			.toList();
	}

	/**
	 * Empty for ids no longer loaded, for example after a reload removed the file.
	 */
	public static Optional<QuestTemplate> get(class_2960 id) {
		return Optional.ofNullable(templates.get(id));
	}

	/** Drops every loaded template. */
	public static void clear() {
		templates = Map.of();
	}
}
