// Stand-in for the Bukkit API: the particles the plugin spawns.
package org.bukkit;

public enum Particle { HAPPY_VILLAGER, WITCH, TOTEM_OF_UNDYING }
