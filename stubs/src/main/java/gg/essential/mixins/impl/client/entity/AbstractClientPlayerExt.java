// Stand-in for Essential's client player extension; Essential makes the client player implement it.
package gg.essential.mixins.impl.client.entity;

public interface AbstractClientPlayerExt {
    /** True while an emote plays. */
    boolean isPoseModified();
}
