/*
 * Stand-in for the link view class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view;

/**
 * The view of a link from an origin pin to a target pin; it registers itself with both pins.
 */
public abstract class LinkView extends ViewObject {
    private final PinView originPin;
    private final PinView targetPin;

    public LinkView(PinView originPin, PinView targetPin) {
        this.originPin = originPin;
        this.targetPin = targetPin;
        if (originPin != null) {
            originPin.attach(this);
        }
        if (targetPin != null) {
            targetPin.attach(this);
        }
    }

    public PinView getOriginPin() {
        return originPin;
    }

    public PinView getTargetPin() {
        return targetPin;
    }

    public void dispose() {
        if (originPin != null) {
            originPin.detach(this);
        }
        if (targetPin != null) {
            targetPin.detach(this);
        }
        super.dispose();
    }
}
