/*
 * Presents the registered custom hook ids as editor choices under the hook key. Each id's option
 * fields come from its hook, and an unknown id gets an empty list.
 */
package net.jalvoto.combat_styles.custom;

import java.util.List;

import net.jalvoto.combat_styles.config.ChoiceSource;
import net.jalvoto.combat_styles.config.OptionField;

/** The registered custom hooks as editor choices. */
public final class CustomChoices implements ChoiceSource {
    @Override
    public String selector() {
        return CustomUse.KEY_HOOK;
    }

    @Override
    public List<String> values() {
        return CustomRegistry.ids();
    }

    @Override
    public List<OptionField> options(String value) {
        return CustomRegistry.optionsFor(value);
    }
}
