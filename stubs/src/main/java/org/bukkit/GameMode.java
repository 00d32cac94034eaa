// Stand-in for the Bukkit API: a player's game mode.
package org.bukkit;

/**
 * Only two of Bukkit's four modes.
 */
public enum GameMode { SURVIVAL, CREATIVE }
