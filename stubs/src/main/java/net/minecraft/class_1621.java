// Stand-in for Minecraft's SlimeEntity (class_1621); not Mojang's code.
package net.minecraft;

/** A slime: its size sets its box, health and attack; a big one splits into smaller ones when it dies. */
public class class_1621 extends class_1308 implements class_1569 {
    private int size = 1;

    public class_1621(class_1299<? extends class_1621> type, class_1937 world) {
        super(type, world);
        setSize(1 << Math.min(random.method_43048(3), 2), true);
    }

    @Override
    protected void initGoals() {
        // This stub reaches its target by pathfinding and hits it at most once every 10 ticks when
        // close, at any size. Minecraft's slimes hop toward their target and hurt it on contact,
        // and a size-1 slime deals no damage.
        field_6201.method_6277(2, new class_1352() {
            private int cooldown;

            {
                method_6265(java.util.EnumSet.of(class_4134.field_18405));
            }

            @Override
            public boolean method_6264() {
                class_1309 target = method_5968();
                return target != null && target.method_5805();
            }

            @Override
            public void method_6270() {
                method_5942().method_6340();
            }

            @Override
            public void method_6268() {
                class_1309 target = method_5968();
                if (target == null) return;
                method_5942().method_6335(target, 1.0);
                if (cooldown > 0) cooldown--;
                if (cooldown <= 0 && method_5858(target) < 4.0 + size) {
                    cooldown = 10;
                    method_6121(target);
                }
            }
        });
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size, boolean heal) {
        this.size = Math.max(1, Math.min(127, size));
        method_18382();
        method_5996(class_5134.field_23716).method_6192(this.size * this.size);
        method_5996(class_5134.field_23719).method_6192(0.2F + 0.1F * this.size);
        method_5996(class_5134.field_23721).method_6192(this.size);
        if (heal) method_6033(method_6063());
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return super.method_18377(pose).scaled(size);
    }

    /** Dying slimes bigger than 1 leave two to four slimes of half the size behind. */
    @Override
    public void method_5650(class_1297.class_5529 reason) {
        int i = this.getSize();
        if (!method_37908().method_8608() && i > 1 && method_29504()) {
            int half = i / 2;
            int count = 2 + random.method_43048(3);
            for (int n = 0; n < count; n++) {
                class_1297 made = method_5864().method_5883(method_37908());
                if (!(made instanceof class_1621 child)) continue;
                // Only the custom name passes to the smaller slimes here, whereas Minecraft's
                // split also copies persistence, invulnerability and a disabled AI to each child.
                if (method_5797() != null) child.method_5665(method_5797());
                child.setSize(half, true);
                double dx = ((n % 2) - 0.5) * half / 2.0;
                double dz = ((n / 2) - 0.5) * half / 2.0;
                child.method_5808(method_23317() + dx, method_23318() + 0.5, method_23321() + dz,
                        random.method_43057() * 360.0F, 0.0F);
                method_37908().method_8649(child);
            }
        }
        super.method_5650(reason);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10569("Size", size - 1);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("Size")) setSize(nbt.method_10550("Size") + 1, false);
    }
}
