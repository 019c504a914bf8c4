/*
 * Tests the mod's effects through the game-side classes after the agent has woven the mixins and
 * started the client entrypoints. The first tests check that start-up registered one EMF condition
 * and that this condition keeps an emoting player on the vanilla model until some time after the
 * emote ends. The next tests check that rendered parts ease from the emote pose to the vanilla
 * pose, and that first-person arm rendering copies the player arm onto the armor arm. The last
 * test drives EmoteTransitionManager's blend state directly. The tests that depend on timing use
 * real sleeps, so their results depend on elapsed wall-clock time.
 */
package dev.dalrenix;

import static org.junit.jupiter.api.Assertions.*;

import net.fabricmc.loader.Loader;
import net.minecraft.StandInGame;
import net.minecraft.class_4587;
import net.minecraft.class_572;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.junit.jupiter.api.Test;

import traben.entity_model_features.EMFAnimationApi;

/** Runs with the stand-in loader as agent, so the mod is started and its mixins are applied. */
class AnimationFixModTest {

    @Test
    void startCreatesTheModFromItsMetadataAndRegistersTheEmfCondition() {
        // Entrypoints come from every fabric.mod.json on the class path, so another mod with a
        // client entry on the test class path would raise this count.
        assertEquals(1, Loader.CLIENT_ENTRYPOINTS.size());
        assertInstanceOf(DalreNixMod.class, Loader.CLIENT_ENTRYPOINTS.get(0));
        assertEquals(1, EMFAnimationApi.CONDITIONS.size());
    }

    @Test
    void emfKeepsAnEmotingPlayerOnTheVanillaModelFor350MsMore() throws InterruptedException {
        StandInGame.Player player = new StandInGame.Player();
        assertFalse(EMFAnimationApi.keepsVanillaModel(player));
        player.emoting = true;
        assertTrue(EMFAnimationApi.keepsVanillaModel(player));
        player.emoting = false;
        // The condition still answers true right after emoting stops and false after 600 ms, so
        // the hold ends somewhere inside that gap.
        assertTrue(EMFAnimationApi.keepsVanillaModel(player));
        Thread.sleep(600);
        assertFalse(EMFAnimationApi.keepsVanillaModel(player));
        // A plain class_742 lacks isPoseModified, so the condition must answer false for it.
        assertFalse(EMFAnimationApi.keepsVanillaModel(new class_742()));
    }

    @Test
    void partsBlendFromTheEmotePoseToTheVanillaPoseOver700Ms() throws Exception {
        StandInGame.Player player = new StandInGame.Player();
        StandInGame.Renderer renderer = new StandInGame.Renderer();
        player.emoting = true;
        renderFirstPose(renderer, player);
        float[] emotePose = pose(renderer);
        player.emoting = false;

        renderSecondPose(renderer, player);
        // The vanilla pose here differs from the emote pose (right arm pitch about +1 against -1),
        // so this match within 0.2 shows the emote pose still held.
        assertArrayEquals(emotePose, pose(renderer), 0.2f);
        Thread.sleep(300);
        renderSecondPose(renderer, player);
        // Index 6 is the right arm's pitch (part 2, times three).
        float midRightArm = pose(renderer)[6];

        Thread.sleep(700);
        renderSecondPose(renderer, player);
        float[] vanillaPose = pose(renderer);
        // With class_572's swing, tickDelta 0 gives cos(0) = 1 and right arm pitch -1, while
        // tickDelta 4.7 gives cos(3.131) ≈ -1 and pitch ≈ +1, so the value after 300 ms must lie
        // strictly between them.
        assertTrue(midRightArm > emotePose[6] + 0.01f && midRightArm < vanillaPose[6] - 0.01f,
                emotePose[6] + " < " + midRightArm + " < " + vanillaPose[6]);

        // A player that is not Essential's type is never blended.
        StandInGame.Renderer plainRenderer = new StandInGame.Renderer();
        class_742 plainPlayer = new class_742();
        renderFirstPose(plainRenderer, plainPlayer);
        renderSecondPose(plainRenderer, plainPlayer);
        // Exact equality: with no blending, the plain renderer gives the same numbers as the
        // finished blend.
        assertArrayEquals(vanillaPose, pose(plainRenderer));

        // The renderer hook looks Essential up on its own, apart from the ISMAH hook's lookup.
        var rendererLookup = net.minecraft.class_1007.class.getDeclaredField("isPoseModified");
        rendererLookup.setAccessible(true);
        assertNotNull(rendererLookup.get(null));
    }

    @Test
    void firstPersonArmsCopyThePlayerArmOntoTheArmorArm() {
        StandInGame.Renderer renderer = new StandInGame.Renderer();
        class_572<?> playerModel = renderer.method_4038();
        class_572<?> armorModel = renderer.armorModel;
        setTransform(playerModel.field_3401, 1);
        setTransform(playerModel.field_27433, 20);
        // Bases 1 and 20 give every value on the two player arms a distinct number, and the
        // snapshot shows what the armor left arm held beforehand.
        float[] untouched = transform(armorModel.field_27433);

        renderer.method_4220(new class_4587(), null, 0, new class_742());
        assertArrayEquals(transform(playerModel.field_3401), transform(armorModel.field_3401));
        // The right-arm call copies only the right arm; the left armor arm keeps its old values
        // until method_4221 runs.
        assertArrayEquals(untouched, transform(armorModel.field_27433));

        renderer.method_4221(new class_4587(), null, 0, new class_742());
        assertArrayEquals(transform(playerModel.field_27433), transform(armorModel.field_27433));
    }

    @Test
    void applyLerpStartsAtTheCapturedPoseAndSkipsNullParts() {
        float[] pitch = {1, 2, 3, 4, 5, 6};
        EmoteTransitionManager.startBlend(-7, pitch, new float[6], new float[6]);
        EmoteTransitionManager.BlendState blend = EmoteTransitionManager.getBlend(-7);
        // The blend keeps the caller's array itself, not a copy.
        assertSame(pitch, blend.capturedPitch);

        class_630[] parts = {new class_630(), null, new class_630()};
        EmoteTransitionManager.applyLerp(blend, parts);
        assertEquals(1, parts[0].field_3654, 0.05f);
        // The null entry is skipped without shifting the indices, so part 2 takes pitch[2] = 3.
        assertEquals(3, parts[2].field_3654, 0.05f);
        EmoteTransitionManager.clearBlend(-7);
        assertNull(EmoteTransitionManager.getBlend(-7));
    }

    private static void renderFirstPose(StandInGame.Renderer renderer, class_742 player) {
        renderer.method_4215(player, 40f, 0f, new class_4587(), null, 0);
    }

    private static void renderSecondPose(StandInGame.Renderer renderer, class_742 player) {
        renderer.method_4215(player, -20f, 4.7f, new class_4587(), null, 0);
    }

    /** Pitch, yaw and roll of head, body, right arm, left arm, right leg and left leg. */
    private static float[] pose(StandInGame.Renderer renderer) {
        class_572<?> m = renderer.method_4038();
        class_630[] parts = {m.field_3398, m.field_3391, m.field_3401, m.field_27433, m.field_3392, m.field_3397};
        float[] angles = new float[18];
        for (int i = 0; i < parts.length; i++) {
            angles[3 * i] = parts[i].field_3654;
            angles[3 * i + 1] = parts[i].field_3675;
            angles[3 * i + 2] = parts[i].field_3674;
        }
        return angles;
    }

    private static void setTransform(class_630 part, float base) {
        // Values run from base to base + 8, so base 20 gives pitch 20 through scale z 28.
        part.field_3654 = base; part.field_3675 = base + 1; part.field_3674 = base + 2;
        part.field_3657 = base + 3; part.field_3656 = base + 4; part.field_3655 = base + 5;
        part.field_37938 = base + 6; part.field_37939 = base + 7; part.field_37940 = base + 8;
    }

    private static float[] transform(class_630 part) {
        return new float[]{part.field_3654, part.field_3675, part.field_3674, part.field_3657, part.field_3656,
                part.field_3655, part.field_37938, part.field_37939, part.field_37940};
    }
}
