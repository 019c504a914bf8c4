package dev.dalrenix;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_630;

/**
 * Stores per-entity blend state so vanilla animations can smoothly lerp
 * back from wherever Essential's emote left the model when it stops.
 */
public class EmoteTransitionManager {

    // Blend duration out of the emote (ms).
    public static final long BLEND_OUT_MS = 700;

    /**
     * The arrays are kept by reference and indexed by the part constants below. Each must hold at
     * least PART_COUNT entries for applyLerp.
     */
    public static class BlendState {
        // Last captured body part angles while the emote was active.
        public final float[] capturedPitch;
        public final float[] capturedYaw;
        public final float[] capturedRoll;
        public final long    startTime;
        public boolean       active = true;

        public BlendState(float[] pitch, float[] yaw, float[] roll) {
            this.capturedPitch = pitch;
            this.capturedYaw   = yaw;
            this.capturedRoll  = roll;
            this.startTime     = System.currentTimeMillis();
        }

        /** 0.0 = just captured, 1.0 = fully blended into vanilla. */
        public float progress() {
            // Example: 350 ms after capture, t = 350 / 700 = 0.5. The clamp keeps it at 1.0
            // afterwards.
            float t = (System.currentTimeMillis() - startTime) / (float) BLEND_OUT_MS;
            return Math.min(1f, t);
        }

        public boolean isDone() {
            return progress() >= 1.0f;
        }
    }

    // Keyed by System.identityHashCode(entity)
    private static final ConcurrentHashMap<Integer, BlendState> states =
            new ConcurrentHashMap<>();

    // ── Body part indices ─────────────────────────────────────────────────────
    public static final int HEAD      = 0;
    public static final int BODY      = 1;
    public static final int RIGHT_ARM = 2;
    public static final int LEFT_ARM  = 3;
    public static final int RIGHT_LEG = 4;
    public static final int LEFT_LEG  = 5;
    public static final int PART_COUNT = 6;

    // ── Public API ────────────────────────────────────────────────────────────

    /** Stores the given pose as the blend-out starting point, restarting the blend timer. */
    public static void startBlend(int entityId,
                                  float[] pitch, float[] yaw, float[] roll) {
        // Replaces any earlier state, so each call restarts the 700 ms timer from the newest pose.
        states.put(entityId, new BlendState(pitch, yaw, roll));
    }

    /** Returns the blend state for this entity, or null if none/done. */
    public static BlendState getBlend(int entityId) {
        BlendState s = states.get(entityId);
        if (s == null) return null;
        // Finished states are removed lazily, only when looked up here.
        if (s.isDone()) {
            states.remove(entityId);
            return null;
        }
        return s;
    }

    public static void clearBlend(int entityId) {
        states.remove(entityId);
    }

    /**
     * Lerps each body part angle from the captured emote pose toward the
     * vanilla-computed pose, based on blend progress.
     *
     * Call this after all vanilla setAngles logic has run.
     */
    public static void applyLerp(BlendState blend, class_630[] parts) {
        // Smooth-step example: t = 0.25 becomes 0.15625. 0 and 1 are unchanged, so the blend
        // starts exactly at the captured pose and ends exactly at vanilla.
        float t = blend.progress();
        // Smooth-step for natural feel
        t = t * t * (3 - 2 * t);

        // Stops at the shorter of PART_COUNT and parts.length, and skips null parts.
        for (int i = 0; i < PART_COUNT && i < parts.length; i++) {
            if (parts[i] == null) continue;
            parts[i].field_3654 = lerp(blend.capturedPitch[i], parts[i].field_3654, t);
            parts[i].field_3675 = lerp(blend.capturedYaw[i],   parts[i].field_3675, t);
            parts[i].field_3674 = lerp(blend.capturedRoll[i],  parts[i].field_3674, t);
        }
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }
}
