/*
 * Merged into the player renderer at priority 2000. Before either first-person arm is drawn, it
 * copies the player model arm's transform onto the matching arm of the chest-slot armor model.
 * That armor model belongs to the armor layer ISMAH's holder exposes. require = 0 lets the mod
 * load even if an injection target is not found. Reflection runs once, and sync stays off unless
 * every lookup succeeds.
 */
package dev.dalrenix.mixin;

import dev.dalrenix.DalreNixMod;

import java.lang.reflect.Method;

import net.minecraft.class_1007;
import net.minecraft.class_1304;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Syncs ISMAH's first-person armor arm with the player model's arm before the arm is rendered.
 */
@Mixin(value = class_1007.class, priority = 2000)
public abstract class MixinIsmahPlayerRenderer {

    /**
     * Invoked on this renderer to fetch the armor layer.
     */
    private static volatile Method ismahGetArmorLayer = null;
    /**
     * Invoked on that layer with an equipment slot.
     */
    private static volatile Method armorLayerGetModel  = null;
    private static volatile boolean reflectionDone     = false;
    private static volatile boolean ismahPresent       = false;

    @Inject(
        method = "renderRightArm(Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;ILnet/minecraft/client/network/AbstractClientPlayerEntity;)V",
        at = @At("HEAD"),
        require = 0
    )
    private void onRenderRightArm(class_4587 matrices, class_4597 vertexConsumers,
                                   int light, class_742 player, CallbackInfo ci) {
        // The rightArm flag selects which arm pair syncArmorArm copies.
        syncArmorArm(player, true);
    }

    @Inject(
        method = "renderLeftArm(Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;ILnet/minecraft/client/network/AbstractClientPlayerEntity;)V",
        at = @At("HEAD"),
        require = 0
    )
    private void onRenderLeftArm(class_4587 matrices, class_4597 vertexConsumers,
                                  int light, class_742 player, CallbackInfo ci) {
        syncArmorArm(player, false);
    }

    private void syncArmorArm(class_742 player, boolean rightArm) {
        ensureReflection();
        // The method checks are kept alongside ismahPresent because the three fields are written
        // separately.
        if (!ismahPresent || ismahGetArmorLayer == null || armorLayerGetModel == null) return;

        try {
            // The double cast lets the mixin class refer to itself as the target renderer type.
            class_1007 renderer = (class_1007) (Object) this;
            class_591<?> playerModel = renderer.method_4038();

            // Source: the player model's arm
            class_630 source = rightArm ? playerModel.field_3401 : playerModel.field_27433;

            // Target: the same arm on ISMAH's armor layer model
            Object armorLayer = ismahGetArmorLayer.invoke(this);
            // Without a layer there is nothing to sync this frame.
            if (armorLayer == null) return;

            // The chest slot's armor model, which draws the arms.
            Object armorModel = armorLayerGetModel.invoke(armorLayer, class_1304.field_6174);
            // Any model that is not a biped model is skipped, and the match also binds it as
            // bipedArmor.
            if (!(armorModel instanceof class_572<?> bipedArmor)) return;

            class_630 target = rightArm ? bipedArmor.field_3401 : bipedArmor.field_27433;
            // The copy happens at HEAD, so the armor arm already matches when the arm is rendered.
            copyTransform(source, target);

        } catch (Exception ignored) {}
    }

    private static void copyTransform(class_630 from, class_630 to) {
        // A null part on either side skips the copy.
        if (from == null || to == null) return;
        // The first three fields are the rotation angles the blend code also uses; the other six
        // are copied as-is.
        to.field_3654 = from.field_3654;
        to.field_3675 = from.field_3675;
        to.field_3674 = from.field_3674;
        to.field_3657 = from.field_3657;
        to.field_3656 = from.field_3656;
        to.field_3655 = from.field_3655;
        to.field_37938 = from.field_37938;
        to.field_37939 = from.field_37939;
        to.field_37940 = from.field_37940;
    }

    private static void ensureReflection() {
        if (reflectionDone) return;
        // Set first, so a failed setup is logged once and not retried.
        reflectionDone = true;
        try {
            Class<?> layerHolder = Class.forName(
                    "com.github.razorplay01.ismah.client.util.FirstPersonLayerHolder");
            // Invoking this on the renderer needs the renderer to be an instance of the holder
            // type; otherwise invoke throws and syncArmorArm swallows it.
            ismahGetArmorLayer = layerHolder.getMethod("ismah$getArmorLayer");

            // Looked up by its runtime name string: the private getModel(EquipmentSlot), not the
            // feature's context model, which is the player model itself.
            Class<?> armorLayerClass = Class.forName("net.minecraft.class_970");
            armorLayerGetModel = armorLayerClass.getDeclaredMethod("method_4172", class_1304.class);
            armorLayerGetModel.setAccessible(true);

            // Reached only if every lookup above succeeded.
            ismahPresent = true;
            DalreNixMod.LOGGER.info("[DalreNix] ISMAH first-person armor sync ready.");
        } catch (ClassNotFoundException e) {
            DalreNixMod.LOGGER.info("[DalreNix] ISMAH not found — skipping armor sync.");
        } catch (Exception e) {
            // Any other reflection failure leaves ismahPresent false, so syncArmorArm returns at
            // once.
            DalreNixMod.LOGGER.warn("[DalreNix] ISMAH armor sync setup failed: {}", e.getMessage());
        }
    }
}
