/*
 * Tests setAccessible and isAccessible of the AccessibleObject that Vm.boot() defines in another
 * class loader, so every call goes through reflection. Helpers wrap declared constructors with
 * Vm.reflect, pack them into arrays typed as that AccessibleObject, and unwrap
 * InvocationTargetException. The tests cover reading back the flag, the array form stopping at a
 * refused element, the refusal of Class constructors and of AccessibleObject's own constructors,
 * and the permission check made under a security manager.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ReflectPermission;
import java.security.Permission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Runs the project's AccessibleObject in the stand-in VM, through reflection. */
class AccessibleObjectTest {

    static Class accessibleObject() throws Exception {
        return Class.forName("java.lang.reflect.AccessibleObject", false, Vm.boot());
    }

    /** A fresh reflected object for the first constructor that cls declares. */
    static Object constructor(Class cls) throws Throwable {
        return Vm.reflect(cls.getDeclaredConstructors()[0]);
    }

    static Object[] array(Object... objects) throws Exception {
        // The component type must be the loaded AccessibleObject class, so the array matches the
        // parameter type that setAll looks up.
        Object[] array = (Object[]) Array.newInstance(accessibleObject(), objects.length);
        System.arraycopy(objects, 0, array, 0, objects.length);
        return array;
    }

    static Object call(Object target, String name, Class[] types, Object... args) throws Throwable {
        try {
            return accessibleObject().getMethod(name, types).invoke(target, args);
        } catch (InvocationTargetException e) {
            // Rethrows the cause so that assertThrows sees the SecurityException or
            // NullPointerException itself rather than the reflective wrapper.
            throw e.getCause();
        }
    }

    static void set(Object object, boolean flag) throws Throwable {
        call(object, "setAccessible", new Class[] {boolean.class}, flag);
    }

    static void setAll(Object[] array, boolean flag) throws Throwable {
        // Calling array() with no arguments gives an empty array whose class names the parameter
        // type. The target is null because the array form is called statically.
        call(null, "setAccessible", new Class[] {array().getClass(), boolean.class}, array, flag);
    }

    static boolean accessible(Object object) throws Throwable {
        return (Boolean) call(object, "isAccessible", new Class[0]);
    }

    @Test
    void setAccessibleIsReadBack() throws Throwable {
        Object object = constructor(Object.class);
        assertFalse(accessible(object));
        set(object, true);
        assertTrue(accessible(object));
        set(object, false);
        assertFalse(accessible(object));
    }

    @Test
    void arrayIsSetInOneCallUpToARefusal() throws Throwable {
        Object[] all = array(constructor(Object.class), constructor(String.class));
        setAll(all, true);
        assertTrue(accessible(all[0]) && accessible(all[1]));

        Object[] mixed = array(constructor(Object.class), constructor(Class.class), constructor(String.class));
        // The Class constructor in slot 1 is refused after slot 0 has been set, so slot 0 stays
        // accessible and slot 2 is never reached.
        assertThrows(SecurityException.class, () -> setAll(mixed, true));
        assertTrue(accessible(mixed[0]));
        assertFalse(accessible(mixed[2]));

        // With no security manager installed, a null array gives NullPointerException.
        assertThrows(NullPointerException.class, () -> setAll(null, true));
    }

    @Test
    void classConstructorsAndOwnMembersAreRefused() throws Throwable {
        for (Object object : array(constructor(Class.class), constructor(accessibleObject()))) {
            SecurityException e = assertThrows(SecurityException.class, () -> set(object, true));
            assertEquals("Cannot make object accessible: " + object, e.getMessage());
            assertFalse(accessible(object));
            set(object, false);
            assertFalse(accessible(object));
        }
    }

    @Test
    void permissionIsCheckedFirst() throws Throwable {
        Object object = constructor(Object.class);
        Object[] array = array(object);
        // Made before the manager is installed: making a lambda asks for suppressAccessChecks too.
        Executable[] calls = {() -> set(object, true), () -> setAll(array, true), () -> setAll(null, true)};
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
                if (permission.equals(new ReflectPermission("suppressAccessChecks"))) {
                    throw new SecurityException(permission.toString());
                }
            }
        });
        try {
            for (Executable call : calls) {
                // Even the null array throws SecurityException, so the permission check comes
                // before the null check.
                assertThrows(SecurityException.class, call);
            }
        } finally {
            // Removing the manager in finally keeps it from affecting later tests.
            System.setSecurityManager(null);
        }
        assertFalse(accessible(object));
    }
}
