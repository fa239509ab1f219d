/*
 * Stand-in for the host VM, which is not here: it defines the project's AccessibleObject and the
 * stand-in Constructor in the platform class loader, where java.* classes may be defined, and
 * hands out reflected constructors as the VM would.
 */
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Vm {

    private static ClassLoader loader;

    static synchronized ClassLoader boot() throws Exception {
        if (loader == null) {
            ClassLoader platform = ClassLoader.getSystemClassLoader().getParent();
            Method define = ClassLoader.class.getDeclaredMethod("defineClass",
                String.class, byte[].class, int.class, int.class);
            define.setAccessible(true);
            // AccessibleObject first, so that Constructor's superclass resolves to it.
            for (String file : new String[] {"target/classes/java/lang/reflect/AccessibleObject.class",
                    "target/test-classes/java/lang/reflect/Constructor.class"}) {
                byte[] bytes = Files.readAllBytes(Paths.get(file));
                define.invoke(platform, null, bytes, 0, bytes.length);
            }
            loader = platform;
        }
        return loader;
    }

    static Object reflect(Member member) throws Throwable {
        return MethodHandles.publicLookup().findConstructor(
            Class.forName("java.lang.reflect.Constructor", false, boot()),
            MethodType.methodType(void.class, Member.class)).invoke(member);
    }

    /** Vm true|false CLASS... */
    public static void main(String[] args) throws Throwable {
        Class ao = Class.forName("java.lang.reflect.AccessibleObject", false, boot());
        for (int i = 1; i < args.length; i++) {
            Member[] members = Class.forName(args[i], false, boot()).getDeclaredConstructors();
            Object[] array = (Object[]) Array.newInstance(ao, members.length);
            for (int j = 0; j < members.length; j++) {
                array[j] = reflect(members[j]);
            }
            try {
                ao.getMethod("setAccessible", array.getClass(), boolean.class)
                    .invoke(null, array, Boolean.valueOf(args[0]));
            } catch (InvocationTargetException e) {
                System.out.println(e.getCause());
            }
            for (Object member : array) {
                System.out.println(member + ": " + ao.getMethod("isAccessible").invoke(member));
            }
        }
    }
}
