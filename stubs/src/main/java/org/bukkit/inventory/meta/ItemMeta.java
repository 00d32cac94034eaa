// Stand-in for the Bukkit API: an item's enchantments.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

    /** Records the enchantment at that level; no level is refused, as the plugin always allows any. */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        enchants.put(enchantment, level);
        return true;
    }

    /**
     * A live map here; Bukkit returns an unmodifiable copy.
     */
    public Map<Enchantment, Integer> getEnchants() { return enchants; }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.enchants.putAll(enchants);
        return copy;
    }
}
