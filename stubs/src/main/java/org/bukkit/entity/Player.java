// Stand-in for the Bukkit API: a player; an op holds every permission, others none. Messages are printed and kept.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private Block targetBlock;

    public Player(String name, boolean op, Location location) {
        this.name = name;
        this.op = op;
        teleport(location);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    public List<String> getMessages() { return messages; }

    @Override
    public boolean hasPermission(String name) { return op; }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

    /** The block the player looks at, as the server set it; the distance is not measured. */
    public Block getTargetBlockExact(int maxDistance) { return targetBlock; }

    public void setTargetBlock(Block block) { targetBlock = block; }

    public PlayerInventory getInventory() { return inventory; }

    /**
     * Only prints here; Bukkit plays the sound to this player.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[" + name + "] sound " + sound + " at " + location);
    }
}
