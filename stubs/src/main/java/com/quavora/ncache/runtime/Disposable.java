// Stand-in for the host's runtime library: something that frees what it holds.
package com.quavora.ncache.runtime;

public interface Disposable {
    void dispose();
}
