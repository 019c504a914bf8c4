// Stand-in for Fabric Loader: a Java agent that boots the real Mixin library, adds the mixin
// configs of every fabric.mod.json on the class path, weaves each class as it loads and starts
// the mods' client entrypoints.
package net.fabricmc.loader;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public class Loader {
    /** The client entrypoints created, in start order. */
    public static final List<ClientModInitializer> CLIENT_ENTRYPOINTS = new ArrayList<>();
    private static final ThreadLocal<Boolean> TRANSFORMING = ThreadLocal.withInitial(() -> false);

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);

        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = new JsonParser().parse(in).getAsJsonObject();
                mods.add(mod);
                if (!mod.has("mixins")) continue;
                // Entries are read only as strings; Fabric Loader also accepts an object with a
                // config name and an environment, which getAsString here would reject with an
                // exception.
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    Mixins.addConfiguration(config.getAsString());
                }
            }
        }

        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                // Classes that Mixin loads while it weaves are left as they are.
                if (loader == null || name == null || TRANSFORMING.get()) return null;
                TRANSFORMING.set(true);
                try {
                    String className = name.replace('/', '.');
                    return MixinService.transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable t) {
                    t.printStackTrace(); // the JVM would drop it silently
                    return null;
                } finally {
                    TRANSFORMING.set(false);
                }
            }
        });

        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("client")) continue;
            for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
                // Only a plain class name is handled here; Fabric Loader also accepts a
                // class::member reference and an object naming a language adapter.
                ClientModInitializer initializer = (ClientModInitializer) Class.forName(entrypoint.getAsString())
                        .getDeclaredConstructor().newInstance();
                CLIENT_ENTRYPOINTS.add(initializer);
                initializer.onInitializeClient();
            }
        }
    }
}
