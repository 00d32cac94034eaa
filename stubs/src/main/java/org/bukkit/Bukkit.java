// Stand-in for the Bukkit API: static access to the running server.
package org.bukkit;

public final class Bukkit {
    private static Server server;

    public static Server getServer() { return server; }

    /**
     * Bukkit throws when a server is set twice; here each new one replaces the last.
     */
    public static void setServer(Server running) { server = running; }

    public static World getWorld(String name) { return server.getWorld(name); }
}
