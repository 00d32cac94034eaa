// Stand-in for the Bukkit API: an entity in a world; there are no physics, so velocity and glow change nothing.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public abstract class Entity {
    private Location location;
    private boolean valid = true;

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    /**
     * Ignored here, unlike Bukkit, which sets the entity's motion.
     */
    public void setVelocity(Vector velocity) {}

    public void setGlowing(boolean glowing) {}

    public boolean isValid() { return valid; }

    public void remove() {
        valid = false;
        getWorld().getEntities().remove(this);
    }
}
