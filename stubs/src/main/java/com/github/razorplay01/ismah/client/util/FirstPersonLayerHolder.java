// Stand-in for ISMAH's layer holder; ISMAH makes the player renderer implement it.
package com.github.razorplay01.ismah.client.util;

import net.minecraft.class_970;

public interface FirstPersonLayerHolder {
    /** The first-person armor layer. */
    class_970 ismah$getArmorLayer();
}
