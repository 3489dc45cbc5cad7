// Stand-in of the Paper API (stubs/): only what CoinsAndPoint calls, not a Minecraft server.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A view of nested maps, addressed by dotted paths; the stand-in has no defaults. */
public class ConfigurationSection {
    protected final Map<String, Object> values;

    protected ConfigurationSection(Map<String, Object> values) {
        this.values = values;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (String key : values.keySet()) {
            keys.add(key);
            ConfigurationSection child = getConfigurationSection(key);
            if (deep && child != null) {
                child.getKeys(true).forEach(childKey -> keys.add(key + "." + childKey));
            }
        }
        return keys;
    }

    public Object get(String path) {
        return get(path, null);
    }

    public Object get(String path, Object def) {
        Object value = values;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) {
                return def;
            }
            value = map.get(key);
        }
        return value == null ? def : value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /** With no defaults, leaving them out changes nothing. */
    public boolean contains(String path, boolean ignoreDefault) {
        return contains(path);
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path) {
        return getLong(path, 0L);
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        // Any non-null item becomes text here, while Bukkit keeps only strings and primitive
        // wrappers, so nested maps or lists get through.
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item != null) {
                    result.add(item.toString());
                }
            }
        }
        return result;
    }

    /** Makes the sections on the way as needed. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> map = values;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(map.get(keys[i]) instanceof Map)) {
                map.put(keys[i], new LinkedHashMap<String, Object>());
            }
            map = (Map<String, Object>) map.get(keys[i]);
        }
        // A null value is stored here, keeping the key, where Bukkit's set removes it.
        map.put(keys[keys.length - 1], value);
    }
}
