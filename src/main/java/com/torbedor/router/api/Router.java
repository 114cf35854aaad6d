/*
 * Keeps two maps keyed by path: the classes read from the route tables, and the provider instances
 * made from them. init has to run first; before it every lookup gives null. getFragment makes a
 * new fragment on each call, while getProvider creates a provider once and then returns the cached
 * one.
 */
package com.torbedor.router.api;

import android.app.Application;

import androidx.fragment.app.Fragment;

import com.torbedor.router.annotation.Module;
import com.torbedor.router.annotation.Modules;
import com.torbedor.router.annotation.Route;
import com.torbedor.utils.LOG;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds fragments and providers by path. init loads the route table of every module the
 * application class names (@Modules, else its @Module); each listed class is registered under the
 * path of its @Route. A path nothing registers gives null.
 */
public final class Router {

    private static final String TAG = "Router";
    private static final String TABLE_PREFIX = "com.torbedor.router.routes.Module_";

    /** Told when init has loaded the routes. */
    public interface InitCallback {
        void onInitFinished();
    }

    private static final Router INSTANCE = new Router();

    /**
     * ConcurrentHashMap accepts no null keys, hence the null checks on path before each get.
     */
    private final Map<String, Class<?>> routes = new ConcurrentHashMap<>();
    private final Map<String, Object> providers = new ConcurrentHashMap<>();

    private Router() {
    }

    public static Router getInstance() {
        return INSTANCE;
    }

    public void init(Application app, InitCallback callback) {
        // Modules load in the order given; a path listed by two modules keeps the class of the
        // later one, since put replaces.
        for (String module : modulesOf(app.getClass())) {
            loadModule(module);
        }
        if (callback != null) {
            callback.onInitFinished();
        }
    }

    private static String[] modulesOf(Class<?> appClass) {
        Modules modules = appClass.getAnnotation(Modules.class);
        if (modules != null) {
            return modules.value();
        }
        Module module = appClass.getAnnotation(Module.class);
        return module != null ? new String[]{module.value()} : new String[0];
    }

    private void loadModule(String module) {
        IRouteTable table;
        try {
            // The table class is found by name and built with its no-arg constructor.
            table = (IRouteTable) Class.forName(TABLE_PREFIX + module).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            // A module with no table class is logged at debug level and skipped; any other failure
            // is logged as an error.
            LOG.D(TAG, "module " + module + " has no routes");
            return;
        } catch (Exception e) {
            LOG.E(TAG, e);
            return;
        }
        for (Class<?> cls : table.routes()) {
            Route route = cls.getAnnotation(Route.class);
            if (route == null) {
                LOG.E(TAG, cls.getName() + " has no @Route");
                continue;
            }
            routes.put(route.path(), cls);
        }
    }

    /** A new instance of the fragment registered at path, or null. */
    public Fragment getFragment(String path) {
        Class<?> cls = path == null ? null : routes.get(path);
        // A registered class that is not a Fragment gives null rather than a failing cast.
        if (cls == null || !Fragment.class.isAssignableFrom(cls)) {
            return null;
        }
        try {
            return (Fragment) cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LOG.E(TAG, e);
            return null;
        }
    }

    /** The one instance of the provider registered at path (a Kotlin object's own instance), or null. */
    public Object getProvider(String path) {
        Class<?> cls = path == null ? null : routes.get(path);
        if (cls == null) {
            return null;
        }
        Object provider = providers.get(path);
        if (provider != null) {
            return provider;
        }
        // Double-checked: the first get avoids the lock once a provider exists; the second, under
        // the lock, keeps two threads from making two instances. A failed instantiation is not
        // cached, so a later call tries again.
        synchronized (providers) {
            provider = providers.get(path);
            if (provider == null) {
                provider = instantiate(cls);
                if (provider != null) {
                    providers.put(path, provider);
                }
            }
        }
        return provider;
    }

    private static Object instantiate(Class<?> cls) {
        try {
            // A Kotlin object keeps its only instance in a static INSTANCE field; returning that
            // field keeps the provider the same object Kotlin code uses.
            Field instance = cls.getDeclaredField("INSTANCE");
            // If INSTANCE exists but is not static or not of the class's type, the code falls
            // through to the no-arg constructor.
            if (java.lang.reflect.Modifier.isStatic(instance.getModifiers()) && cls.isAssignableFrom(instance.getType())) {
                return instance.get(null);
            }
        } catch (NoSuchFieldException ignored) {
        } catch (Exception e) {
            LOG.E(TAG, e);
            return null;
        }
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LOG.E(TAG, e);
            return null;
        }
    }
}
