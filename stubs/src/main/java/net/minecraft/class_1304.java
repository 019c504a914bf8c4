// Stand-in for Minecraft's EquipmentSlot: the two armor slots that ArmorFeatureRenderer tells apart.
package net.minecraft;

public enum class_1304 {
    /** CHEST */
    field_6174,
    /** LEGS */
    field_6172
}
