// Stand-in for the host's data structures library: keeps what was added within the last N seconds.
package Quavora.NCache.Common.DataStructures;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import tangible.RefObject;

public class SlidingIndex<T> {
    private static final class Entry<T> {
        final long time;
        final T value;

        Entry(long time, T value) {
            this.time = time;
            this.value = value;
        }
    }

    private final long windowMillis;
    private final Deque<Entry<T>> entries = new ArrayDeque<>();

    public SlidingIndex(int seconds) {
        this.windowMillis = seconds * 1000L;
    }

    public synchronized void AddToIndex(T value) {
        long now = System.currentTimeMillis();
        dropExpired(now);
        entries.addLast(new Entry<>(now, value));
    }

    public Iterator<T> GetCurrentData() {
        return GetCurrentData(new RefObject<>(0L), true);
    }

    /**
     * Gives the entries added since lastTime (epoch milliseconds), that instant too when inclusive,
     * and sets lastTime to the newest entry's time.
     */
    public synchronized Enumerator<T> GetCurrentData(RefObject<Long> lastTime, boolean inclusive) {
        dropExpired(System.currentTimeMillis());
        List<T> result = new ArrayList<>();
        long from = lastTime.argValue;
        for (Entry<T> entry : entries) {
            if (entry.time > from || (inclusive && entry.time == from)) {
                result.add(entry.value);
                lastTime.argValue = Math.max(lastTime.argValue, entry.time);
            }
        }
        Iterator<T> iterator = result.iterator();
        return new Enumerator<T>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public T next() {
                return iterator.next();
            }
        };
    }

    private void dropExpired(long now) {
        while (!entries.isEmpty() && entries.peekFirst().time < now - windowMillis) {
            entries.removeFirst();
        }
    }
}
