/*
 * Stand-in for the reflected constructor that the host VM hands out; the VM is not here. It
 * answers from the Member that the running JDK reflects for the same constructor.
 */
package java.lang.reflect;

public final class Constructor extends AccessibleObject implements Member {

    private final Member member;

    /**
     * The JDK's Constructor has no public constructor.
     */
    public Constructor(Member member) {
        this.member = member;
    }

    public Class getDeclaringClass() {
        return member.getDeclaringClass();
    }

    public String getName() {
        return member.getName();
    }

    public int getModifiers() {
        return member.getModifiers();
    }

    public boolean isSynthetic() {
        return member.isSynthetic();
    }

    public String toString() {
        return member.toString();
    }
}
