/*
 * Lists the gate scopes, each with a fixed string prefix that prefix() returns.
 */
package net.jalvoto.combat_styles.equipment;

public enum GateScope {
    EFFECT(""),
    GROUP("group:"),
    HELD("held:"),
    LOCKOUT("lockout:");

    private final String prefix;

    GateScope(String prefix) {
        this.prefix = prefix;
    }

    public String prefix() {
        return prefix;
    }
}
