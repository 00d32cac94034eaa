/*
 * Each test starts a fresh server in a JUnit temporary folder, loads the plugin from the class
 * path and joins the operator admin aimed at block 0 64 0. Any mbox create without its own look
 * line therefore turns that block into a box. The tests feed console lines through server.handle:
 * commands, breaks, clicks, ticks at 20 a second, and restarts. They then check the block's
 * material, the TextDisplay texts, boxes.yml on disk, and a player's chat or inventory.
 */
package org.ralsaBex.pvpboxes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plugin in the stand-in server, loaded through plugin.yml, and drives it with console lines. */
class PvpboxesTest {
    /**
     * Key of the box at world 0 64 0 in boxes.yml; the three-box test expects box_world_1_64_0 for
     * x = 1, so the tests rely on a key made of world name and block coordinates.
     */
    private static final String BOX = "boxes.box_world_0_64_0";

    @TempDir
    File dir;
    private Server server;
    private World world;
    private Player admin;
    private File boxes;
    private File config;

    @BeforeEach
    void start() {
        // A null jar makes the server read plugin.yml and the main class from the test class path.
        server = new Server(dir, null);
        server.enable();
        world = server.getWorld("world");
        admin = server.join("admin", true);
        // mbox create acts on the block the player looks at, so this line picks where admin's
        // boxes appear.
        server.handle("look admin 0 64 0");
        boxes = new File(dir, "plugins/PvPBoxes/boxes.yml");
        config = new File(dir, "plugins/PvPBoxes/config.yml");
    }

    private String last(Player player) { return player.getMessages().get(player.getMessages().size() - 1); }

    private Material block() { return world.getBlockAt(0, 64, 0).getType(); }

    private List<String> holograms() {
        return world.getEntities().stream().filter(e -> e instanceof TextDisplay).map(e -> ((TextDisplay) e).getText()).toList();
    }

    private YamlConfiguration saved() { return YamlConfiguration.loadConfiguration(boxes); }

    private List<ItemStack> inventory(Player player) {
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull).toList();
    }

    private void hit(int times) {
        // Each break raises a BlockBreakEvent; in survival the plugin cancels it, so the same box
        // takes every hit.
        for (int i = 0; i < times; i++) server.handle("break admin 0 64 0");
    }

    @Test
    void enableWritesDefaultConfigLoadsBothTypesAndJoinsCommand() {
        assertTrue(config.exists());
        server.handle("cmd admin mbox");
        assertTrue(last(admin).contains("common") && last(admin).contains("epic"));
    }

    @Test
    void createTurnsTargetBlockIntoBoxWhateverTheTypeCase() {
        server.handle("cmd admin mbox create COMMON");
        assertEquals(Material.PURPLE_SHULKER_BOX, block());
        assertEquals(List.of("§aОбычный ящик\n§7Осталось ударов: §a5"), holograms());
        assertEquals("common", saved().getString(BOX + ".type"));
        assertTrue(last(admin).endsWith("§aЯщик §aОбычный ящик создан!"));
    }

    @Test
    void reloadPicksUpEditedConfig() throws Exception {
        // Appends a rare type with a two-space indent; it only lands under boxes if the default
        // file ends inside that section.
        Files.writeString(config.toPath(), Files.readString(config.toPath()) + "  rare:\n    loot: [DIAMOND]\n");
        server.handle("cmd admin mbox reload");
        assertTrue(last(admin).endsWith("Конфигурация перезагружена!"));
        server.handle("cmd admin mbox");
        assertTrue(last(admin).contains("rare"));
    }

    @Test
    void tabCompletesSubcommandsThenTypes() {
        // A trailing space gives an empty last word, which completes to every subcommand; capital
        // E still matches epic, so the prefix check ignores case.
        assertEquals(List.of("create", "reload"), server.tabComplete(admin, "mbox "));
        assertEquals(List.of("epic"), server.tabComplete(admin, "mbox create E"));
    }

    @Test
    void survivalHitIsCancelledAndCountsDown() {
        server.handle("cmd admin mbox create common");
        // After one survival hit the block stays a shulker box, while the hologram and boxes.yml
        // both go from 5 to 4, so the count is saved on each hit.
        hit(1);
        assertEquals(Material.PURPLE_SHULKER_BOX, block());
        assertEquals(List.of("§aОбычный ящик\n§7Осталось ударов: §a4"), holograms());
        assertEquals(4, saved().getInt(BOX + ".clicks-left"));
        server.handle("click admin 0 64 0");
        assertTrue(last(admin).endsWith("§7Осталось ударов: §a4"));
    }

    @Test
    void lastHitGivesEightRewardsThenCoolsDownAndComesBack() {
        server.handle("cmd admin mbox create common");
        hit(5);
        // Rewards are delayed: for 60 ticks after the fifth hit the inventory stays empty, and the
        // eight stacks arrive on tick 61.
        server.handle("tick 60");
        assertTrue(inventory(admin).isEmpty());
        server.handle("tick 1");
        assertEquals(8, inventory(admin).size());
        assertEquals(1, world.getEntities().size());
        List<String> messages = admin.getMessages();
        assertTrue(messages.get(messages.size() - 2).contains("сгриферили §aОбычный ящик"));
        assertTrue(last(admin).endsWith("§aВы получили §e8 §aпредметов!"));
        assertEquals(Material.BEDROCK, block());
        assertEquals(List.of("§aОбычный ящик\n§cПерезарядка: §e57 сек"), holograms());
        hit(1);
        assertTrue(last(admin).endsWith("Ящик на перезарядке! Осталось: §e57 сек"));
        // At 61 + 1138 = 1199 ticks after the last hit the block is still bedrock; the next tick
        // makes 1200 ticks, or 60 s, and the box returns with 5 hits.
        server.handle("tick 1138");
        assertEquals(Material.BEDROCK, block());
        server.handle("tick 1");
        assertEquals(Material.PURPLE_SHULKER_BOX, block());
        assertEquals(List.of("§aОбычный ящик\n§7Осталось ударов: §a5"), holograms());
    }

    @Test
    void creativeBreakRemovesBox() {
        server.handle("cmd admin mbox create common");
        server.handle("mode admin creative");
        // In creative the break is not cancelled, so the block becomes air, the hologram goes and
        // the box's section leaves boxes.yml.
        hit(1);
        assertEquals(Material.AIR, block());
        assertTrue(world.getEntities().isEmpty());
        assertNull(saved().getConfigurationSection(BOX));
        assertTrue(last(admin).endsWith("Ящик удален!"));
    }

    @Test
    void restartRestoresBoxesWithHitsLeft() {
        server.handle("cmd admin mbox create common");
        hit(2);
        // restart disables and re-enables the plugin in the same world; 5 - 2 = 3 hits survive it,
        // and the next hit saves 2.
        server.handle("restart");
        assertEquals(List.of("§aОбычный ящик\n§7Осталось ударов: §a3"), holograms());
        hit(1);
        assertEquals(2, saved().getInt(BOX + ".clicks-left"));
    }

    @Test
    void restartResumesCooldownFromSavedSeconds() {
        server.handle("cmd admin mbox create common");
        hit(5);
        // 1100 ticks is 55 s of the 60 s cooldown; after the restart the hologram shows the 5 s
        // left, and the box returns exactly 100 ticks later.
        server.handle("tick 1100");
        server.handle("restart");
        assertEquals(List.of("§aОбычный ящик\n§cПерезарядка: §e5 сек"), holograms());
        server.handle("tick 99");
        assertEquals(Material.BEDROCK, block());
        server.handle("tick 1");
        assertEquals(Material.PURPLE_SHULKER_BOX, block());
    }

    @Test
    void disableSavesBoxesAndRemovesHolograms() {
        server.handle("cmd admin mbox create common");
        // Deleting the file first shows that disable itself writes boxes.yml.
        assertTrue(boxes.delete());
        server.disable();
        assertEquals(5, saved().getInt(BOX + ".clicks-left"));
        assertTrue(world.getEntities().isEmpty());
    }

    @Test
    void createIsRefusedWithoutPermissionPlayerTypeOrBlock() {
        // guest is not op, so it lacks the permission for create and reload and gets no
        // completions.
        Player guest = server.join("guest", false);
        server.handle("look guest 0 64 0");
        server.handle("cmd guest mbox create common");
        assertTrue(last(guest).endsWith("§cУ вас нет прав!"));
        server.handle("cmd guest mbox reload");
        assertTrue(last(guest).endsWith("§cУ вас нет прав!"));
        assertEquals(List.of(), server.tabComplete(guest, "mbox "));

        List<String> console = new ArrayList<>();
        // This sender is no Player but holds every permission, so only the player check can refuse
        // it.
        server.command(new CommandSender() {
            @Override
            public void sendMessage(String message) { console.add(message); }

            @Override
            public boolean hasPermission(String name) { return true; }
        }, "mbox create common");
        assertEquals(List.of("§cЭту команду может использовать только игрок!"), console);

        server.handle("cmd admin mbox create");
        List<String> messages = admin.getMessages();
        assertTrue(messages.get(messages.size() - 2).endsWith("§cИспользование: /mbox create [тип]"));
        assertTrue(last(admin).startsWith("§7Доступные типы: "));
        server.handle("cmd admin mbox create rare");
        assertTrue(last(admin).contains("Такого типа ящика нет!"));
        Player blind = server.join("blind", true);
        server.handle("cmd blind mbox create common");
        assertTrue(last(blind).endsWith("§cВы не смотрите на блок!"));

        // None of the refused attempts changed the block, spawned a hologram or wrote boxes.yml.
        assertEquals(Material.STONE, block());
        assertTrue(world.getEntities().isEmpty());
        assertFalse(boxes.exists());
    }

    /**
     * Puts a box of the type at x 64 0 and has a new non-op player named after the type break it
     * once. It then waits 61 ticks and returns the distinct item texts, so repeats of one loot
     * line collapse.
     */
    private Set<String> loot(String type, int x) {
        server.handle("look admin " + x + " 64 0");
        server.handle("cmd admin mbox create " + type);
        Player player = server.join(type, false);
        server.handle("break " + type + " " + x + " 64 0");
        server.handle("tick 61");
        return inventory(player).stream().map(ItemStack::toString).collect(Collectors.toSet());
    }

    @Test
    void lootLinesCapAmountsApplyEnchantsAndDropBadEntries() throws Exception {
        // Each type needs one hit. GOLDEN_APPLE:100 is capped at 64, and enchantments follow a
        // second colon as name=level pairs. Mixed drops NOPE:1 and DIAMOND:x. Broken has no usable
        // line and yields one DIAMOND.
        Files.writeString(config.toPath(), "boxes:\n"
                + "  capped: {clicks: 1, loot: ['GOLDEN_APPLE:100']}\n"
                + "  enchanted: {clicks: 1, loot: ['DIAMOND_SWORD:1:sharpness=10,unbreaking=3']}\n"
                + "  mixed: {clicks: 1, loot: ['NOPE:1', 'DIAMOND:x', 'IRON_INGOT:3']}\n"
                + "  broken: {clicks: 1, loot: [NOPE]}\n");
        server.handle("cmd admin mbox reload");
        assertEquals(Set.of("GOLDEN_APPLE x64"), loot("capped", 0));
        assertEquals(Set.of("DIAMOND_SWORD x1 {sharpness=10, unbreaking=3}"), loot("enchanted", 1));
        assertEquals(Set.of("IRON_INGOT x3"), loot("mixed", 2));
        assertEquals(Set.of("DIAMOND x1"), loot("broken", 3));
    }

    @Test
    void rewardsFallToGroundWhenInventoryIsFull() {
        for (int i = 0; i < 36; i++) admin.getInventory().addItem(new ItemStack(Material.STONE, 1));
        server.handle("cmd admin mbox create common");
        hit(5);
        server.handle("tick 61");
        assertEquals(8, world.getEntities().stream().filter(e -> e instanceof Item).count());
        assertTrue(admin.getMessages().stream().anyMatch(m -> m.endsWith("Ваш инвентарь полон! Часть награды выпала на землю.")));
        // With no room left, all 8 stacks land on the ground as Item entities and the received
        // count reads 0.
        assertTrue(last(admin).endsWith("§aВы получили §e0 §aпредметов!"));
    }

    @Test
    void savedBoxIsSkippedWhenWorldBlockOrTypeIsGone() throws Exception {
        // Three boxes at x 0, 1 and 2, each then spoiled one way: an unknown world, an
        // unconfigured type, and a block that is no longer a box.
        for (int x = 0; x < 3; x++) {
            server.handle("look admin " + x + " 64 0");
            server.handle("cmd admin mbox create common");
        }
        server.disable();
        YamlConfiguration saved = saved();
        saved.set(BOX + ".world", "nether");
        saved.set("boxes.box_world_1_64_0.type", "gone");
        saved.save(boxes);
        world.getBlockAt(2, 64, 0).setType(Material.AIR);
        server.enable();
        // None of the three is loaded, and the next disable saves none, so the whole boxes section
        // vanishes.
        assertTrue(holograms().isEmpty());
        server.disable();
        assertNull(saved().getConfigurationSection("boxes"));
    }
}
