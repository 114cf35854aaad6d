package com.bytedance.apm.c;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for an obfuscated class of the APM Insight SDK: its background executor, a() being the
 * shared instance and a(Runnable) running a task off the calling thread, one task after another.
 */
public final class b {

    private static final b INSTANCE = new b();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "apm-executor");
        t.setDaemon(true);
        return t;
    });

    private b() {
    }

    public static b a() {
        return INSTANCE;
    }

    public void a(Runnable task) {
        if (task != null) {
            executor.execute(task);
        }
    }
}
