package architectury_inject_combat_styles_common_663de0cc59bf4db39f58cca95b9e7ee7_c8c66f926d3ff8748212a356d1f60e69f807a4f8e22b664177713ccc0215d840combat_stylescommon110devjar;

public final class PlatformMethods {
    
    private static final String KEY = "fabric";
    
    /**
     * @return the name of the current loader target
     */
    public static String getCurrentTarget() {
        // Returns the constant; no loader detection happens here.
        return KEY;
    }
    
}
