// Stand-in for Mojang authlib's GameProfile; not Mojang's code.
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

/** A player's account identity: uuid and name. */
public class GameProfile {
    private final UUID id;
    private final String name;

    /**
     * Takes any id and name, with no check; authlib rejects a profile that lacks both.
     */
    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameProfile other && Objects.equals(id, other.id) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "GameProfile{id=" + id + ", name=" + name + "}";
    }
}
