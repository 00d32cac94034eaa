// Stand-in for the Bukkit API: a colour with alpha.
package org.bukkit;

public record Color(int alpha, int red, int green, int blue) {
    /**
     * There is no range check, unlike Bukkit, which throws outside 0 to 255.
     */
    public static Color fromARGB(int alpha, int red, int green, int blue) { return new Color(alpha, red, green, blue); }
}
