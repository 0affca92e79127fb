/** Stand-in for Fabric API's ResourceManagerHelper: keeps the reload listeners per resource type for the host. */
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResourceManagerHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceManagerHelper.class);
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new ConcurrentHashMap<>();

    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();
    private final Set<class_2960> ids = new HashSet<>();

    private ResourceManagerHelper() {
    }

    public static ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    /** Adds a listener; a second listener with the same Fabric id is ignored with a warning. */
    public synchronized void registerReloadListener(IdentifiableResourceReloadListener listener) {
        if (!ids.add(listener.getFabricId())) {
            LOGGER.warn("Tried to register resource reload listener {} twice!", listener.getFabricId());
            return;
        }
        listeners.add(listener);
    }

    /** Stand-in only: the registered listeners, in registration order, for the host to run on (re)load. */
    public synchronized List<IdentifiableResourceReloadListener> listeners() {
        return List.copyOf(listeners);
    }
}
