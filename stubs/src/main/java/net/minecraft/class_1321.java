// Stand-in for Minecraft's TameableEntity (class_1321); not Mojang's code.
package net.minecraft;

import java.util.UUID;

/** An animal a player can own: it follows its owner and may be told to sit. */
public class class_1321 extends class_1429 implements class_6025 {
    private UUID ownerUuid;
    private boolean sitting;

    public class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void initGoals() {
        super.initGoals();
        field_6201.method_6277(6, new class_1350(this, 1.0, 10.0F, 2.0F));
    }

    @Override
    public UUID method_6139() {
        return ownerUuid;
    }

    public void setOwnerUuid(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    @Override
    public class_1924 method_48926() {
        return method_37908();
    }

    public boolean isTamed() {
        // Tamed here just means an owner UUID is set. Minecraft keeps a separate tamed flag in the
        // entity's tracked data.
        return ownerUuid != null;
    }

    public void method_6170(class_1657 player) {
        setOwnerUuid(player.method_5667());
    }

    public boolean method_6171(class_1309 entity) {
        return entity == method_35057();
    }

    public boolean method_24345() {
        // This only changes when saved data is read. Minecraft's TameableEntity also lets code set
        // it directly.
        return sitting;
    }

    @Override
    public boolean method_5722(class_1297 other) {
        if (isTamed()) {
            class_1309 owner = method_35057();
            if (other == owner) return true;
            if (owner != null) return owner.method_5722(other);
        }
        return super.method_5722(other);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (ownerUuid != null) nbt.method_25927("Owner", ownerUuid);
        nbt.method_10556("Sitting", sitting);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_25928("Owner")) ownerUuid = nbt.method_25926("Owner");
        if (nbt.method_10545("Sitting")) sitting = nbt.method_10577("Sitting");
    }
}
