/*
 * Probes once at client start-up for EMF's animation API class and Essential's player extension,
 * both through reflection. When both are present and the isPoseModified accessor is found, it
 * registers a condition function with EMF. That function reports true while an entity's pose is
 * modified and for up to VANILLA_HOLD_MS afterwards. The grace period comes from a map of
 * last-true timestamps keyed by identity hash, which is shared by every call of the function.
 */
package dev.dalrenix;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class DalreNixMod implements ClientModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("animationfixmod");

    // Keep EMF condition alive this long after isPoseModified goes false.
    private static final long VANILLA_HOLD_MS = 350L;

    /**
     * Written only by ensureInitialized, and only on its first run.
     */
    private static volatile boolean initialized      = false;
    private static volatile boolean emfAvailable     = false;
    private static volatile boolean essentialAvailable = false;

    /**
     * Stays null if EMF has no one-argument method of that name, in which case registerEmoteFix
     * registers nothing.
     */
    private static Method registerVanillaModelCondition;
    private static Method isPoseModified;

    // Per-entity last time isPoseModified was true (keyed by System.identityHashCode)
    private static final ConcurrentHashMap<Integer, Long> lastEmotingTime = new ConcurrentHashMap<>();

    @Override
    public void onInitializeClient() {
        ensureInitialized();

        // Both flags must be true, which means EMF loaded and the isPoseModified accessor was
        // found.
        if (emfAvailable && essentialAvailable) {
            registerEmoteFix();
        }
    }

    private void registerEmoteFix() {
        try {
            // Example: emoting at t=1000 stores 1000. Not emoting at t=1200 gives 200 < 350, so it
            // returns true. At t=1400, 400 ≥ 350 removes the entry and returns false. Later calls
            // find null and return false until the next emote.
            Function<Object, Boolean> vanillaCondition = emfEntity -> {
                try {
                    // Boolean.TRUE.equals makes a null or non-Boolean result count as not emoting.
                    boolean emoting = Boolean.TRUE.equals(isPoseModified.invoke(emfEntity));
                    int id = System.identityHashCode(emfEntity);

                    if (emoting) {
                        lastEmotingTime.put(id, System.currentTimeMillis());
                        return true;
                    }

                    Long lastTime = lastEmotingTime.get(id);
                    if (lastTime == null) return false;

                    if (System.currentTimeMillis() - lastTime < VANILLA_HOLD_MS) {
                        return true;
                    }

                    lastEmotingTime.remove(id);
                    return false;
                } catch (Exception ignored) {
                    return false;
                }
            };

            // Static method found via reflection during initialization.
            if (registerVanillaModelCondition != null) {
                // A null receiver is used because the method is static, and the lambda is its
                // single argument.
                registerVanillaModelCondition.invoke(null, vanillaCondition);
                LOGGER.info("[DalreNix] Registered Essential emote fix.");
            }
        } catch (Exception e) {
            LOGGER.error("[DalreNix] Failed to register emote fix: {}", e.getMessage());
        }
    }

    private static synchronized void ensureInitialized() {
        if (initialized) return;
        // The flag is set before probing, so a failed probe is never retried.
        initialized = true;

        Class<?> emfApiClass;
        try {
            emfApiClass  = Class.forName("traben.entity_model_features.EMFAnimationApi");
            emfAvailable = true;
        } catch (ClassNotFoundException e) {
            LOGGER.info("[DalreNix] EMF not found.");
            // Returning here skips the Essential lookup, leaving both flags false.
            return;
        }

        try {
            Class<?> essentialExtClass = Class.forName(
                "gg.essential.mixins.impl.client.entity.AbstractClientPlayerExt");
            // getMethods returns only public methods, inherited ones included.
            for (Method m : essentialExtClass.getMethods()) {
                if (m.getName().equals("isPoseModified") && m.getParameterCount() == 0) {
                    m.setAccessible(true);
                    isPoseModified     = m;
                    break;
                }
            }
            essentialAvailable = isPoseModified != null;
        } catch (ClassNotFoundException e) {
            LOGGER.info("[DalreNix] Essential not found.");
        }

        // getDeclaredMethods also returns non-public methods, hence setAccessible. There is no
        // break, so the last match is kept.
        for (Method m : emfApiClass.getDeclaredMethods()) {
            if (m.getName().equals("registerVanillaModelCondition") && m.getParameterCount() == 1) {
                m.setAccessible(true);
                registerVanillaModelCondition = m;
            }
        }

        LOGGER.info("[DalreNix] Init: EMF={} Essential={}", emfAvailable, essentialAvailable);
    }
}
