// Stand-in for the host's library: holds an argument that a method reads and may replace.
package tangible;

public final class RefObject<T> {
    public T argValue;

    public RefObject(T refArg) {
        argValue = refArg;
    }
}
