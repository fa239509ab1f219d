package java.lang.reflect;

/**
 * The AccessibleObject class is the base class for Field, Method and
 * Constructor objects (the "reflected objects"). It provides the
 * ability to flag a reflected object as suppressing default Java
 * language access control checks when it is used. The access checks
 * -- for public, default (package) access, protected, and private
 * members -- are performed when Fields, Methods or Constructors are
 * used to set or get fields, to invoke methods, or to create and
 * initialize new instances of classes, respectively.
 */
public class AccessibleObject {

    /**
     * Filled lazily on the first secureSetAccessible(true) call and reused after that; both are
     * null until then.
     */
    static Class cachedClassClass;
    static Class cachedAccessibleObjectClass;

    /** The accessible flag, false until set. */
    boolean flag;

    /** 
     * Get the value of the accessible flag for this object. 
     *
     * @return the value of the object's accessible flag
     */
    public boolean isAccessible() {
       return(flag);
    }

    /**
     * Set the accessible flag in the array of Constructor,
     * Method or Field objects to the value passed, after checking
     * for ReflectPermission("suppressAccessChecks").
     *
     * The method <code>secureSetAccessible</code> 
     * is called on each AccessibleObject
     * in the array <code>array</code>.
     *
     * @param array an array of <code>AccessibleObjects</code>.
     * @param flag the new value of the accessible flag.
     * @throws SecurityException if the request is denied.
     * @see java.lang.SecurityManager#checkPermission
     * @see java.lang.reflect.ReflectPermission#ReflectPermission(String)
     */
    public static void setAccessible(AccessibleObject[] array, boolean flag) {
        // The permission is checked once for the whole array. If one element throws, earlier
        // elements have already been processed and later ones are skipped.
        checkPermission();
        int i;

        // A null array throws NullPointerException, but only after the permission check has
        // passed.
        for (i = 0; i < array.length; i++) {
            array[i].secureSetAccessible(flag);
        }
    }

    /**
     * Set the accessible flag in this object, after checking for
     * ReflectPermission("suppressAccessChecks").
     * The method secureSetAccessible is called.
     *
     * @param flag the new value of the accessible flag.
     * @throws SecurityException if the request is denied.
     * @see java.lang.SecurityManager#checkPermission
     * @see java.lang.reflect.ReflectPermission#ReflectPermission(String)
     */
    public void setAccessible(boolean flag) {
       checkPermission();
       secureSetAccessible(flag);
    }

    /**
     * Check for ReflectPermission("suppressAccessChecks") permission.
     */
    private static final void checkPermission() {
       /* Create an instance of ReflectPermission with target 
        * suppressAccessChecks and then do
        * a call to sm.checkPermission(perm);
        */
        SecurityManager sm = System.getSecurityManager();

        // Without a security manager, no permission is needed.
        if (sm != null) {
            sm.checkPermission(new ReflectPermission("suppressAccessChecks"));
        }
    }

    /**
     * Set the accessible flag in this object. Constructors of Class and
     * members declared by AccessibleObject cannot be made accessible.
     *
     * @param flag the new value of the accessible flag.
     * @throws SecurityException if the request is denied.
     */
    final void secureSetAccessible(boolean flag) {
        // With flag true, this throws for a Constructor declared by Class or for any member
        // declared by AccessibleObject. Otherwise the flag is stored.
        if (flag &&
            ((this instanceof Constructor &&
              (((Constructor)this).getDeclaringClass() == (cachedClassClass!=null? cachedClassClass :
                 (cachedClassClass=classForName("[Ljava.lang.Class;", false))) 
            ))
            || (((Member)this).getDeclaringClass() == (cachedAccessibleObjectClass!=null?cachedAccessibleObjectClass:
                 (cachedAccessibleObjectClass=classForName("[Ljava.lang.reflect.AccessibleObject;", false)))))) {
            throw new SecurityException("Cannot make object accessible: "+this);
        }
        this.flag = flag;

    }

    /**
     * Returns the class for a class name. Unless <code>component</code>
     * is true, the component type of the loaded array class is returned.
     *
     * @throws NoClassDefFoundError
     */
    static Class classForName(String cl, boolean component) {
        try {
            Class cls = Class.forName(cl);
            if (!component) {
                // For "[Ljava.lang.Class;" the array class is loaded and its component type,
                // Class, is returned.
                cls = cls.getComponentType();
            }
            return cls;
        } catch (ClassNotFoundException cnf) {
            // Rethrown as an Error so callers need not declare a checked exception.
            throw new NoClassDefFoundError(cnf.getMessage());
        }
    }

    /**
     * Constructor: only used by VM.
     */
    protected AccessibleObject() { 
    }
}
