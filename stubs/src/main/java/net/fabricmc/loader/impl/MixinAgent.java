/*
 * Stand-in for the loaders' mixin hook: a Java agent (-javaagent:stubs.jar[=fabric|neoforge]) that
 * applies the mixin configs the chosen loader's metadata lists, with the served sponge-mixin.
 */
package net.fabricmc.loader.impl;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) {
        if (args != null && !args.isBlank()) System.setProperty("standin.loader", args.trim());
        List<String> configs = ModMetadata.mixinConfigs(ModMetadata.loader());
        if (configs.isEmpty()) return;
        // Named outright: the library's own services listed before ours on the class path do not load.
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        // The stand-in runs the client (with its integrated server), so the configs' client mixins apply too.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        configs.forEach(Mixins::addConfiguration);
        // Without this switch the library applies nothing.
        StandInMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = StandInMixinService.factory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> cls, ProtectionDomain pd, byte[] bytes) {
                // Mixins target game classes only; everything else loads untouched.
                if (loader == null || name == null || !(name.startsWith("net/minecraft/") || name.startsWith("com/mojang/"))) {
                    return null;
                }
                try {
                    String dotted = name.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // The JVM would swallow it; say which class failed.
                    System.err.println("[mixin] failed to transform " + name + ": " + t);
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }
}
