// Stand-in host (plays Fabric Loader's mixin service; not its code): the Mixin service, its bootstrap, properties, side agent, logger and error handler.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.mixin.transformer.throwables.IllegalClassLoadError;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinServiceBootstrap;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class MixinHost extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IMixinAuditTrail {
    private static volatile IMixinTransformer transformer;
    /** The loader of the running host: Mixin finds classes through it. */
    static volatile HostLoader loader;

    /** Starts Mixin once: the configs, MixinExtras, then the DEFAULT phase and its transformer. */
    static synchronized void boot(Map<String, String> configs) {
        if (transformer != null) return;
        MixinBootstrap.init();
        configs.forEach((config, mod) -> Mixins.addConfiguration(config, new ContainerHandleVirtual(mod)));
        for (org.spongepowered.asm.mixin.transformer.Config c : Mixins.getConfigs()) {
            String mod = configs.get(c.getName());
            if (mod != null) c.getConfig().decorate(org.spongepowered.asm.mixin.FabricUtil.KEY_MOD_ID, mod);
        }
        Mixins.registerErrorHandlerClass(Errors.class.getName());
        try {
            Method go = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            go.setAccessible(true);
            go.invoke(null, MixinEnvironment.Phase.INIT);
            go.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to its DEFAULT phase", e);
        }
        transformer = ((MixinHost) MixinService.getService()).getInternal(IMixinTransformerFactory.class).createTransformer();
        com.llamalad7.mixinextras.MixinExtrasBootstrap.init();
        Log.info("mixin configs " + configs.keySet() + " on side " + MixinEnvironment.getCurrentEnvironment().getSide());
    }

    /**
     * A class file with the mixins that target it applied. First strictly (an injector that finds
     * no target is an error, so it is reported), then, if that fails, leniently so the rest apply;
     * if that fails too the class loads untransformed. Every failure is logged with its reason.
     */
    static synchronized byte[] transform(String name, byte[] bytes) {
        IMixinTransformer t = transformer;
        if (t == null) return bytes;
        MixinEnvironment env = MixinEnvironment.getCurrentEnvironment();
        try {
            env.setOption(MixinEnvironment.Option.DEBUG_INJECTORS, true);
            return t.transformClassBytes(name, name, bytes);
        } catch (IllegalClassLoadError e) {
            throw e;
        } catch (Throwable strict) {
            // Fabric Loader has no lenient retry and no untransformed fallback. There, a mixin
            // that fails to apply makes its target class fail to load.
            Log.error("mixins on " + name + " failed; applying the others without the injector count check", strict);
            env.setOption(MixinEnvironment.Option.DEBUG_INJECTORS, false);
            try {
                return t.transformClassBytes(name, name, bytes);
            } catch (Throwable e) {
                Log.error("mixins failed on " + name + "; it is loaded without them", e);
                return bytes;
            }
        }
    }

    /** Loads every mixin target class not loaded yet (Mixin's audit), so all mixins apply, or report why not, at start. */
    static synchronized void audit() {
        IMixinTransformer t = transformer;
        if (t != null) t.audit(MixinEnvironment.getCurrentEnvironment());
    }

    // --- IMixinService ---
    @Override public String getName() { return "Host"; }
    @Override public boolean isValid() { return true; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return this; }
    @Override public Collection<String> getPlatformAgents() { return List.of(SideAgent.class.getName()); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual("host"); }
    @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_22; }
    @Override protected ILogger createLogger(String name) { return new Logger(name); }

    @Override
    public InputStream getResourceAsStream(String name) {
        return source().getResourceAsStream(name);
    }

    private static ClassLoader source() {
        HostLoader l = loader;
        return l != null ? l : MixinHost.class.getClassLoader();
    }

    // --- IClassProvider ---
    @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
    @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, source()); }
    @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, MixinHost.class.getClassLoader()); }

    // --- IClassBytecodeProvider ---
    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }
    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException { return getClassNode(name, runTransformers, 0); }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException, IOException {
        // runTransformers is ignored, and the bytes always come unmixed from the parent loader's
        // resource. Fabric Loader's service passes that flag on to choose whether its transformers
        // run.
        try (InputStream in = MixinHost.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, flags);
            return node;
        }
    }

    // --- IMixinAuditTrail: the log lists every mixin applied ---
    @Override public void onApply(String className, String mixinName) { Log.line("mixin", "applying " + mixinName + " to " + className); }
    @Override public void onPostProcess(String className) {}
    @Override public void onGenerate(String className, String generatorName) {}

    /** Names this service to Mixin (META-INF/services). */
    public static final class Bootstrap implements IMixinServiceBootstrap {
        @Override public String getName() { return "Host"; }
        @Override public String getServiceClassName() { return MixinHost.class.getName(); }
        @Override public void bootstrap() {}
    }

    /** Mixin's global properties: a plain map. */
    public static final class Properties implements IGlobalPropertyService {
        private record Key(String name) implements IPropertyKey {}
        private final Map<IPropertyKey, Object> values = new HashMap<>();
        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @SuppressWarnings("unchecked") @Override public synchronized <T> T getProperty(IPropertyKey key) { return (T) values.get(key); }
        @Override public synchronized void setProperty(IPropertyKey key, Object value) { values.put(key, value); }
        @SuppressWarnings("unchecked") @Override public synchronized <T> T getProperty(IPropertyKey key, T def) { return (T) values.getOrDefault(key, def); }
        @Override public synchronized String getPropertyString(IPropertyKey key, String def) { Object v = values.get(key); return v == null ? def : v.toString(); }
    }

    /** Tells Mixin the side: client (single-player runs both), so the configs' client lists apply. */
    public static final class SideAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
        @Override public void init() {}
        /**
         * This is always CLIENT, whatever is started. Fabric Loader reports the side it was
         * launched on, so a dedicated server gets SERVER there.
         */
        @Override public String getSideName() { return "CLIENT"; }
        @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
    }

    /** A mixin that can't be prepared is skipped (Mixin logs why); one that can't apply fails its class (see transform). */
    public static final class Errors implements IMixinErrorHandler {
        /**
         * Always WARN, whatever the config asks. Mixin's own default action can be an error that
         * stops the launch, as it does under Fabric Loader.
         */
        @Override public ErrorAction onPrepareError(IMixinConfig config, Throwable th, IMixinInfo mixin, ErrorAction action) { return ErrorAction.WARN; }
        @Override public ErrorAction onApplyError(String target, Throwable th, IMixinInfo mixin, ErrorAction action) { return action; }
    }

    /** Mixin's own logging, into the host log (its info and debug lines only with -Dhost.verbose=true). */
    static final class Logger extends LoggerAdapterAbstract {
        Logger(String id) { super(id); }
        @Override public String getType() { return "host"; }
        @Override public void catching(Level level, Throwable t) { log(level, "caught", t); }
        @Override public <T extends Throwable> T throwing(T t) { log(Level.WARN, "throwing", t); return t; }

        @Override
        public void log(Level level, String message, Object... params) {
            FormattedMessage m = new FormattedMessage(message, params);
            log(level, m.getMessage(), m.hasThrowable() ? m.getThrowable() : null);
        }

        @Override
        public void log(Level level, String message, Throwable t) {
            if (level.compareTo(Level.WARN) > 0 && !Log.VERBOSE) return;
            Log.line("mixin/" + level, message + (t == null ? "" : ": " + Log.reason(t)));
        }
    }
}
