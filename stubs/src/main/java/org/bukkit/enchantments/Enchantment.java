// Stand-in for the Bukkit API: an enchantment, known by its key.
package org.bukkit.enchantments;

import java.util.Set;

import org.bukkit.NamespacedKey;

public record Enchantment(NamespacedKey key) {
    private static final Set<String> KNOWN = Set.of("sharpness", "unbreaking", "protection", "efficiency");

    /** The enchantment under that key, or null. */
    public static Enchantment getByKey(NamespacedKey key) {
        // Only these four keys are known here; Bukkit finds every registered enchantment.
        return key.namespace().equals("minecraft") && KNOWN.contains(key.key()) ? new Enchantment(key) : null;
    }

    @Override
    public String toString() { return key.key(); }
}
