// Stand-in for the Bukkit API: a point in a world, equal to another at the same world and coordinates.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

public class Location {
    /**
     * This stub has no yaw or pitch, which Bukkit's Location holds and compares in equals.
     */
    private final World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    @Override
    public Location clone() { return new Location(world, x, y, z); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location l && l.world == world
                && Double.compare(l.x, x) == 0 && Double.compare(l.y, y) == 0 && Double.compare(l.z, z) == 0;
    }

    @Override
    public int hashCode() { return Objects.hash(world, x, y, z); }

    @Override
    public String toString() { return world.getName() + " " + x + " " + y + " " + z; }
}
