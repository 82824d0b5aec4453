// Stand-in for the host's library: a span of whole seconds, as the service settings give it.
package Quavora.NCache.Common;

public class TimeSpan {
    private final int seconds;

    public TimeSpan(int seconds) {
        this.seconds = seconds;
    }

    public int getSeconds() {
        return seconds;
    }
}
