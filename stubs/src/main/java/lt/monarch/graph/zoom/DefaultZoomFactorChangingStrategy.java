/*
 * Stand-in for the zoom step strategy class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.zoom;

import java.util.Arrays;

/**
 * Zooms in and out through a fixed list of zoom factors (percent).
 */
public class DefaultZoomFactorChangingStrategy {
    private final int[] steps;

    public DefaultZoomFactorChangingStrategy(int[] steps) {
        this.steps = steps.clone();
        Arrays.sort(this.steps);
    }

    /** The next step above the current factor, or the largest step. */
    public int increase(int current) {
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] > current) {
                return steps[i];
            }
        }
        return steps.length == 0 ? current : steps[steps.length - 1];
    }

    /** The next step below the current factor, or the smallest step. */
    public int decrease(int current) {
        for (int i = steps.length - 1; i >= 0; i--) {
            if (steps[i] < current) {
                return steps[i];
            }
        }
        return steps.length == 0 ? current : steps[0];
    }
}
