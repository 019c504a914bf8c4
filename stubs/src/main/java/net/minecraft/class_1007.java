// Stand-in for Minecraft's PlayerEntityRenderer: poses its player model, draws nothing.
package net.minecraft;

public class class_1007 {
    private final class_591<class_742> model = new class_591<>();

    /** getModel */
    public class_591<class_742> method_4038() {
        return model;
    }

    /** render: poses the model for this frame; the yaw turns the head, tickDelta drives the walk. */
    public void method_4215(class_742 player, float yaw, float tickDelta, class_4587 matrices,
                            class_4597 vertexConsumers, int light) {
        model.method_17087(player, tickDelta, 1f, tickDelta, yaw, 0f);
    }

    /** renderRightArm (first person) */
    public void method_4220(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) {
    }

    /** renderLeftArm (first person) */
    public void method_4221(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) {
    }
}
