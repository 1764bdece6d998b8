// Stand-in for Minecraft's DamageTypeTags (class_8103); not Mojang's code.
package net.minecraft;

public final class class_8103 {
    public static final class_6862<class_8110> field_43116 = class_6862.method_40092(class_7924.field_42534, class_2960.method_60656("is_projectile"));

    private class_8103() {}
}
