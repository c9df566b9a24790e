/*
 * Holds a two-level map and, for a collection of keys, gathers per outer key the inner values
 * whose inner key is in that collection. When the map comes from ModuleLanguageMapBuilder, the
 * outer key is put2's language argument, the inner key is its resId and the value is its
 * moduleName.
 */
package splitinstall;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class ModuleLanguageMap {
    private final Map entries;

    /**
     * Every outer key appears in the result, with an empty unmodifiable set when nothing matches.
     * For example, a -> {x: m1, y: m2} filtered by [x] gives a -> {m1}, and duplicate values
     * collapse into one.
     */
    public final Map filterByLanguages(Collection languages) {
        Map map = new HashMap<>();
        Iterator iterator = this.entries.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Set set1;
            if (this.entries.containsKey(key)) {
                Set set = new HashSet<>();
                Map mapValue = (Map) this.entries.get(key);
                Iterator iterator2 = mapValue.entrySet().iterator();

                while (iterator2.hasNext()) {
                    Entry entryValue = (Entry) iterator2.next();
                    if (languages.contains(entryValue.getKey())) {
                        set.add(entryValue.getValue());
                    }
                }
                set1 = Collections.unmodifiableSet(set);
            } else {
                set1 = Collections.emptySet();
            }

            map.put(key, set1);
        }

        return map;
    }

    ModuleLanguageMap(Map entries) {
        this.entries = entries;
    }
}
