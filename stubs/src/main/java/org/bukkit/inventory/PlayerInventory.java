// Stand-in for the Bukkit API: a player's 36 slots.
package org.bukkit.inventory;

public class PlayerInventory {
    private final ItemStack[] contents = new ItemStack[36];

    /** The first slot that holds nothing, or -1. */
    public int firstEmpty() {
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null) return i;
        }
        return -1;
    }

    /** Puts each stack into the first empty slot; one that finds none is lost. */
    public void addItem(ItemStack... items) {
        // Bukkit merges into like stacks and returns the leftovers.
        for (ItemStack item : items) {
            int slot = firstEmpty();
            if (slot >= 0) contents[slot] = item;
        }
    }

    public ItemStack[] getContents() { return contents.clone(); }
}
