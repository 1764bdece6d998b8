// Stand-in for Architectury's ExpectPlatform.Transformed marker; not Architectury's code.
// Top-level under the binary name so the mod's `import ...ExpectPlatform$Transformed` resolves.
package dev.architectury.injectables.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ExpectPlatform$Transformed {
}
