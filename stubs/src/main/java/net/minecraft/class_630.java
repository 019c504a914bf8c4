// Stand-in for Minecraft's ModelPart: rotation, pivot and scale only.
package net.minecraft;

public class class_630 {
    public float field_3654, field_3675, field_3674;    // pitch, yaw, roll
    public float field_3657, field_3656, field_3655;    // pivot x, y, z
    public float field_37938 = 1, field_37939 = 1, field_37940 = 1; // scale x, y, z
}
