/*
 * A bus event that carries either an MLS id or an info-request flag, depending on which
 * constructor made it.
 */
package events;

/**
 * Posted when the active MLS changes to {@link #getMlsId()}, or, as an info request, when the user
 * asks about the MLS choice without picking one.
 */
public class MlsChangedEvent {
    private final int mlsId;
    private final boolean infoRequest;

    public MlsChangedEvent(int mlsId) {
        this.mlsId = mlsId;
        this.infoRequest = false;
    }

    public MlsChangedEvent(boolean infoRequest) {
        // An info request carries no MLS, so getMlsId returns 0 for it. A change event always has
        // infoRequest set to false.
        this.mlsId = 0;
        this.infoRequest = infoRequest;
    }

    public int getMlsId() {
        return mlsId;
    }

    public boolean isInfoRequest() {
        return infoRequest;
    }
}
