/*
 * Immutable holder for the six EEG band power values from the native stats callback, in the order
 * delta, theta, alpha, low beta, high beta, gamma. The values are stored exactly as the SDK
 * delivers them, with no conversion.
 */
package app.ble.scan;

public final class EegBandPowers {
    private final double delta;
    private final double theta;
    private final double alpha;
    private final double lowBeta;
    private final double highBeta;
    private final double gamma;

    public EegBandPowers(double delta, double theta, double alpha, double lowBeta, double highBeta, double gamma) {
        this.delta = delta;
        this.theta = theta;
        this.alpha = alpha;
        this.lowBeta = lowBeta;
        this.highBeta = highBeta;
        this.gamma = gamma;
    }

    public final double getAlpha() {
        return alpha;
    }

    public final double getDelta() {
        return delta;
    }

    public final double getGamma() {
        return gamma;
    }

    public final double getHighBeta() {
        return highBeta;
    }

    public final double getLowBeta() {
        return lowBeta;
    }

    public final double getTheta() {
        return theta;
    }
}
