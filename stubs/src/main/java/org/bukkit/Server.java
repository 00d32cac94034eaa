// Stand-in for the Bukkit API's Server, and a small host in place of a Minecraft server: it loads one plugin
// through its plugin.yml and drives it from console lines, one action a line (see README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final String USAGE = "usage: join NAME [op] | look|break|click NAME X Y Z | cmd|tab NAME LINE"
            + " | mode NAME creative|survival | tick N | block X Y Z | entities | inv NAME | restart | stop";

    private final File folder;
    private final File jar;
    private final World world = new World("world");
    private final Map<String, Player> players = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { System.out.println("[console] " + message); }

        @Override
        public boolean hasPermission(String name) { return true; }
    };
    private JavaPlugin plugin;

    /** A server in folder with one world; the plugin comes from jar, or from this class path when jar is null. */
    public Server(File folder, File jar) {
        this.folder = folder;
        this.jar = jar;
        // Overwrites any earlier server; Bukkit's setServer throws once a server is set.
        Bukkit.setServer(this);
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) root.removeHandler(handler);
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + record.getLoggerName() + "] " + record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
    }

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Server server = new Server(new File("."), new File(args[0]));
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            server.handle(line);
        }
        server.disable();
    }

    /** Loads the plugin named by plugin.yml, with its data folder at plugins/NAME, and enables it. */
    @SuppressWarnings("unchecked")
    public void enable() {
        try {
            ClassLoader loader = jar == null ? getClass().getClassLoader()
                    : new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
            Map<String, Object> description;
            try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
                description = new Yaml().load(in);
            }
            Map<String, PluginCommand> commands = new HashMap<>();
            for (Object name : ((Map<Object, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
                commands.put(name.toString(), new PluginCommand());
            }
            // Only name, main and commands are read; Bukkit also requires a version in plugin.yml.
            String name = description.get("name").toString();
            plugin = Class.forName(description.get("main").toString(), true, loader)
                    .asSubclass(JavaPlugin.class).getConstructor().newInstance();
            plugin.setup(this, name, new File(folder, "plugins/" + name), commands);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load the plugin", e);
        }
        // onLoad is never called here; Bukkit calls it at load, before onEnable.
        plugin.onEnable();
    }

    /** Disables the plugin and drops its tasks, listeners and commands. */
    public void disable() {
        plugin.onDisable();
        tasks.forEach(BukkitRunnable::cancel);
        tasks.clear();
        pluginManager.unregisterAll();
        plugin = null;
    }

    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    public PluginManager getPluginManager() { return pluginManager; }

    public void schedule(BukkitRunnable task) { tasks.add(task); }

    /** Carries out one console line and prints what happens; a line it cannot read prints the usage. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "look" -> player(words[1]).setTargetBlock(block(words, 2));
                case "cmd" -> command(sender(words[1]), line.trim().split(" ", 3)[2]);
                case "tab" -> System.out.println(tabComplete(sender(words[1]), line.stripLeading().split(" ", 3)[2]));
                case "break" -> breakBlock(player(words[1]), block(words, 2));
                case "click" -> call(new PlayerInteractEvent(player(words[1]), Action.RIGHT_CLICK_BLOCK, block(words, 2)));
                case "mode" -> player(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase(Locale.ROOT)));
                case "tick" -> tick(Integer.parseInt(words[1]));
                case "block" -> System.out.println(block(words, 1).getType());
                case "entities" -> world.getEntities().forEach(System.out::println);
                case "inv" -> Arrays.stream(player(words[1]).getInventory().getContents())
                        .filter(Objects::nonNull).forEach(System.out::println);
                case "restart" -> {
                    disable();
                    enable();
                }
                default -> throw new IllegalArgumentException(words[0]);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            System.out.println(USAGE);
        }
    }

    /** A player joins at 0 65 0 in survival; an op holds every permission. */
    public Player join(String name, boolean op) {
        Player player = new Player(name, op, new Location(world, 0, 65, 0));
        players.put(name, player);
        return player;
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private CommandSender sender(String name) { return name.equals("console") ? console : player(name); }

    private Block block(String[] words, int from) {
        return world.getBlockAt(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]),
                Integer.parseInt(words[from + 2]));
    }

    /** The sender types a command line, such as "mbox create common". */
    public void command(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            // The executor's return value is ignored; on false, Bukkit sends the usage from
            // plugin.yml.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** The completions for the last, maybe partial or empty, word of a command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        // Bukkit falls back to a TabCompleter executor, then to player names, instead of an empty
        // list.
        if (command == null || command.getTabCompleter() == null) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The player breaks the block; unless a listener cancels it, the block becomes AIR. */
    public void breakBlock(Player player, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        call(event);
        // No items drop here, unlike a survival break in Bukkit.
        if (!event.isCancelled()) block.setType(Material.AIR);
    }

    private void call(Event event) { pluginManager.callEvent(event); }

    /** Ticks pass, 20 a second; due tasks run in the order they were scheduled. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            new ArrayList<>(tasks).forEach(BukkitRunnable::tick);
            tasks.removeIf(BukkitRunnable::isCancelled);
        }
    }
}
