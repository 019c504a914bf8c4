// Stand-in for the game's part: a client player that Essential lets emote, a player renderer to
// which ISMAH gives a first-person armor layer, and frames rendered during and after an emote.
package net.minecraft;

import com.github.razorplay01.ismah.client.util.FirstPersonLayerHolder;

import gg.essential.mixins.impl.client.entity.AbstractClientPlayerExt;

import traben.entity_model_features.EMFAnimationApi;

public class StandInGame {

    /** The client player as Essential makes it: isPoseModified is true while an emote plays. */
    public static class Player extends class_742 implements AbstractClientPlayerExt {
        public volatile boolean emoting;

        @Override
        public boolean isPoseModified() {
            return emoting;
        }
    }

    /** The player renderer as ISMAH makes it, with a first-person armor layer of its own models. */
    public static class Renderer extends class_1007 implements FirstPersonLayerHolder {
        /** The outer armor model, which draws a chestplate's arms. */
        public final class_572<class_742> armorModel = new class_572<>();
        public final class_970 armorLayer = new class_970(new class_572<class_742>(), armorModel);

        @Override
        public class_970 ismah$getArmorLayer() {
            return armorLayer;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        Player player = new Player();
        Renderer renderer = new Renderer();
        class_591<class_742> model = renderer.method_4038();
        String[] names = {"head", "body", "rightArm", "leftArm", "rightLeg", "leftLeg"};
        long start = System.currentTimeMillis();
        player.emoting = true;
        for (int frame = 0; frame < 16; frame++) {
            if (frame == 4) player.emoting = false;
            // The emote's frames and the frames after it have different vanilla poses.
            renderer.method_4215(player, player.emoting ? 40f : -20f, player.emoting ? 0f : 4.7f,
                    new class_4587(), null, 0);
            class_630[] parts = {model.field_3398, model.field_3391, model.field_3401,
                    model.field_27433, model.field_3392, model.field_3397};
            StringBuilder line = new StringBuilder(String.format("%4d ms emote=%-5s EMF vanilla=%-5s",
                    System.currentTimeMillis() - start, player.emoting, EMFAnimationApi.keepsVanillaModel(player)));
            for (int i = 0; i < parts.length; i++) {
                line.append(String.format(" %s=%.2f/%.2f", names[i], parts[i].field_3654, parts[i].field_3675));
            }
            System.out.println(line);
            Thread.sleep(80);
        }

        renderer.method_4220(new class_4587(), null, 0, player);
        renderer.method_4221(new class_4587(), null, 0, player);
        class_572<?> armor = renderer.armorModel;
        System.out.printf("first person: player arms %.2f %.2f, armor arms %.2f %.2f (pitch)%n",
                model.field_3401.field_3654, model.field_27433.field_3654,
                armor.field_3401.field_3654, armor.field_27433.field_3654);
    }
}
