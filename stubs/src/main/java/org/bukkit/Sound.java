// Stand-in for the Bukkit API: the sounds the plugin plays.
package org.bukkit;

public enum Sound { BLOCK_AMETHYST_BLOCK_CHIME, ITEM_SHIELD_BLOCK, ENTITY_FIREWORK_ROCKET_BLAST, ENTITY_PLAYER_LEVELUP }
