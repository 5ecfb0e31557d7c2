/* Stand-in for the host (Minecraft): a player's progress on one advancement (done when every criterion is). */
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class AdvancementProgress {
    private final Map<String, CriterionProgress> criteria = new LinkedHashMap<>();

    public AdvancementProgress() {}

    public AdvancementProgress(Collection<String> criteria) { update(criteria); }

    /** Makes the progress track exactly these criteria (keeping what was already obtained). */
    public void update(Collection<String> names) {
        criteria.keySet().retainAll(names);
        for (String n : names) criteria.computeIfAbsent(n, k -> new CriterionProgress());
    }

    public boolean isDone() {
        return !criteria.isEmpty() && criteria.values().stream().allMatch(CriterionProgress::isDone);
    }

    /** Marks a criterion obtained; false if unknown or already done. */
    public boolean grantProgress(String name) {
        CriterionProgress c = criteria.get(name);
        if (c == null || c.isDone()) return false;
        c.grant();
        return true;
    }

    public boolean revokeProgress(String name) {
        CriterionProgress c = criteria.get(name);
        if (c == null || !c.isDone()) return false;
        c.revoke();
        return true;
    }

    @Nullable public CriterionProgress getCriterion(String name) { return criteria.get(name); }

    public Iterable<String> getRemainingCriteria() { return names(false); }

    private List<String> names(boolean done) {
        List<String> out = new ArrayList<>();
        criteria.forEach((k, v) -> { if (v.isDone() == done) out.add(k); });
        return out;
    }

    @Override public String toString() { return "AdvancementProgress" + names(true) + "/" + criteria.keySet(); }
}
