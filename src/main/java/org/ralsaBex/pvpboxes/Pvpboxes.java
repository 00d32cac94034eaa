/*
 * Runs as a Bukkit plugin that turns chosen blocks into breakable loot boxes, each with a floating
 * text display showing hits left or cooldown seconds. Box types are read from the plugin config
 * into boxConfigs, and placed boxes live in activeBoxes keyed by block location. They are mirrored
 * to boxes.yml after hits, creation, removal, cooldown end and shutdown. Survival breaks are
 * cancelled and count down a box's hits; at zero a three-second orbiting item animation plays,
 * eight random loot items go to the player, and a per-second timer keeps the block swapped until
 * the box is restored. Types must be loaded before saved boxes, since each saved box is resolved
 * against its type.
 */
package org.ralsaBex.pvpboxes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Display;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Pvpboxes extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    /**
     * Keyed by block-aligned locations from Block.getLocation, which is how the break and interact
     * handlers look up event blocks, so there is one box per block.
     */
    private final Map<Location, BoxData> activeBoxes = new HashMap<>();
    /**
     * Box types keyed by the lower-cased config key; command arguments are lower-cased before
     * lookup, and the same key is stored on each box and written to boxes.yml.
     */
    private final Map<String, BoxConfig> boxConfigs = new HashMap<>();
    /**
     * Already colorized; prepended to most player messages.
     */
    private String prefix;
    private File boxesFile;
    /**
     * Holds the last loaded or saved boxes.yml contents; saveBoxes replaces it with a fresh
     * configuration each time.
     */
    private FileConfiguration boxesConfig;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if none exists yet, so loadPluginConfig below has
        // something to read.
        saveDefaultConfig();
        // Must run before loading saved boxes, because loadBoxes skips any saved box whose type is
        // not yet in boxConfigs.
        loadPluginConfig();

        // Загружаем сохраненные ящики
        loadBoxes();

        getServer().getPluginManager().registerEvents(this, this);

        // getCommand returns null when mbox is not declared for the plugin, so executor and
        // completer are only set when it exists.
        if (getCommand("mbox") != null) {
            getCommand("mbox").setExecutor(this);
            getCommand("mbox").setTabCompleter(this);
        }

        getLogger().info("PvPBoxes успешно запущен!");
    }

    @Override
    public void onDisable() {
        // Сохраняем ящики перед выключением
        saveBoxes();

        // Saving happens first, while activeBoxes still holds every box; removing each box then
        // cancels its cooldown timer and deletes its text display so no hologram stays in the
        // world, while the blocks themselves are left as they are.
        for (BoxData box : activeBoxes.values()) {
            box.remove();
        }
        activeBoxes.clear();
        getLogger().info("PvPBoxes выключен, голограммы удалены.");
    }

    // ========== ПОМОЩНОЙ МЕТОД ДЛЯ ЦВЕТНОГО ТЕКСТА ==========
    private String colorize(String message) {
        // Translates & colour codes into section-sign codes; text already using § passes through
        // unchanged, and null becomes an empty string so callers never concatenate "null".
        if (message == null) return "";
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    // ========== ЗАГРУЗКА ЯЩИКОВ ИЗ boxes.yml ==========
    private void loadBoxes() {
        // Set even when the file is absent, so a later saveBoxes writes to the same path.
        boxesFile = new File(getDataFolder(), "boxes.yml");

        if (!boxesFile.exists()) {
            getLogger().info("Файл boxes.yml не найден, создаем новый...");
            return;
        }

        boxesConfig = YamlConfiguration.loadConfiguration(boxesFile);

        if (boxesConfig.getConfigurationSection("boxes") == null) {
            getLogger().info("Нет сохраненных ящиков.");
            return;
        }

        int loaded = 0;
        // getKeys(false) lists only the direct children of boxes, one per saved box such as
        // box_world_10_64_-3.
        for (String key : boxesConfig.getConfigurationSection("boxes").getKeys(false)) {
            try {
                String worldName = boxesConfig.getString("boxes." + key + ".world");
                double x = boxesConfig.getDouble("boxes." + key + ".x");
                double y = boxesConfig.getDouble("boxes." + key + ".y");
                double z = boxesConfig.getDouble("boxes." + key + ".z");
                String type = boxesConfig.getString("boxes." + key + ".type");
                int clicksLeft = boxesConfig.getInt("boxes." + key + ".clicks-left");
                boolean isCooldown = boxesConfig.getBoolean("boxes." + key + ".is-cooldown");
                int cooldownTime = boxesConfig.getInt("boxes." + key + ".cooldown-time");

                // A box whose world is not loaded is skipped; since saveBoxes writes only boxes
                // present in activeBoxes, the next save leaves it out of the file.
                World world = Bukkit.getWorld(worldName);
                if (world == null) {
                    getLogger().warning("Мир '" + worldName + "' не найден для ящика " + key);
                    continue;
                }

                Location loc = new Location(world, x, y, z);
                // An air block means the box block was removed while the plugin was off; any other
                // block type is accepted as it is.
                if (loc.getBlock().getType() == Material.AIR) {
                    getLogger().warning("Блок ящика " + key + " не найден, пропускаем.");
                    continue;
                }

                BoxConfig bConfig = boxConfigs.get(type);
                if (bConfig == null) {
                    getLogger().warning("Тип ящика '" + type + "' не найден в конфиге для " + key);
                    continue;
                }

                // The constructor spawns a fresh text display and sets clicksLeft to maxClicks,
                // which the saved count then overwrites.
                BoxData box = new BoxData(bConfig, type, loc);
                box.clicksLeft = clicksLeft;

                if (isCooldown) {
                    box.isCooldown = true;
                    // Schedules the countdown task, whose first run comes 20 ticks later, so the
                    // overwrite below lands before any decrement.
                    box.startCooldown();
                    // While cooling down, clicksLeft holds the remaining seconds; startCooldown
                    // fills it with the full config.cooldownTime, so the saved cooldown-time is
                    // copied back after it and the countdown resumes from there.
                    box.clicksLeft = cooldownTime;
                    loc.getBlock().setType(bConfig.cooldownBlock);
                    box.updateHologram();
                } else {
                    box.updateHologram();
                }

                // The rebuilt location matches the map lookups because the saved coordinates were
                // whole numbers taken from a block location.
                activeBoxes.put(loc, box);
                loaded++;

            } catch (Exception e) {
                // A failure in one entry is logged and the remaining entries still load.
                getLogger().severe("Ошибка загрузки ящика " + key + ": " + e.getMessage());
            }
        }

        getLogger().info("Загружено " + loaded + " сохраненных ящиков.");
    }

    // ========== СОХРАНЕНИЕ ЯЩИКОВ В boxes.yml ==========
    private void saveBoxes() {
        if (boxesFile == null) {
            boxesFile = new File(getDataFolder(), "boxes.yml");
        }

        // Starting from an empty configuration means boxes no longer in activeBoxes disappear from
        // the file, which is rewritten whole each time.
        boxesConfig = new YamlConfiguration();

        int saved = 0;
        for (Map.Entry<Location, BoxData> entry : activeBoxes.entrySet()) {
            Location loc = entry.getKey();
            BoxData box = entry.getValue();

            // Key built from world name and block coordinates; a box in world at 10, 64, -3 gets
            // box_world_10_64_-3.
            String key = "box_" + loc.getWorld().getName() + "_" +
                    loc.getBlockX() + "_" +
                    loc.getBlockY() + "_" +
                    loc.getBlockZ();

            boxesConfig.set("boxes." + key + ".world", loc.getWorld().getName());
            boxesConfig.set("boxes." + key + ".x", loc.getX());
            boxesConfig.set("boxes." + key + ".y", loc.getY());
            boxesConfig.set("boxes." + key + ".z", loc.getZ());
            boxesConfig.set("boxes." + key + ".type", box.getTypeKey());
            // While cooling down, getClicksLeft is the remaining seconds, and both clicks-left and
            // cooldown-time receive that same counter; loadBoxes reads cooldown-time back only
            // when is-cooldown is true.
            boxesConfig.set("boxes." + key + ".clicks-left", box.getClicksLeft());
            boxesConfig.set("boxes." + key + ".is-cooldown", box.isCooldown());
            boxesConfig.set("boxes." + key + ".cooldown-time", box.getClicksLeft());

            saved++;
        }

        try {
            // A write failure is only logged; the in-memory boxes stay as they are.
            boxesConfig.save(boxesFile);
            getLogger().info("Сохранено " + saved + " ящиков в boxes.yml");
        } catch (Exception e) {
            getLogger().severe("Ошибка сохранения ящиков: " + e.getMessage());
        }
    }

    // ========== КОНФИГ ЯЩИКА ==========
    public class BoxConfig {
        /**
         * Stored already colorized.
         */
        String displayName;
        int maxClicks;
        Material shulkerMaterial;
        Material cooldownBlock;
        int cooldownTime;
        List<ItemStack> loot = new ArrayList<>();
    }

    // ========== ДАННЫЕ ЯЩИКА ==========
    public class BoxData {
        private final BoxConfig config;
        private final String typeKey;
        private final Location location;
        /**
         * Two meanings: hits left while usable, seconds left while isCooldown is true.
         */
        private int clicksLeft;
        private TextDisplay textDisplay;
        private boolean isCooldown = false;
        /**
         * Non-null only while a countdown is scheduled.
         */
        private BukkitRunnable cooldownTask;

        public BoxData(BoxConfig config, String typeKey, Location loc) {
            this.config = config;
            this.typeKey = typeKey;
            this.location = loc.clone();
            this.clicksLeft = config.maxClicks;

            // Centres the display on the block horizontally and puts it half a block above the
            // block's top face.
            Location spawnLoc = loc.clone().add(0.5, 1.5, 0.5);
            // The initializer runs before the entity is added to the world, so it appears with its
            // text already set; the zero-alpha colour hides the background and see-through lets
            // the text show through blocks.
            this.textDisplay = spawnLoc.getWorld().spawn(spawnLoc, TextDisplay.class, display -> {
                display.setText(colorize(config.displayName + "\n§7Осталось ударов: §a" + clicksLeft));
                display.setBillboard(Display.Billboard.CENTER);
                display.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
                display.setSeeThrough(true);
            });
        }

        public void updateHologram() {
            // Does nothing when the display is null after remove() or is no longer a valid entity.
            if (textDisplay != null && textDisplay.isValid()) {
                if (isCooldown) {
                    textDisplay.setText(colorize(config.displayName + "\n§cПерезарядка: §e" + clicksLeft + " сек"));
                } else {
                    textDisplay.setText(colorize(config.displayName + "\n§7Осталось ударов: §a" + clicksLeft));
                }
            }
        }

        public void startCooldown() {
            // Cancels any earlier timer so two countdowns never decrement the same counter.
            if (cooldownTask != null) cooldownTask.cancel();

            isCooldown = true;
            // Reuses clicksLeft as the seconds counter; with cooldownTime 60 the display shows 60
            // and then drops by one each second.
            clicksLeft = config.cooldownTime;
            location.getBlock().setType(config.cooldownBlock);
            updateHologram();

            // Example with cooldownTime 3: the runs show 2, then 1, then at 0 the box refills to
            // maxClicks, the shulker block returns and the state is saved.
            cooldownTask = new BukkitRunnable() {
                @Override
                public void run() {
                    // Если ящик удалили
                    if (!activeBoxes.containsKey(location) || !isCooldown) {
                        // Also stops when isCooldown was cleared elsewhere, leaving clicksLeft
                        // untouched.
                        cancel();
                        return;
                    }

                    clicksLeft--;

                    if (clicksLeft <= 0) {
                        cancel();
                        isCooldown = false;
                        // Hits are refilled before the block is restored, so the next break starts
                        // a full round.
                        clicksLeft = config.maxClicks;

                        // Возвращаем шалкер
                        location.getBlock().setType(config.shulkerMaterial);

                        // ЗВУК ВОЗВРАТА
                        location.getWorld().playSound(location, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1f, 1f);
                        location.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, location.clone().add(0.5, 0.5, 0.5), 15, 0.3, 0.3, 0.3, 0);

                        updateHologram();
                        // Cleared so a later remove() has nothing left to cancel.
                        cooldownTask = null;

                        // Сохраняем состояние после кулдауна
                        saveBoxes();
                    } else {
                        updateHologram();
                    }
                }
            };
            // Starts after 20 ticks and repeats every 20, about once a second at the normal tick
            // rate; BoxData is an inner class, which also lets the task read activeBoxes and call
            // saveBoxes.
            cooldownTask.runTaskTimer(Pvpboxes.this, 20L, 20L);
        }

        /**
         * Cleans up only the timer and the hologram; the caller removes the map entry, and the
         * block is left in place.
         */
        public void remove() {
            if (cooldownTask != null) {
                cooldownTask.cancel();
                cooldownTask = null;
            }
            if (textDisplay != null) {
                textDisplay.remove();
                textDisplay = null;
            }
        }

        public BoxConfig getConfig() { return config; }
        public Location getLocation() { return location; }
        public int getClicksLeft() { return clicksLeft; }
        public boolean isCooldown() { return isCooldown; }
        /**
         * No lower bound here; the break handler starts the cooldown once the count reaches zero
         * or below.
         */
        public void decrementClicks() { clicksLeft--; }
        public String getTypeKey() { return typeKey; }
    }

    // ========== ЗАГРУЗКА КОНФИГА ==========
    private void loadPluginConfig() {
        // reloadConfig rereads config.yml from disk so /mbox reload sees edits; boxConfigs is
        // cleared first so types deleted from the file disappear.
        reloadConfig();
        FileConfiguration config = getConfig();
        boxConfigs.clear();

        // The default uses § codes, which colorize passes through unchanged.
        prefix = colorize(config.getString("messages.prefix", "§c§lPvPBoxes §8» §r"));

        // Загружаем ящики из секции boxes
        if (config.getConfigurationSection("boxes") == null) {
            getLogger().warning("Секция 'boxes' не найдена в конфигурации!");
            // Returns with no types loaded, so loadBoxes then skips every saved box.
            return;
        }

        for (String key : config.getConfigurationSection("boxes").getKeys(false)) {
            try {
                BoxConfig bConfig = new BoxConfig();

                // Название (с поддержкой цветов)
                bConfig.displayName = colorize(config.getString("boxes." + key + ".display-name", "§7Ящик"));

                // Основные настройки
                bConfig.maxClicks = config.getInt("boxes." + key + ".clicks", 5);
                // Defaults are 5 hits and 60 seconds when the keys are absent.
                bConfig.cooldownTime = config.getInt("boxes." + key + ".cooldown-time", 60);

                // Материалы
                String matName = config.getString("boxes." + key + ".shulker-material", "PURPLE_SHULKER_BOX");
                // matchMaterial accepts names such as purple_shulker_box in any case; unknown
                // names fall back to the defaults instead of failing.
                bConfig.shulkerMaterial = Material.matchMaterial(matName);
                if (bConfig.shulkerMaterial == null) bConfig.shulkerMaterial = Material.PURPLE_SHULKER_BOX;

                String coolBlockName = config.getString("boxes." + key + ".cooldown-block", "BEDROCK");
                bConfig.cooldownBlock = Material.matchMaterial(coolBlockName);
                if (bConfig.cooldownBlock == null) bConfig.cooldownBlock = Material.BEDROCK;

                // лут!!!
                List<String> lootStrings = config.getStringList("boxes." + key + ".loot");
                // Entries that fail to parse come back null and are dropped, so a list of only bad
                // entries ends up empty.
                for (String lootStr : lootStrings) {
                    ItemStack item = parseLootString(lootStr);
                    if (item != null) {
                        bConfig.loot.add(item);
                    }
                }

                // Если в конфиге пусто, значит, вернуть алмаз
                if (bConfig.loot.isEmpty()) {
                    // The diamond fallback keeps startLootAnimation from drawing from an empty
                    // list.
                    getLogger().warning("У ящика '" + key + "' нет лута! Добавьте предметы в секцию loot.");
                    bConfig.loot.add(new ItemStack(Material.DIAMOND, 1));
                }

                // Lower-cased so that a key written as Warrior matches the lower-cased text that
                // commands and tab completion compare.
                boxConfigs.put(key.toLowerCase(), bConfig);
                getLogger().info("Загружен ящик: " + key + " (" + bConfig.loot.size() + " предметов)");

            } catch (Exception e) {
                // A failure in one type is logged and the loop continues with the next key.
                getLogger().severe("Ошибка загрузки ящика '" + key + "': " + e.getMessage());
            }
        }
    }

    // ========== РАЗБОР ПРЕДМЕТА ИЗ СТРОКИ ==========
    private ItemStack parseLootString(String lootStr) {
        // Parses MATERIAL[:amount[:enchant=level,enchant=level]];
        // DIAMOND_SWORD:1:sharpness=5,unbreaking=3 gives one sword with both enchantments.
        try {
            String[] parts = lootStr.split(":");
            Material mat = Material.matchMaterial(parts[0]);
            if (mat == null) return null;

            int amount = 1;
            if (parts.length > 1) {
                // A non-number here throws, and the catch below discards the whole entry with a
                // warning.
                amount = Integer.parseInt(parts[1]);
            }

            // The amount is capped at 64, so IRON_INGOT:100 yields a stack of 64.
            ItemStack item = new ItemStack(mat, Math.min(amount, 64));

            // Зачарование
            if (parts.length > 2 && !parts[2].isEmpty()) {
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    String[] enchants = parts[2].split(",");
                    for (String enchStr : enchants) {
                        if (!enchStr.isEmpty()) {
                            String[] enchParts = enchStr.split("=");
                            if (enchParts.length == 2) {
                                // Names are looked up in the minecraft namespace after
                                // lower-casing, so SHARPNESS and sharpness both work; unknown
                                // names are skipped.
                                Enchantment enchant = Enchantment.getByKey(
                                        NamespacedKey.minecraft(enchParts[0].toLowerCase())
                                );
                                if (enchant != null) {
                                    try {
                                        int level = Integer.parseInt(enchParts[1]);
                                        // The true flag lets the level exceed the normal maximum,
                                        // for example sharpness=10.
                                        meta.addEnchant(enchant, level, true);
                                    } catch (NumberFormatException e) {
                                        // Invalid level, skip
                                    }
                                }
                            }
                        }
                    }
                    // The edited meta must be set back on the stack for the enchantments to take
                    // effect.
                    item.setItemMeta(meta);
                }
            }

            return item;
        } catch (Exception e) {
            getLogger().warning("Ошибка разбора предмета: " + lootStr);
            return null;
        }
    }

    // ========== КОМАНДЫ ==========
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, help is shown instead of an error.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // КОМАНДА: /mbox reload
        if (args[0].equalsIgnoreCase("reload")) {
            // Reload and create share the pvpboxes.admin permission; message texts come from the
            // messages section with built-in fallbacks.
            if (!sender.hasPermission("pvpboxes.admin")) {
                sender.sendMessage(prefix + colorize(getConfig().getString("messages.no-permission", "§cУ вас нет прав!")));
                return true;
            }
            loadPluginConfig();
            sender.sendMessage(prefix + colorize(getConfig().getString("messages.config-reloaded", "§aКонфигурация перезагружена!")));
            return true;
        }

        // КОМАНДА: /mbox create [type]
        if (args[0].equalsIgnoreCase("create")) {
            // create needs a player because the target block comes from where that player is
            // looking.
            if (!(sender instanceof Player player)) {
                sender.sendMessage("§cЭту команду может использовать только игрок!");
                return true;
            }

            if (!player.hasPermission("pvpboxes.admin")) {
                player.sendMessage(prefix + colorize(getConfig().getString("messages.no-permission", "§cУ вас нет прав!")));
                return true;
            }

            if (args.length < 2) {
                player.sendMessage(prefix + "§cИспользование: /" + label + " create [тип]");
                player.sendMessage("§7Доступные типы: §f" + String.join("§7, §f", boxConfigs.keySet()));
                return true;
            }

            // Lower-cased to match the keys stored by loadPluginConfig.
            String type = args[1].toLowerCase();

            if (!boxConfigs.containsKey(type)) {
                player.sendMessage(prefix + "§cТакого типа ящика нет! Доступные варианты: §f" +
                        String.join("§7, §f", boxConfigs.keySet()));
                return true;
            }

            // Получаем блок, на который смотрит игрок
            Block targetBlock = player.getTargetBlockExact(5);
            if (targetBlock == null || targetBlock.getType() == Material.AIR) {
                player.sendMessage(prefix + colorize(getConfig().getString("messages.not-looking-at-block", "§cВы не смотрите на блок!")));
                return true;
            }

            BoxConfig bConfig = boxConfigs.get(type);
            // Whatever block is targeted is replaced by the type's shulker material.
            targetBlock.setType(bConfig.shulkerMaterial);

            Location loc = targetBlock.getLocation();
            // Creating on an existing box first cancels its timer and deletes its hologram; put
            // below then replaces the entry.
            if (activeBoxes.containsKey(loc)) {
                activeBoxes.get(loc).remove();
            }

            activeBoxes.put(loc, new BoxData(bConfig, type, loc));

            // Сохраняем новый ящик
            saveBoxes();

            player.sendMessage(prefix + colorize(getConfig().getString("messages.box-created", "§aЯщик %box% создан!").replace("%box%", bConfig.displayName)));
            return true;
        }

        // Unknown subcommands fall through to the help text.
        sendHelp(sender);
        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6§l=== Помощь по PvPBoxes ===");
        sender.sendMessage("§e/mbox create [тип] §7- Создать ящик на блоке перед собой");
        sender.sendMessage("§e/mbox reload §7- Перезагрузить файл конфигурации");

        if (!boxConfigs.isEmpty()) {
            sender.sendMessage("§7Доступные типы: §f" + String.join("§7, §f", boxConfigs.keySet()));
        }
    }

    // ========== ТАБ КОМАНД ==========
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Senders without the admin permission get no suggestions.
        if (!sender.hasPermission("pvpboxes.admin")) return completions;

        // The first argument completes subcommands, and the second after create completes box
        // types, both by case-insensitive prefix; cr suggests create.
        if (args.length == 1) {
            List<String> subCommands = Arrays.asList("create", "reload");
            for (String sub : subCommands) {
                if (sub.toLowerCase().startsWith(args[0].toLowerCase())) {
                    completions.add(sub);
                }
            }
        }
        else if (args.length == 2 && args[0].equalsIgnoreCase("create")) {
            for (String boxType : boxConfigs.keySet()) {
                if (boxType.toLowerCase().startsWith(args[1].toLowerCase())) {
                    completions.add(boxType);
                }
            }
        }

        return completions;
    }

    // ========== СОБЫТИЯ: ЛОМАНИЕ ==========
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Only blocks registered in activeBoxes are handled; other breaks go ahead normally.
        Location loc = event.getBlock().getLocation();
        BoxData box = activeBoxes.get(loc);

        if (box == null) return;

        Player player = event.getPlayer();

        // КРЕАТИВ
        if (player.getGameMode() == GameMode.CREATIVE) {
            box.remove();
            activeBoxes.remove(loc);
            saveBoxes();
            player.sendMessage(prefix + "§aЯщик удален!");
            return;
        }

        // Cancelling keeps the block in place for other players; each break attempt counts as one
        // hit.
        event.setCancelled(true);

        if (box.isCooldown()) {
            player.sendMessage(prefix + "§cЯщик на перезарядке! Осталось: §e" + box.getClicksLeft() + " сек");
            return;
        }

        // Example with maxClicks 5: the fifth break takes the counter from 1 to 0 and triggers the
        // reward.
        box.decrementClicks();

        // ЗВУК УДАРА
        player.playSound(loc, Sound.ITEM_SHIELD_BLOCK, 0.8f, 0.8f);

        if (box.getClicksLeft() <= 0) {
            // АНИМАЦИЯ ЛУТА
            startLootAnimation(loc, box.getConfig(), player);
            box.startCooldown();
        } else {
            // Saving after each hit keeps the remaining hits across restarts.
            box.updateHologram();
            // Сохраняем ящики после каждого удара
            saveBoxes();
        }
    }

    // ========== СОБЫТИЯ: ПКМ ==========
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
            Location loc = event.getClickedBlock().getLocation();

            if (activeBoxes.containsKey(loc)) {
                // Cancelling the right-click keeps the block from being used, such as a shulker
                // box opening, and the box's status is shown instead.
                event.setCancelled(true);
                Player player = event.getPlayer();
                BoxData box = activeBoxes.get(loc);

                if (box.isCooldown()) {
                    player.sendMessage(prefix + "§cЯщик на перезарядке! Осталось: §e" + box.getClicksLeft() + " сек");
                } else {
                    player.sendMessage(prefix + "§7Осталось ударов: §a" + box.getClicksLeft());
                }
            }
        }
    }

    // ========== АНИМАЦИЯ ПАДАЮЩИХ ПРЕДМЕТОВ ==========
    private void startLootAnimation(Location loc, BoxConfig config, Player player) {
        // Covers an empty list, which loadPluginConfig otherwise fills with a diamond.
        if (config.loot.isEmpty()) {
            player.sendMessage(prefix + "§cОшибка: у ящика нет лута!");
            return;
        }

        Location spawnLoc = loc.clone().add(0.5, 0.5, 0.5);
        Random random = new Random();

        // выбираем 8 случайных предметов
        List<ItemStack> rewards = new ArrayList<>();
        // Eight draws with replacement, so one loot entry can appear several times; each pick is a
        // clone, so the config's own stacks are never handed out.
        for (int i = 0; i < 8; i++) {
            rewards.add(config.loot.get(random.nextInt(config.loot.size())).clone());
        }

        // создаем визуальные предметы (неподбираемые)
        List<Item> visualItems = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // The displayed items are separate copies, apart from the reward stacks the player
            // receives.
            ItemStack visualStack = rewards.get(i).clone();
            Item dropped = loc.getWorld().dropItem(spawnLoc, visualStack);
            // The effectively endless pickup delay keeps players from collecting the displayed
            // items.
            dropped.setPickupDelay(Integer.MAX_VALUE);
            dropped.setGlowing(true);
            dropped.setVelocity(new Vector(0, 0, 0));
            visualItems.add(dropped);
        }

        // АНИМАЦИЯ
        new BukkitRunnable() {
            int ticks = 0;
            final int duration = 60; // 3 секунды
            double angle = 0;

            @Override
            public void run() {
                if (ticks >= duration) {
                    cancel();

                    // удаляем все визуальные предметы
                    for (Item item : visualItems) {
                        if (item.isValid()) item.remove();
                    }

                    // вкидываем настоящие предметы игроку
                    giveRewards(player, rewards, config);
                    return;
                }

                angle += 0.3;
                // The radius shrinks linearly from 2.0 at tick 0 toward 0.5; at tick 30 it is 2.0
                // - 0.5 * 1.5 = 1.25.
                double radius = 2.0 - (ticks / (double)duration) * 1.5;
                // Height bobs between 1.2 and 1.8 above spawnLoc.
                double height = 1.5 + Math.sin(ticks * 0.08) * 0.3;

                for (int i = 0; i < visualItems.size(); i++) {
                    Item item = visualItems.get(i);
                    if (item.isValid()) {
                        // Items are spaced evenly round the circle, 45 degrees apart with eight,
                        // and angle grows 0.3 radians per tick to spin the ring.
                        double rad = angle + (i * (2 * Math.PI / visualItems.size()));
                        double x = Math.cos(rad) * Math.max(radius, 0.1);
                        double z = Math.sin(rad) * Math.max(radius, 0.1);
                        Location newLoc = spawnLoc.clone().add(x, height, z);
                        item.teleport(newLoc);
                        // Zeroing velocity after each teleport keeps gravity from pulling the
                        // items down between ticks.
                        item.setVelocity(new Vector(0, 0, 0));
                    }
                }

                if (ticks % 2 == 0) {
                    loc.getWorld().spawnParticle(Particle.WITCH, spawnLoc.clone().add(0, height, 0), 3, 1.5, 0.1, 1.5, 0);
                }

                // A burst and a sound ten ticks before the items are replaced by the rewards.
                if (ticks == 50) {
                    loc.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, spawnLoc.clone().add(0, 1.5, 0), 30, 0.5, 0.5, 0.5, 0);
                    loc.getWorld().playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 2f, 1.5f);
                }

                ticks++;
            }
        }.runTaskTimer(this, 0, 1);
    }

    // ========== ВЫДАЧА ПРЕДМЕТОВ ИГРОКУ ==========
    private void giveRewards(Player player, List<ItemStack> rewards, BoxConfig config) {
        // given counts only stacks added to the inventory; stacks dropped at the player's feet are
        // not counted.
        int given = 0;
        for (ItemStack reward : rewards) {
            if (reward == null) continue;

            // Checked per reward, so rewards fill free slots until none is left, and the rest fall
            // at the player's location.
            if (player.getInventory().firstEmpty() == -1) {
                player.getWorld().dropItem(player.getLocation(), reward);
                player.sendMessage(prefix + "§cВаш инвентарь полон! Часть награды выпала на землю.");
            } else {
                player.getInventory().addItem(reward);
                given++;
            }
        }

        String msg = colorize(getConfig().getString("messages.box-broken", "§aВы успешно сгриферили %box% §aи получили награду!"));
        player.sendMessage(prefix + msg.replace("%box%", config.displayName));
        player.sendMessage(prefix + "§aВы получили §e" + given + " §aпредметов!");
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
    }
}
