/*
 * Builds NetworkConfig objects for mediation networks from JSON. parseNetworkConfig reads the
 * "network" name and passes the whole object, as a string map, to loadNetworkConfig. That method
 * finds a descriptor in the shared cache or in the app asset "<name>.bmnetwork", then calls its
 * class's Map constructor by reflection. Each "ad_units" entry with a known format then adds its
 * remaining fields as a mediation config. Failures are logged and return null.
 */
package io.bidmachine;

import android.content.Context;
import android.content.res.AssetManager;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import common.Logger;
import common.ThreadUtils;

public abstract class NetworkConfigLoader {

    /**
     * These keys describe structure, not network settings, so they are stripped from every map
     * before it reaches a config.
     */
    public static final String[] reservedKeys = new String[]{
            "network",
            "format",
            "ad_units",
    };

    public static NetworkConfig loadNetworkConfig(Context context, String name, Map inputParams) {
        ConcurrentHashMap cache = NetworkConfigCache.cache;
        NetworkConfigEntry entry;
        // A cache hit skips the assets; on a miss this method reads the asset but does not put the
        // entry into the cache itself.
        if (cache.containsKey(name)) {
            entry = (NetworkConfigEntry) cache.get(name);
        } else {
            try {
                AssetManager assets = context.getAssets();
                if (assets != null) {
                    entry = NetworkConfigCache.readEntry(assets, name + ".bmnetwork");
                } else {
                    entry = null;
                }
            } catch (Exception e) {
                entry = null;
            }
        }
        if (entry == null) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(entry.className);
            // The named class needs a public constructor taking one Map; if it is missing, the
            // catch below logs the error and returns null.
            Constructor<?> constructor = clazz.getConstructor(Map.class);
            if (inputParams != null) {
                try {
                    for (String key : reservedKeys) {
                        inputParams.remove(key);
                    }
                } catch (Exception ignored) {
                    // the map may not support removal
                }
            }
            // A null inputParams is passed to the constructor unchanged.
            return (NetworkConfig) constructor.newInstance(inputParams);
        } catch (Throwable e) {
            Logger.log(new LogMessageTask(name, 12));
            Logger.logError(e);
        }
        return null;
    }

    public static NetworkConfig parseNetworkConfig(Context context, JSONObject jsonObject) {
        if (context == null) {
            return null;
        }
        String name = null;
        try {
            name = jsonObject.getString("network");
            NetworkConfig networkConfig = loadNetworkConfig(context, name, ThreadUtils.toMap(jsonObject));
            if (networkConfig != null) {
                // If "ad_units" is missing, getJSONArray throws, so the whole config is discarded
                // rather than returned without units.
                JSONArray adUnits = jsonObject.getJSONArray("ad_units");
                for (int i = 0; i < adUnits.length(); i++) {
                    JSONObject adUnitJson = adUnits.getJSONObject(i);
                    AdFormat adFormat = AdFormat.byRemoteName(adUnitJson.getString("format"));
                    // For example, a unit whose "format" is unknown to AdFormat.byRemoteName is
                    // logged and skipped, and later units are still processed.
                    if (adFormat == null) {
                        Logger.log(new LogMessageTask(name, 10));
                        continue;
                    }
                    Map<String, String> extras = ThreadUtils.toMap(adUnitJson);
                    try {
                        for (String key : reservedKeys) {
                            extras.remove(key);
                        }
                    } catch (Exception ignored) {
                        // the map may be missing or not support removal
                    }
                    networkConfig.withMediationConfig(adFormat, extras);
                }
                Logger.log(new DeferredLogTask(networkConfig, 4));
                return networkConfig;
            }
        } catch (Throwable t) {
            Logger.log(new LogMessageTask(name, 11));
            Logger.logError(t);
        }
        return null;
    }
}
