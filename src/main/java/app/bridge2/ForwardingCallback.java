/*
 * Subclass that sends value-changed and value-committed notifications to the given HostCallback
 * through its static handlers; the same host is also passed up as the inherited payload.
 */
package app.bridge2;

public final class ForwardingCallback extends AdEventBridge {
    public final HostCallback host;

    public ForwardingCallback(HostCallback host) {
        super(host, 0);
        this.host = host;
    }

    @Override
    public final void onValueChanged(int value) {
        HostCallback.handleValueChanged(this.host, value);
    }

    @Override
    public final void onValueCommitted(int value) {
        HostCallback.handleValueCommitted(this.host, value);
    }
}
