// Stand-in for the Bukkit API: the block and item types that the plugin, the server and config.yml name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, BEDROCK, OBSIDIAN, PURPLE_SHULKER_BOX, RED_SHULKER_BOX,
    DIAMOND, IRON_INGOT, GOLDEN_APPLE, ENDER_PEARL, DIAMOND_SWORD, NETHERITE_INGOT;

    /** The type of that name, in any case and with or without "minecraft:", or null. */
    public static Material matchMaterial(String name) {
        // Unlike Bukkit, spaces are not turned into underscores.
        String upper = name.toUpperCase(Locale.ROOT);
        try {
            return valueOf(upper.startsWith("MINECRAFT:") ? upper.substring(10) : upper);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
