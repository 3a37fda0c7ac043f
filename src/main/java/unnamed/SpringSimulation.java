/*
 * Computes the closed-form state of a damped spring moving toward finalPosition from a start
 * position, a start velocity and an elapsed time in milliseconds. The setters validate stiffness
 * and damping ratio and clear dirty, so the next getValueAt recomputes the cached roots or damped
 * frequency once. getValueAt chooses the overdamped, critically damped or underdamped formula by
 * damping ratio and writes position and velocity into one shared Offset that it returns.
 */
package unnamed;

public final class SpringSimulation {
    /**
     * Double.MAX_VALUE marks the position as unset, and getValueAt refuses to run while it holds
     * that value.
     */
    public double finalPosition;
    public double valueThreshold;
    public double dampedFrequency;
    public double dampingRatio = 0.5d;
    /**
     * Stored as the square root of stiffness, so this default matches a stiffness of 1500.
     */
    public double naturalFrequency = Math.sqrt(1500.0d);
    /**
     * Reused by every getValueAt call, so a later call overwrites values a caller still holds.
     */
    public final Offset result = new Offset(0);
    /**
     * Exponential roots, computed only when dampingRatio is above 1.
     */
    public double gammaPlus;
    public double gammaMinus;
    public double velocityThreshold;
    /**
     * True once the derived values match the current stiffness and damping ratio; the setters set
     * it false to force recomputation.
     */
    public boolean dirty = false;

    public SpringSimulation() {
        this.finalPosition = Double.MAX_VALUE;
    }

    public SpringSimulation(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    public final void setStiffness(float stiffness) {
        if (!(stiffness <= 0)) {
            this.naturalFrequency = Math.sqrt(stiffness);
            this.dirty = false;
            return;
        }
        WindowInsetsApplier.throwIllegalArgument("Spring stiffness constant must be positive.");
    }

    public final void setDampingRatio(float dampingRatio) {
        // A ratio of 0 is accepted and gives undamped oscillation in the underdamped branch.
        if (!(dampingRatio < 0)) {
            this.dampingRatio = dampingRatio;
            this.dirty = false;
            return;
        }
        WindowInsetsApplier.throwIllegalArgument("Damping ratio must be non-negative");
    }

    public final Offset getValueAt(double position, double velocity, long time) {
        if (!this.dirty) {
            if (this.finalPosition == Double.MAX_VALUE) {
                WindowInsetsApplier.throwIllegalState("Error: Final position of the spring must be set before the animation starts");
                return null;
            }
            // A ratio of exactly 1 needs no cached value, because the critically damped formula
            // uses naturalFrequency directly.
            if (this.dampingRatio > 1) {
                this.gammaPlus = (-this.dampingRatio * this.naturalFrequency) + (this.naturalFrequency * Math.sqrt((this.dampingRatio * this.dampingRatio) - 1));
                this.gammaMinus = (-this.dampingRatio * this.naturalFrequency) - (this.naturalFrequency * Math.sqrt((this.dampingRatio * this.dampingRatio) - 1));
            }
            else if (this.dampingRatio >= 0 && this.dampingRatio < 1) {
                // Example: the default ratio 0.5 gives sqrt(1500) * sqrt(0.75), about 33.54.
                this.dampedFrequency = this.naturalFrequency * Math.sqrt(1 - (this.dampingRatio * this.dampingRatio));
            }
            this.dirty = true;
        }
        // The formulas work on displacement from rest so they decay toward zero, and finalPosition
        // is added back at the end.
        double distance = position - this.finalPosition;
        // Milliseconds become seconds, e.g. 16 becomes 0.016.
        double deltaT = time / 1000d;
        double velocityHelper;
        double distanceCoefficient;
        double distanceRate;
        double velocityRate;
        double displacement;
        double currentVelocity;
        if (this.dampingRatio > 1) {
            // overdamped
            velocityHelper = (this.gammaMinus * distance - velocity) / (this.gammaMinus - this.gammaPlus);
            // velocityHelper and distanceCoefficient weight the two exponentials: they sum to the
            // start distance, and their gamma-weighted sum equals the start velocity.
            distanceCoefficient = distance - velocityHelper;
            distanceRate = (distanceCoefficient * this.gammaMinus);
            velocityRate = (velocityHelper * this.gammaPlus);

            // Example: ratio 2 with naturalFrequency near 38.73 gives roots near -10.38 and
            // -144.5, so both terms decay and the second fades first.
            displacement = distanceCoefficient * Math.pow(Math.E, this.gammaMinus * deltaT) + velocityHelper * Math.pow(Math.E, this.gammaPlus * deltaT);
            currentVelocity = distanceRate * Math.pow(Math.E, this.gammaMinus * deltaT) + velocityRate * Math.pow(Math.E, this.gammaPlus * deltaT);
        }
        else if (this.dampingRatio == 1) {
            // critically damped
            velocityHelper = distance;
            // Chosen so that (distance + distanceCoefficient * t) * e^(-naturalFrequency * t)
            // starts with the given velocity.
            distanceCoefficient = velocity + this.naturalFrequency * distance;
            displacement = (velocityHelper + distanceCoefficient * deltaT) * Math.pow(Math.E, -this.naturalFrequency * deltaT);
            // Derivative of the displacement by the product rule.
            currentVelocity = (velocityHelper + distanceCoefficient * deltaT) * Math.pow(Math.E, -this.naturalFrequency * deltaT) * -this.naturalFrequency + distanceCoefficient * Math.pow(Math.E, -this.naturalFrequency * deltaT);
        }
        else {
            // underdamped
            double dampedPosition = (1 / this.dampedFrequency) * ((this.dampingRatio * this.naturalFrequency * distance) + velocity);
            // The cosine weight is the start distance and dampedPosition is the sine weight that
            // matches the start velocity.
            displacement = Math.pow(Math.E, -this.dampingRatio * this.naturalFrequency * deltaT) * ((distance * Math.cos(this.dampedFrequency * deltaT)) + (dampedPosition * Math.sin(this.dampedFrequency * deltaT)));
            currentVelocity = (-this.naturalFrequency * displacement * this.dampingRatio) + Math.pow(Math.E, -this.dampingRatio * this.naturalFrequency * deltaT) * ((-this.dampedFrequency * distance * Math.sin(this.dampedFrequency * deltaT)) + (dampedPosition * this.dampedFrequency * Math.cos(this.dampedFrequency * deltaT)));
        }
        // offsetX carries the position and offsetY the velocity.
        this.result.offsetX = (float) (displacement + this.finalPosition);
        this.result.offsetY = (float) currentVelocity;
        return this.result;
    }
}
