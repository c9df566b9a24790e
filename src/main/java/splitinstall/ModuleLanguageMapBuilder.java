/*
 * Accumulates a two-level map through put2, then freezes it into a ModuleLanguageMap in build.
 */
package splitinstall;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public final class ModuleLanguageMapBuilder {

    private final Map entries = new HashMap<>();

    public ModuleLanguageMapBuilder() {
    }

    /**
     * The inner map for a language is created on first use. A repeated resId under the same
     * language replaces the earlier moduleName.
     */
    public final ModuleLanguageMapBuilder put2(String resId, String language, String moduleName) {
        if (!this.entries.containsKey(language)) {
            this.entries.put(language, new HashMap<>());
        }

        Map map = (Map) this.entries.get(language);
        map.put(resId, moduleName);
        return this;
    }

    public final ModuleLanguageMap build() {
        Map map = new HashMap<>();
        Iterator iterator = this.entries.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry entry = (Entry) iterator.next();
            String language = (String) entry.getKey();
            // Each inner map is copied and made unmodifiable, so later put2 calls do not change
            // maps that were already built.
            Map map1 = Collections.unmodifiableMap(new HashMap<>((Map) entry.getValue()));
            map.put(language, map1);
        }

        return new ModuleLanguageMap(Collections.unmodifiableMap(map));
    }
}
