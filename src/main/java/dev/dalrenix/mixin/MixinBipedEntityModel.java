/*
 * Adds a hook at the end of the biped model's setAngles, after the frame's pose is computed. It
 * asks Essential through reflection whether the entity's pose is modified. While it is, each frame
 * snapshots the rotations of six parts and restarts the blend from that snapshot. Once it stops,
 * the pose is lerped from the last snapshot toward the freshly computed vanilla pose until
 * EmoteTransitionManager reports the blend done. Blend state lives in EmoteTransitionManager,
 * keyed by the entity's identity hash.
 */
package dev.dalrenix.mixin;

import dev.dalrenix.EmoteTransitionManager;

import java.lang.reflect.Method;

import net.minecraft.class_1309;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_572.class)
public abstract class MixinBipedEntityModel {

    /**
     * The six shadowed parts, read by getParts in index order.
     */
    @Shadow public class_630 field_3398;
    @Shadow public class_630 field_3391;
    @Shadow public class_630 field_3401;
    @Shadow public class_630 field_27433;
    @Shadow public class_630 field_3392;
    @Shadow public class_630 field_3397;

    /**
     * This class does its own lookup, separate from DalreNixMod's.
     */
    private static volatile Method isPoseModified = null;
    /**
     * Set before the lookup, so a failed lookup is not retried.
     */
    private static volatile boolean reflectionDone = false;

    // RETURN injection: the pose for this frame has already been computed.
    @Inject(method = "setAngles(Lnet/minecraft/entity/LivingEntity;FFFFF)V",
            at = @At("RETURN"))
    private void onSetAnglesReturn(class_1309 entity,
                                   float limbAngle, float limbDistance,
                                   float animationProgress,
                                   float headYaw, float headPitch,
                                   CallbackInfo ci) {
        ensureReflection();
        // Without the accessor, vanilla poses are left untouched.
        if (isPoseModified == null) return;

        // Must match the key the renderer mixin uses to clear and prune the same entity's blend.
        int id = System.identityHashCode(entity);

        try {
            // An entity that is not an instance of the accessor's class makes invoke throw, which
            // the empty catch swallows.
            boolean emoting = Boolean.TRUE.equals(isPoseModified.invoke(entity));

            if (emoting) {
                // Emote is active — capture current angles as the "from" pose.
                captureAndStore(id);
                // Do not touch limbs while emoting.
            } else {
                // Not emoting — check for an active blend transition.
                EmoteTransitionManager.BlendState blend =
                        EmoteTransitionManager.getBlend(id);
                if (blend != null) {
                    // Runs after vanilla has written this frame's angles, which applyLerp needs as
                    // its "to" pose.
                    EmoteTransitionManager.applyLerp(blend, getParts());
                }
            }
        } catch (Exception ignored) {}
    }

    // Called every frame while emoting to snapshot the latest "from" pose.
    private void captureAndStore(int id) {
        // Fresh arrays each frame, because BlendState keeps these references rather than copies.
        float[] pitch = new float[EmoteTransitionManager.PART_COUNT];
        float[] yaw   = new float[EmoteTransitionManager.PART_COUNT];
        float[] roll  = new float[EmoteTransitionManager.PART_COUNT];

        class_630[] parts = getParts();
        for (int i = 0; i < EmoteTransitionManager.PART_COUNT; i++) {
            // A missing part leaves 0 in its slot.
            if (parts[i] == null) continue;
            pitch[i] = parts[i].field_3654;
            yaw[i]   = parts[i].field_3675;
            roll[i]  = parts[i].field_3674;
        }
        // Restarting every frame means progress counts from the last emoting frame.
        EmoteTransitionManager.startBlend(id, pitch, yaw, roll);
    }

    private class_630[] getParts() {
        // Order must match HEAD through LEFT_LEG (0–5) in EmoteTransitionManager.
        return new class_630[]{
            field_3398,   // HEAD
            field_3391,   // BODY
            field_3401,   // RIGHT_ARM
            field_27433,  // LEFT_ARM
            field_3392,   // RIGHT_LEG
            field_3397    // LEFT_LEG
        };
    }

    private static void ensureReflection() {
        if (reflectionDone) return;
        reflectionDone = true;
        try {
            Class<?> extClass = Class.forName(
                    "gg.essential.mixins.impl.client.entity.AbstractClientPlayerExt");
            for (Method m : extClass.getMethods()) {
                if (m.getName().equals("isPoseModified") && m.getParameterCount() == 0) {
                    m.setAccessible(true);
                    isPoseModified = m;
                    return;
                }
            }
        } catch (Exception ignored) {}
    }
}
