// Stand-in for the Bukkit API: a world of blocks (STONE where none was set) and entities; sounds and particles are printed.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z));
    }

    /**
     * The live list is returned, so changing it changes the world; Bukkit returns a new list.
     */
    public List<Entity> getEntities() { return entities; }

    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        try {
            T entity = clazz.getConstructor().newInstance();
            entity.teleport(location);
            function.accept(entity);
            entities.add(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot spawn " + clazz, e);
        }
    }

    public Item dropItem(Location location, ItemStack item) {
        Item entity = new Item(item);
        entity.teleport(location);
        entities.add(entity);
        return entity;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("sound " + sound + " at " + location);
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        System.out.println("particle " + particle + " x" + count + " at " + location);
    }
}
