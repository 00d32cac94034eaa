// Stand-in for the Bukkit API: nested values under dotted paths, sections kept as maps in file order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> values;

    public ConfigurationSection() { this(new LinkedHashMap<>()); }

    protected ConfigurationSection(Map<String, Object> values) { this.values = values; }

    /** The keys of this section itself, in file order (deep listings are not served). */
    public Set<String> getKeys(boolean deep) { return values.keySet(); }

    public Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            // A nested section comes back as a raw Map, where Bukkit returns a
            // ConfigurationSection.
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = values;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(map.get(keys[i]) instanceof Map)) map.put(keys[i], new LinkedHashMap<String, Object>());
            map = (Map<String, Object>) map.get(keys[i]);
        }
        if (value == null) map.remove(keys[keys.length - 1]);
        else map.put(keys[keys.length - 1], value);
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0; }

    public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            // Any non-null element becomes text here; Bukkit keeps only strings and primitive
            // wrappers, skipping nested lists and maps.
            for (Object value : values) if (value != null) list.add(value.toString());
        }
        return list;
    }
}
