// Stand-in for Player Animator's FirstPersonMode; not that library's code.
package dev.kosmx.playerAnim.api.firstPerson;

/** How an animation shows in first person, and whether the first-person pass is being drawn now. */
public enum FirstPersonMode {
    /**
     * Player Animator also has VANILLA and DISABLED.
     */
    NONE, THIRD_PERSON_MODEL;

    private static final ThreadLocal<Boolean> FIRST_PERSON_PASS = ThreadLocal.withInitial(() -> false);

    public static boolean isFirstPersonPass() { return FIRST_PERSON_PASS.get(); }

    public static void setFirstPersonPass(boolean pass) { FIRST_PERSON_PASS.set(pass); }
}
