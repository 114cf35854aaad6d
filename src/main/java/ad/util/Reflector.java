/*
 * Reflective access through small holders: findField and findMethod search clazz and then each
 * superclass for a declared member and return a holder pairing what was found, or null, with the
 * target. get, set and invoke then run on that target, making the member accessible each time; a
 * null target suits static members.
 */
package ad.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflector {
    public Class clazz;
    public Object target;

    public Reflector(Class clazz, Object target) {
        this.clazz = clazz;
        this.target = target;
    }

    public static Reflector of(Class clazz, Object target) {
        return new Reflector(clazz, target);
    }

    /**
     * A null target gives a null clazz, so every lookup returns an empty holder.
     */
    public static Reflector ofInstance(Object target) {
        return new Reflector(target == null ? null : target.getClass(), target);
    }

    /**
     * Only NoSuchFieldException moves the search up; the first declaring class wins.
     */
    public FieldHolder findField(String name) {
        FieldHolder holder = new FieldHolder(this.target);
        Class<?> current = this.clazz;
        while (current != null) {
            try {
                holder.field = current.getDeclaredField(name);
                break;
            } catch (NoSuchFieldException e) {
                current = current.getSuperclass();
            }
        }
        return holder;
    }

    /**
     * Parameter types must match the declaration exactly.
     */
    public MethodHolder findMethod(String name, Class... parameterTypes) {
        MethodHolder holder = new MethodHolder(this.target);
        Class<?> current = this.clazz;
        while (current != null) {
            try {
                holder.method = current.getDeclaredMethod(name, parameterTypes);
                break;
            } catch (NoSuchMethodException e) {
                current = current.getSuperclass();
            }
        }
        return holder;
    }

    public static class FieldHolder {
        public Field field;
        public Object target;

        public FieldHolder(Object target) {
            this.target = target;
        }

        /**
         * Returns null when the lookup found no field. Otherwise only IllegalAccessException is
         * caught, and it also gives null.
         */
        public <T> T get() {
            if (this.field == null) {
                return null;
            }
            try {
                this.field.setAccessible(true);
                return (T) this.field.get(this.target);
            } catch (IllegalAccessException e) {
                return null;
            }
        }

        /**
         * Unlike get, nothing guards a missing field: with field null this throws
         * NullPointerException. IllegalAccessException is swallowed, and a value of the wrong type
         * throws.
         */
        public void set(Object value) {
            try {
                this.field.setAccessible(true);
                this.field.set(this.target, value);
            } catch (IllegalAccessException e) {
            }
        }
    }

    public static class MethodHolder {
        public Method method;
        public Object target;

        public MethodHolder(Object target) {
            this.target = target;
        }

        /**
         * Any Exception, including one thrown by the method itself, returns null, as do a missing
         * method and a void or null result.
         */
        public <T> T invoke(Object... params) {
            if (this.method == null) {
                return null;
            }
            try {
                this.method.setAccessible(true);
                return (T) this.method.invoke(this.target, params);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
