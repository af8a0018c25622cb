/*
 * Tracks live BaseFragment instances in a concurrent map keyed by the fragment itself, with its
 * class name as the value. Lookups and removals can therefore run while other threads register.
 */
package com.galtator.store.window;

import com.galtator.store.fragment.BaseFragment;

import java.util.concurrent.ConcurrentHashMap;

public class InstanceRegistry {

    private static ConcurrentHashMap<BaseFragment, String> registry = new ConcurrentHashMap<>();

    /**
     * Linear scan that returns the first fragment whose getType matches; the map's iteration order
     * is unspecified, so when several fragments match, any one of them may be returned.
     */
    public static BaseFragment findById(long type) {
        for (BaseFragment baseFragment : registry.keySet()) {
            if (baseFragment != null && baseFragment.getType() == type) {
                return baseFragment;
            }
        }
        return null;
    }

    public static void clearAll() {
        // ConcurrentHashMap iteration tolerates removals made during the loop, and any exception
        // from a single removal is ignored.
        for (BaseFragment baseFragment : registry.keySet()) {
            if (baseFragment != null) {
                try {
                    unregister(baseFragment);
                } catch (Exception ex) {
                }
            }
        }
        if (registry != null) {
            registry.clear();
        }
    }

    public static void register(BaseFragment fragment) {
        registry.put(fragment, fragment.getClass().getName());
    }

    public static void unregister(BaseFragment fragment) {
        if (registry.containsKey(fragment)) {
            registry.remove(fragment);
        }
    }
}
