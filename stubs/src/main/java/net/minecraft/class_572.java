// Stand-in for Minecraft's BipedEntityModel: six parts and the vanilla walk pose.
package net.minecraft;

public class class_572<T extends class_1309> {
    public class_630 field_3398 = new class_630(); // head
    public class_630 field_3391 = new class_630(); // body
    public class_630 field_3401 = new class_630(); // right arm
    public class_630 field_27433 = new class_630(); // left arm
    public class_630 field_3392 = new class_630(); // right leg
    public class_630 field_3397 = new class_630(); // left leg

    /** setAngles: head from the head angles (degrees), arms and legs swing with the limb angle. */
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress,
                             float headYaw, float headPitch) {
        field_3398.field_3675 = headYaw * ((float) Math.PI / 180f);
        field_3398.field_3654 = headPitch * ((float) Math.PI / 180f);
        float swing = (float) Math.cos(limbAngle * 0.6662f);
        field_3401.field_3654 = -swing * limbDistance;
        field_27433.field_3654 = swing * limbDistance;
        field_3392.field_3654 = swing * 1.4f * limbDistance;
        field_3397.field_3654 = -swing * 1.4f * limbDistance;
    }
}
