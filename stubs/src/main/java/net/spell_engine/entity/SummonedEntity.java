// Stand-in for Spell Engine's SummonedEntity; not that mod's code.
package net.spell_engine.entity;

import java.util.UUID;

/** Added to mobs: who summoned them. */
public interface SummonedEntity {
    UUID getOwnerUuid();

    void setOwnerUuid(UUID owner);
}
