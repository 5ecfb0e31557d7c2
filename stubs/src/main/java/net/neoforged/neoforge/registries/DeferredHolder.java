/* Stand-in for NeoForge's DeferredHolder: a registry entry that resolves once its RegisterEvent has run. */
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A holder gets its value only from DeferredRegister's bind call, whereas NeoForge's holder looks
 * its key up in the registry.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    void bind(Object registered) {
        @SuppressWarnings("unchecked") T t = (T) registered;
        value = t;
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return value;
    }

    public boolean isBound() { return value != null; }
    public ResourceKey<R> getKey() { return key; }
    public Identifier getId() { return key.identifier(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeferredHolder<?, ?> h && h.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
