// Stand-in for Minecraft's PlayerInventory (class_1661); not Mojang's code.
package net.minecraft;

import java.util.List;

/** A player's 36 main slots (the first 9 are the hotbar), 4 armor slots and the offhand slot. */
public class class_1661 implements class_1263 {
    public static final int MAIN_SIZE = 36;
    public static final int OFF_HAND_SLOT = 40;

    public final class_2371<class_1799> field_7547 = class_2371.method_10213(MAIN_SIZE, class_1799.field_8037);
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
    private final List<class_2371<class_1799>> combined = List.of(field_7547, field_7548, field_7544);
    public int field_7545;
    public final class_1657 player;

    public class_1661(class_1657 player) {
        this.player = player;
    }

    public static int method_7368() {
        return 9;
    }

    public static boolean isValidHotbarIndex(int slot) {
        return slot >= 0 && slot < 9;
    }

    public class_1799 getMainHandStack() {
        return isValidHotbarIndex(field_7545) ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    @Override
    public int method_5439() {
        return field_7547.size() + field_7548.size() + field_7544.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        for (class_2371<class_1799> list : combined) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        for (class_2371<class_1799> list : combined) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++) {
            if (field_7547.get(i).method_7960()) return i;
        }
        return -1;
    }

    private int occupiedSlotWithRoomForStack(class_1799 stack) {
        if (canStackAddMore(getMainHandStack(), stack)) return field_7545;
        if (canStackAddMore(field_7544.get(0), stack)) return OFF_HAND_SLOT;
        for (int i = 0; i < field_7547.size(); i++) {
            if (canStackAddMore(field_7547.get(i), stack)) return i;
        }
        return -1;
    }

    private static boolean canStackAddMore(class_1799 existing, class_1799 stack) {
        return !existing.method_7960() && class_1799.method_31577(existing, stack)
                && existing.method_7947() < existing.method_7914();
    }

    /** Moves as much of {@code stack} as fits into the inventory; true when it all went in. */
    public boolean insertStack(class_1799 stack) {
        if (stack.method_7960()) return false;
        while (!stack.method_7960()) {
            int slot = occupiedSlotWithRoomForStack(stack);
            if (slot >= 0) {
                class_1799 existing = method_5438(slot);
                int moved = Math.min(stack.method_7947(), existing.method_7914() - existing.method_7947());
                existing.method_7933(moved);
                stack.method_7934(moved);
                continue;
            }
            int empty = method_7376();
            // This returns false even when part of the stack went in, whereas Minecraft's
            // insertStack returns true once any count has moved.
            if (empty < 0) return false;
            int moved = Math.min(stack.method_7947(), stack.method_7914());
            field_7547.set(empty, stack.method_46651(moved));
            stack.method_7934(moved);
        }
        return true;
    }

    public void method_7398(class_1799 stack) {
        insertStack(stack);
        if (!stack.method_7960()) player.dropItem(stack.method_7972());
        stack.method_7939(0);
    }

    public boolean isEmpty() {
        for (class_2371<class_1799> list : combined) {
            for (class_1799 stack : list) if (!stack.method_7960()) return false;
        }
        return true;
    }

    public void clear() {
        for (class_2371<class_1799> list : combined) list.replaceAll(stack -> class_1799.field_8037);
    }

    public void dropAll() {
        for (class_2371<class_1799> list : combined) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).method_7960()) {
                    // Each stack is dropped at the player without scattering, whereas Minecraft's
                    // dropAll throws each stack in a random direction.
                    player.dropItem(list.get(i));
                    list.set(i, class_1799.field_8037);
                }
            }
        }
    }

    /** Every non-empty stack with its slot (0-35 main, 100-103 armor, 150 offhand). */
    public class_2499 writeNbt(class_2499 list) {
        for (int i = 0; i < field_7547.size(); i++) addSlot(list, i, field_7547.get(i));
        for (int i = 0; i < field_7548.size(); i++) addSlot(list, 100 + i, field_7548.get(i));
        addSlot(list, 150, field_7544.get(0));
        return list;
    }

    private void addSlot(class_2499 list, int slot, class_1799 stack) {
        if (stack.method_7960()) return;
        class_2520 encoded = stack.method_57358(player.method_37908().method_30349());
        if (encoded instanceof class_2487 compound) {
            compound.method_10567("Slot", (byte) slot);
            list.add(compound);
        }
    }

    public void readNbt(class_2499 list) {
        clear();
        for (int i = 0; i < list.size(); i++) {
            class_2487 compound = list.method_10602(i);
            int slot = compound.method_10571("Slot") & 255;
            class_1799 stack = class_1799.method_57360(player.method_37908().method_30349(), compound).orElse(class_1799.field_8037);
            if (slot < field_7547.size()) {
                field_7547.set(slot, stack);
            } else if (slot >= 100 && slot < 100 + field_7548.size()) {
                field_7548.set(slot - 100, stack);
            } else if (slot == 150) {
                field_7544.set(0, stack);
            }
        }
    }
}
