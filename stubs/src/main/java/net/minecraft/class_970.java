// Stand-in for Minecraft's ArmorFeatureRenderer: its inner and outer armor models.
package net.minecraft;

public class class_970 {
    private final class_572<?> innerModel;
    private final class_572<?> outerModel;

    public class_970(class_572<?> innerModel, class_572<?> outerModel) {
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    /** getModel: leggings use the inner model, the other slots the outer one. */
    private class_572<?> method_4172(class_1304 slot) {
        return slot == class_1304.field_6172 ? innerModel : outerModel;
    }
}
