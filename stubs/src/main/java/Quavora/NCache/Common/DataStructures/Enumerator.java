// Stand-in for the host's data structures library: a walk over a collection's entries.
package Quavora.NCache.Common.DataStructures;

import java.util.Iterator;

public interface Enumerator<T> extends Iterator<T> {
}
