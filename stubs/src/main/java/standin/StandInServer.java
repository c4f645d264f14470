// Stand-in for the Paper server: the server that loads the plug-in and runs console lines.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Collectors;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A server with one flat world "world", the plug-in loaded by its plugin.yml and, when asked for,
 * stand-in PlaceholderAPI and Vault. Everything it prints goes to its output stream and to the
 * lines returned by {@link #console(String)}.
 */
public final class StandInServer implements Server {
    private static StandInServer current;

    private final Logger logger = Logger.getAnonymousLogger();
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInServices services = new StandInServices();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInWorld world = new StandInWorld(this, "world");
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, PlaceholderExpansion> expansions = new LinkedHashMap<>();
    private final ConsoleCommandSender console = new Console(this);
    private final List<String> output = new ArrayList<>();
    private final StandInEconomy economy = new StandInEconomy();
    private PrintStream out = System.out;
    private List<String> captured;
    private File stateFile;
    private URLClassLoader pluginLoader;
    private long lastTick;
    private JavaPlugin plugin;

    private StandInServer() {
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) {
                    return;
                }
                String level = record.getLevel() == Level.SEVERE ? "SEVERE " : record.getLevel() == Level.WARNING ? "WARN " : "";
                Throwable thrown = record.getThrown();
                print(level + formatter.formatMessage(record) + (thrown == null ? "" : ": " + thrown));
                if (thrown != null) {
                    thrown.printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** The running server, or null. */
    public static StandInServer current() {
        return current;
    }

    /**
     * Starts a server in runDir with the plug-in from a jar or a classes directory (with plugin.yml),
     * its data folder runDir/plugins/NAME, and stand-in PlaceholderAPI and Vault when asked for.
     */
    public static StandInServer start(File pluginJarOrClassesDir, File runDir, boolean placeholderApi, boolean vault) {
        StandInServer server = new StandInServer();
        current = server;
        Bukkit.setServer(server);
        File pluginsDir = new File(runDir, "plugins");
        server.stateFile = new File(runDir, "world/state.yml");
        try {
            SavedState.load(server, server.stateFile);
        } catch (IOException | RuntimeException ex) {
            server.logger.log(Level.SEVERE, "Could not read " + server.stateFile, ex);
        }
        if (placeholderApi) {
            server.bundled("PlaceholderAPI", pluginsDir);
        }
        if (vault) {
            Plugin vaultPlugin = server.bundled("Vault", pluginsDir);
            server.services.register(Economy.class, server.economy, vaultPlugin, ServicePriority.Normal);
        }
        server.load(pluginJarOrClassesDir, pluginsDir);
        return server;
    }

    private Plugin bundled(String name, File pluginsDir) {
        JavaPlugin bundled = new JavaPlugin() { };
        bundled.init(this, new PluginDescriptionFile(name, "1.0-standin", "standin"), new File(pluginsDir, name), null, getClass().getClassLoader());
        pluginManager.addPlugin(bundled);
        pluginManager.enablePlugin(bundled);
        return bundled;
    }

    private void load(File source, File pluginsDir) {
        try {
            PluginDescriptionFile description;
            if (source.isDirectory()) {
                try (InputStream in = Files.newInputStream(new File(source, "plugin.yml").toPath())) {
                    description = new PluginDescriptionFile(in);
                }
            } else {
                try (JarFile jar = new JarFile(source); InputStream in = jar.getInputStream(jar.getEntry("plugin.yml"))) {
                    description = new PluginDescriptionFile(in);
                }
            }
            pluginLoader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, pluginLoader).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(pluginsDir, description.getName()), source, pluginLoader);
            pluginManager.addPlugin(plugin);
            description.getCommands().forEach((name, values) -> {
                PluginCommand command = new PluginCommand(name, plugin);
                if (values.get("usage") != null) {
                    command.setUsage(String.valueOf(values.get("usage")));
                }
                command.setPermission((String) values.get("permission"));
                if (values.get("aliases") instanceof List<?> aliases) {
                    command.setAliases(aliases.stream().map(String::valueOf).toList());
                }
                commands.put(name.toLowerCase(Locale.ROOT), command);
                // Only plain names and aliases are registered; Bukkit also registers each command
                // under the plug-in name as a prefix, as in plugin:command, which does not resolve
                // here.
                command.getAliases().forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
            });
            description.getPermissions().forEach(pluginManager::addPermission);
        } catch (IOException | ReflectiveOperationException | RuntimeException ex) {
            logger.log(Level.SEVERE, "Could not load '" + source + "' in folder '" + pluginsDir + "'", ex);
            return;
        }
        pluginManager.enablePlugin(plugin);
    }

    /** The loaded plug-in (null when loading failed). */
    public JavaPlugin plugin() {
        return plugin;
    }

    /** Runs one console line (a verb, or else a console command), then one tick; returns what was printed. */
    public List<String> console(String line) {
        List<String> lines = new ArrayList<>();
        captured = lines;
        try {
            Verbs.run(this, line.trim());
            tick();
        } finally {
            captured = null;
        }
        return lines;
    }

    /** Lets one server tick pass: due scheduler tasks run. */
    public void tick() {
        // A tick lasts at least 50 ms, as on a server running at 20 ticks per second, so times
        // the plug-in keeps in milliseconds pass with the ticks.
        long rest = lastTick + 50L - System.currentTimeMillis();
        if (rest > 0) {
            try {
                Thread.sleep(rest);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        lastTick = System.currentTimeMillis();
        scheduler.tick();
    }

    /** Disables every plug-in (the last enabled first), closes inventories and saves the world and players. */
    public void stop() {
        List<Plugin> all = new ArrayList<>(Arrays.asList(pluginManager.getPlugins()));
        Collections.reverse(all);
        for (Plugin each : all) {
            pluginManager.disablePlugin(each);
        }
        scheduler.cancelAll();
        expansions.clear();
        for (StandInPlayer player : players.values()) {
            player.close(InventoryCloseEvent.Reason.DISCONNECT);
            player.setOnline(false);
        }
        try {
            SavedState.save(this, stateFile);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + stateFile, ex);
        }
        try {
            if (pluginLoader != null) {
                pluginLoader.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Where printed lines go besides the returned lists (System.out by default). */
    public void setOut(PrintStream out) {
        this.out = out;
    }

    /** Everything printed since the start. */
    public List<String> output() {
        return new ArrayList<>(output);
    }

    void print(String line) {
        for (String part : line.split("\n", -1)) {
            output.add(part);
            if (captured != null) {
                captured.add(part);
            }
            out.println(part);
        }
    }

    /** Prints each line of the text with the prefix. */
    void printLines(String prefix, String text) {
        for (String part : text.split("\n", -1)) {
            print(prefix + part);
        }
    }

    // ------------------------------------------------------------------ helpers for output

    static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    static Component legacy(String text) {
        return LegacyComponentSerializer.legacySection().deserialize(text);
    }

    static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value)
                : BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** "world x y z". */
    static String where(Location location) {
        return (location.getWorld() == null ? "?" : location.getWorld().getName()) + " " + number(location.getX())
                + " " + number(location.getY()) + " " + number(location.getZ());
    }

    /** "TYPE xN", then the plain name in quotes and the lore lines in brackets when present. */
    static String describe(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "empty";
        }
        StringBuilder text = new StringBuilder(stack.getType().name()).append(" x").append(stack.getAmount());
        ItemMeta meta = stack.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(plain(meta.displayName())).append('"');
        }
        if (meta != null && meta.hasLore()) {
            text.append(" [").append(meta.lore().stream().map(StandInServer::plain).collect(Collectors.joining(" | "))).append(']');
        }
        return text.toString();
    }

    // ------------------------------------------------------------------ state used by the verbs and stubs

    StandInScheduler scheduler() {
        return scheduler;
    }

    public StandInWorld world() {
        return world;
    }

    public StandInEconomy economy() {
        return economy;
    }

    /** Registered PlaceholderAPI expansions by lower-case identifier. */
    public Map<String, PlaceholderExpansion> placeholderExpansions() {
        return expansions;
    }

    /** A player who joined once (online or not), by name ignoring case; null if never joined. */
    public StandInPlayer player(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    /** Every player who joined once. */
    Collection<StandInPlayer> players() {
        return players.values();
    }

    /** The known player with this name, or a new one at the world spawn. */
    StandInPlayer playerOrNew(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new StandInPlayer(this, name, world.getSpawnLocation()));
    }

    /** Runs a registered command as the sender; false when no command has that name. */
    public boolean runCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            return false;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin "
                    + command.getPlugin().getDescription().getFullName(), ex);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** What pressing tab after the partial command line offers the sender. */
    public List<String> tabComplete(CommandSender sender, String partialLine) {
        String[] parts = partialLine.split(" ", -1);
        if (parts.length == 1) {
            return commands.keySet().stream().filter(name -> name.startsWith(parts[0].toLowerCase(Locale.ROOT))).sorted().toList();
        }
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    // ------------------------------------------------------------------ Server

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.isOnline() && p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        StandInPlayer player = player(name);
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public World getWorld(String name) {
        // Matches the name exactly; Bukkit looks worlds up ignoring case.
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInServices getServicesManager() {
        return services;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return scheduler;
    }

    @Override
    public RegionScheduler getRegionScheduler() {
        return scheduler;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new StandInInventory(owner, size, title);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Prints "[dispatch] line" and runs it if it is a registered command. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Only commands from plugin.yml run; Paper also runs vanilla and other commands and sends
        // the sender an unknown-command message when none matches.
        print("[dispatch] " + commandLine);
        return runCommand(sender, commandLine);
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public int broadcast(Component message) {
        // Prints the message once and counts every online player; Bukkit sends it to each
        // subscriber of the user broadcast permission and returns how many received it.
        printLines("[broadcast] ", plain(message));
        return getOnlinePlayers().size();
    }

    /** The console: messages print as plain text; it has every permission. */
    private static final class Console implements ConsoleCommandSender {
        private final StandInServer server;

        Console(StandInServer server) {
            this.server = server;
        }

        @Override
        public void sendMessage(String message) {
            sendMessage(legacy(message));
        }

        @Override
        public void sendMessage(Component message) {
            server.print(plain(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            // Every permission is true here, while Bukkit's console answers like an op, so
            // permissions whose default is NOT_OP or FALSE are false for it.
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        /**
         * Ignored here; Bukkit throws UnsupportedOperationException because the console's operator
         * status cannot be changed.
         */
        @Override
        public void setOp(boolean value) {
        }
    }
}
