/*
 * Wraps reflective access to fields and methods for a stored class and target object. findField
 * and findMethod walk from the stored type up through its superclasses and stop at the first class
 * that declares the name. Each returns a wrapper bound to the same target, whose field or method
 * stays null when nothing matches. The wrappers then force accessibility and read, write or invoke
 * against that target, turning most failures into a null result.
 */
package stats.report;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflector {

    public Class type;
    public Object target;

    public Reflector(Class clazz, Object target) {
        this.type = clazz;
        this.target = target;
    }

    public static Reflector forClass(Class clazz, Object object) {
        return new Reflector(clazz, object);
    }

    public static Reflector forObject(Object object) {
        // A null object gives a null type, so later lookups skip the loop and their wrappers
        // return null.
        return new Reflector(object == null? null : object.getClass(), object);
    }

    public FieldWrapper findField(String name) {
        FieldWrapper wrapper = new FieldWrapper(target);
        Class clazz = this.type;
        while (clazz != null) {
            try {
                wrapper.field = clazz.getDeclaredField(name);
                break;
            } catch (NoSuchFieldException e) {
                // Each class in the chain that lacks the field prints a stack trace before the
                // search moves up, so a field declared two levels up logs two traces.
                e.printStackTrace();
            }
            clazz = clazz.getSuperclass();
        }
        return wrapper;
    }

    public MethodWrapper findMethod(String name, Class<?>... parameterTypes) {
        MethodWrapper wrapper = new MethodWrapper(target);
        Class clazz = this.type;
        while (clazz != null) {
            try {
                // getDeclaredMethod needs the exact declared parameter types; a subtype or boxed
                // type does not match.
                wrapper.method = clazz.getDeclaredMethod(name, parameterTypes);
                break;
            } catch (NoSuchMethodException e) {
            }
            clazz = clazz.getSuperclass();
        }
        return wrapper;
    }


    public static class MethodWrapper {

        public Method method;
        public Object target;

        public MethodWrapper(Object target) {
            this.target = target;
        }

        /**
         * Returns null when no method was found, when the call throws, or when the method itself
         * returns null or is void; the cast to T is unchecked, so a wrong T fails at the caller's
         * assignment.
         */
        public <T> T invoke(Object... parameters) {
            if (method == null) {
                return null;
            }
            try {
                method.setAccessible(true);
                return (T) method.invoke(target, parameters);
            } catch (Exception e) {
            }
            return null;
        }
    }


    public static class FieldWrapper {

        public Field field;
        public Object target;

        public FieldWrapper(Object target) {
            this.target = target;
        }

        public <T> T get() {
            if (field == null) {
                return null;
            }
            try {
                field.setAccessible(true);
                return (T) field.get(target);
            } catch (IllegalAccessException e) {
            }
            return null;
        }

        public void set(Object value) {
            try {
                field.setAccessible(true);
                // For a static field, Field.set ignores target.
                field.set(target, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
