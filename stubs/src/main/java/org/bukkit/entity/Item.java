// Stand-in for the Bukkit API: an item stack lying in the world; nobody picks it up, so the pickup delay changes nothing.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack stack;

    public Item(ItemStack stack) { this.stack = stack; }

    public void setPickupDelay(int delay) {}

    @Override
    public String toString() { return "item at " + getLocation() + ": " + stack; }
}
