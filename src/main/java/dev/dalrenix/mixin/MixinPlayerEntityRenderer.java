package dev.dalrenix.mixin;

import dev.dalrenix.EmoteTransitionManager;

import java.lang.reflect.Method;

import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks player renderer HEAD to clear or prune blend state.
 * The blend-from pose is captured in MixinBipedEntityModel's RETURN injection.
 */
@Mixin(class_1007.class)
public class MixinPlayerEntityRenderer {

    private static volatile Method isPoseModified = null;
    // Named apart from MixinIsmahPlayerRenderer's members: both mixins merge into class_1007.
    private static volatile boolean essentialReflectionDone = false;

    /**
     * Only clears or prunes state here. Capturing and lerping happen in MixinBipedEntityModel's
     * setAngles hook.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void onRenderHead(class_742 player,
                               float yaw, float tickDelta,
                               class_4587 matrices,
                               class_4597 vertexConsumers,
                               int light,
                               CallbackInfo ci) {
        ensureEssentialReflection();
        if (isPoseModified == null) return;

        // Same identity-hash key as the model hook, since both see the same player object.
        int id = System.identityHashCode(player);

        try {
            boolean emoting = Boolean.TRUE.equals(isPoseModified.invoke(player));
            // While emoting, the model hook stores a fresh pose for this id each frame, so
            // dropping the old one loses nothing.
            if (emoting) {
                // Entering/during emote — clear any stale blend
                EmoteTransitionManager.clearBlend(id);
            } else {
                // Not emoting — the blend itself is applied by MixinBipedEntityModel.
                EmoteTransitionManager.getBlend(id); // prune if done
            }
        } catch (Exception ignored) {}
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void onRenderReturn(class_742 player,
                                float yaw, float tickDelta,
                                class_4587 matrices,
                                class_4597 vertexConsumers,
                                int light,
                                CallbackInfo ci) {
        // Nothing needed here — blend is applied inside MixinBipedEntityModel
    }

    private static void ensureEssentialReflection() {
        if (essentialReflectionDone) return;
        // One lookup attempt. Without Essential this hook does nothing.
        essentialReflectionDone = true;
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
