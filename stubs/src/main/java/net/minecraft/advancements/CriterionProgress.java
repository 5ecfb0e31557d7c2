/* Stand-in for the host (Minecraft): whether (and when) one criterion of an advancement was obtained. */
package net.minecraft.advancements;

import java.time.Instant;

import org.jetbrains.annotations.Nullable;

public class CriterionProgress {
    @Nullable private Instant obtained;

    public boolean isDone() { return obtained != null; }
    public void grant() { obtained = Instant.now(); }
    public void revoke() { obtained = null; }
    @Nullable public Instant getObtained() { return obtained; }
}
