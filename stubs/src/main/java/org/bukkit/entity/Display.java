// Stand-in for the Bukkit API: an entity that shows something.
package org.bukkit.entity;

public abstract class Display extends Entity {
    /**
     * Bukkit also has FIXED, VERTICAL and HORIZONTAL.
     */
    public enum Billboard { CENTER }
}
