/*
 * Resolves color state lists for a context. On API 23 and above it uses the platform call; below
 * that it inflates the XML resource itself and caches the result per context and resource ID. Each
 * cache entry stores the configuration at inflation time and is dropped on lookup once the
 * context's configuration differs. Contexts are weak keys, so their entries vanish when a context
 * is collected, and every cache access runs under one lock. Plain color values and lists that fail
 * to inflate fall back to ContextCompat, and drawables go straight to the AppCompat resource
 * manager.
 */
package app.colors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

public final class ColorStateCache {

    /**
     * One TypedValue per thread, reused by isColorResource so that lookups don't allocate; a
     * single shared instance would let threads overwrite each other's fields.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
    private static final WeakHashMap<Context, SparseArray<CacheEntry>> colorStateCache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    private static void addToCache(@NonNull Context context, @ColorRes int resId,
            @NonNull ColorStateList value) {
        synchronized (cacheLock) {
            SparseArray<CacheEntry> entries = colorStateCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorStateCache.put(context, entries);
            }
            // append acts like put when resId is not above the largest key already present, so an
            // older entry for the same ID is replaced.
            entries.append(resId, new CacheEntry(value, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(@NonNull Context context,
            @ColorRes int resId) {
        synchronized (cacheLock) {
            final SparseArray<CacheEntry> entries = colorStateCache.get(context);
            if (entries == null || entries.size() <= 0) {
                return null;
            }

            final CacheEntry entry = entries.get(resId);
            if (entry != null) {
                // A change such as rotation or a new locale makes the cached list stale; removing
                // it means the caller inflates a fresh one and caches that.
                if (entry.configuration.equals(context.getResources().getConfiguration())) {
                    return entry.colorStateList;
                } else {
                    entries.remove(resId);
                }
            }
            return null;
        }
    }
    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int resId) {
        // From API 23 the context resolves themed color state lists itself, so the cache is
        // skipped entirely.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }

        ColorStateList csl = getCachedColorStateList(context, resId);
        if (csl != null) {
            return csl;
        }

        csl = inflateColorStateList(context, resId);
        if (csl != null) {
            addToCache(context, resId, csl);
            return csl;
        }

        // Reached for plain color values and failed inflation, which ContextCompat resolves
        // through the resources.
        return ContextCompat.getColorStateList(context, resId);
    }
    public static Drawable getDrawable(@NonNull Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static TypedValue getTypedValue() {
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }
        return tv;
    }

    private static ColorStateList inflateColorStateList(Context context,
            @ColorRes int resId) {
        if (isColorResource(context, resId)) {
            // A plain color value has nothing to inflate; the framework handles it.
            return null;
        }
        Resources r = context.getResources();
        XmlResourceParser parser = r.getXml(resId);
        try {
            return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }

    private static boolean isColorResource(Context context, @ColorRes int resId) {
        Resources r = context.getResources();
        TypedValue value = getTypedValue();
        // Passing true follows references, so an alias that leads to a color literal also counts
        // as a color.
        r.getValue(resId, value, true);
        // The color-int range covers the #argb, #rgb, #aarrggbb and #rrggbb literal forms.
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    private static class CacheEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        CacheEntry(@NonNull ColorStateList colorStateList, @NonNull Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }
}
