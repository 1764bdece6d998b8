// Stand-in host (plays Fabric Loader's class loading; not its code): child-first loader that hands game, stand-in and mod classes to Mixin.
package host;

import java.io.IOException;
import java.io.InputStream;

public final class HostLoader extends ClassLoader {
    /** Packages loaded here (through Mixin); everything else (Mixin, libraries, java) comes from the parent. */
    static final String[] OWN = {
        "net.minecraft.", "net.bettercombat.", "net.spell_engine.", "net.spell_power.", "net.puffish.",
        "dev.kosmx.", "dev.emi.", "com.natamus.", "net.fabricmc.", "dev.architectury.", "com.terraformersmc.",
        "com.mojang.", "net.jalvoto.combat_styles.", "architectury_inject_", "host.game."
    };

    static { registerAsParallelCapable(); }

    public HostLoader(ClassLoader parent) { super("host", parent); }

    public static boolean own(String name) {
        for (String p : OWN) if (name.startsWith(p)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!own(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = bytes(name);
        if (bytes == null) throw new ClassNotFoundException(name);
        bytes = MixinHost.transform(name, bytes);
        // Defined without a protection domain, so these classes get the default one, whose code
        // source is null. Fabric Loader defines each class with the code source of the jar or
        // folder it came from.
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** The untransformed class file of a class on the classpath, or null. */
    byte[] bytes(String name) {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
