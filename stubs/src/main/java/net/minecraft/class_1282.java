// Stand-in for Minecraft's DamageSource (class_1282); not Mojang's code.
package net.minecraft;

/** One cause of damage: its type, the direct source entity, the responsible attacker and a position. */
public class class_1282 {
    private final class_6880<class_8110> type;
    private final class_1297 source;
    private final class_1297 attacker;
    private final class_243 position;

    public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker, class_243 position) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
        this.position = position;
    }

    public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker) {
        this(type, source, attacker, null);
    }

    public class_1282(class_6880<class_8110> type, class_1297 attacker) {
        this(type, attacker, attacker);
    }

    public class_1282(class_6880<class_8110> type) {
        this(type, null, null, null);
    }

    public class_1297 method_5526() {
        return source;
    }

    public class_1297 method_5529() {
        return attacker;
    }

    public class_243 method_48791() {
        return position;
    }

    /** The stored position, else the direct source's position. */
    public class_243 getPosition() {
        if (position != null) return position;
        return source == null ? null : source.method_19538();
    }

    public class_1799 method_60948() {
        // Takes the stack from the attacker, only when the attacker is living, and gives null
        // otherwise. Minecraft instead asks the direct source entity for its weapon stack.
        return attacker instanceof class_1309 living ? living.method_6047() : null;
    }

    public String method_5525() {
        return type.comp_349().msgId();
    }

    public class_8110 getType() {
        return type.comp_349();
    }

    public class_6880<class_8110> method_48793() {
        return type;
    }

    public boolean method_48789(class_6862<class_8110> tag) {
        return type.method_40220(tag);
    }

    public boolean method_49708(class_5321<class_8110> key) {
        return type.method_40225(key);
    }

    public boolean isSourceCreativePlayer() {
        return attacker instanceof class_1657 player && player.method_31549().field_7477;
    }

    @Override
    public String toString() {
        return "DamageSource (" + method_5525() + ")";
    }
}
