/*
 * Stand-in for the game's C++ side, which the real app links as a native library: it answers the
 * native methods of IAP and AppActivity (through the two Robolectric shadows beside this class).
 * getSKUList registers the products set in `products`; every other native call is recorded in order.
 */
package com.zenlavex.game;

import com.zenlavex.library.IAP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Game {

    /** The game's products, id -> type as IAP.registerSKU takes it (-1 consumable, 0 one-time, 1 subscription). */
    public static final Map<String, Integer> products = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Native calls received, in order, as "name(arg, arg)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private Game() {}

    static void getSKUList() {
        synchronized (products) {
            for (Map.Entry<String, Integer> product : products.entrySet()) {
                IAP.registerSKU(product.getValue(), product.getKey());
            }
        }
    }

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        calls.add(call.append(')').toString());
    }

    /** The calls recorded so far, as a copy. */
    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static void reset() {
        products.clear();
        calls.clear();
    }
}
