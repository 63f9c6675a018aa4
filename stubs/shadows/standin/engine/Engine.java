package standin.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native engine stand-in: the game engine itself is not rebuilt. The shadows beside this class
 * take the place of the engine's native methods and write each call here, with its arguments, in
 * the order the calls arrive (from the GL thread, the UI thread or a background thread).
 */
public final class Engine {
    private static final List<String> calls = new ArrayList<String>();

    private Engine() {
    }

    /** Records one call as {@code name(arg, arg, ...)}; answers true where the engine answers. */
    static synchronized boolean record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (i > 0) {
                call.append(", ");
            }
            if (arg instanceof int[]) {
                call.append(Arrays.toString((int[]) arg));
            } else if (arg instanceof float[]) {
                call.append(Arrays.toString((float[]) arg));
            } else if (arg instanceof long[]) {
                call.append(Arrays.toString((long[]) arg));
            } else if (arg instanceof byte[]) {
                call.append(Arrays.toString((byte[]) arg));
            } else {
                call.append(arg);
            }
        }
        calls.add(call.append(')').toString());
        return true;
    }

    /** The calls so far, oldest first. */
    public static synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
