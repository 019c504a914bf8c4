// Stand-in for Minecraft's ArmorFeatureRenderer: only the model it was built with.
package net.minecraft;

public class class_970 {
    private final class_572<?> model;

    public class_970(class_572<?> model) {
        this.model = model;
    }

    /** getContextModel */
    public class_572<?> method_17165() {
        return model;
    }
}
