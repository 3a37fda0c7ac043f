package unnamed;

public final class SpringSimulation {
    public double finalPosition;
    public double coefficient;
    public double dampedFrequency;
    public double dampingRatio = 0.5d;
    public double naturalFrequency = Math.sqrt(1500.0d);
    public final Offset result = new Offset(0);
    public double rate1;
    public double rate2;
    public double rate3;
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
            if (this.dampingRatio > 1) {
                this.rate1 = (-this.dampingRatio * this.naturalFrequency) + (this.naturalFrequency * Math.sqrt((this.dampingRatio * this.dampingRatio) - 1));
                this.rate2 = (-this.dampingRatio * this.naturalFrequency) - (this.naturalFrequency * Math.sqrt((this.dampingRatio * this.dampingRatio) - 1));
            }
            else if (this.dampingRatio >= 0 && this.dampingRatio < 1) {
                this.dampedFrequency = this.naturalFrequency * Math.sqrt(1 - (this.dampingRatio * this.dampingRatio));
            }
            this.dirty = true;
        }
        double distance = position - this.finalPosition;
        double time2 = time / 1000d;
        double velocityHelper;
        double distanceCoefficient;
        double velocityHelper2;
        double distanceCoefficient2;
        double position2;
        double velocity2;
        if (this.dampingRatio > 1) {
            // overdamped
            velocityHelper = (this.rate2 * distance - velocity) / (this.rate2 - this.rate1);
            distanceCoefficient = distance - velocityHelper;
            velocityHelper2 = (distanceCoefficient * this.rate2);
            distanceCoefficient2 = (velocityHelper * this.rate1);

            position2 = distanceCoefficient * Math.pow(Math.E, this.rate2 * time2) + velocityHelper * Math.pow(Math.E, this.rate1 * time2);
            velocity2 = velocityHelper2 * Math.pow(Math.E, this.rate2 * time2) + distanceCoefficient2 * Math.pow(Math.E, this.rate1 * time2);
        }
        else if (this.dampingRatio == 1) {
            // critically damped
            velocityHelper = distance;
            distanceCoefficient = velocity + this.naturalFrequency * distance;
            position2 = (velocityHelper + distanceCoefficient * time2) * Math.pow(Math.E, -this.naturalFrequency * time2);
            velocity2 = (velocityHelper + distanceCoefficient * time2) * Math.pow(Math.E, -this.naturalFrequency * time2) * -this.naturalFrequency + distanceCoefficient * Math.pow(Math.E, -this.naturalFrequency * time2);
        }
        else {
            // underdamped
            double dampedPosition = (1 / this.dampedFrequency) * ((this.dampingRatio * this.naturalFrequency * distance) + velocity);
            position2 = Math.pow(Math.E, -this.dampingRatio * this.naturalFrequency * time2) * ((distance * Math.cos(this.dampedFrequency * time2)) + (dampedPosition * Math.sin(this.dampedFrequency * time2)));
            velocity2 = (-this.naturalFrequency * position2 * this.dampingRatio) + Math.pow(Math.E, -this.dampingRatio * this.naturalFrequency * time2) * ((-this.dampedFrequency * distance * Math.sin(this.dampedFrequency * time2)) + (dampedPosition * this.dampedFrequency * Math.cos(this.dampedFrequency * time2)));
        }
        this.result.offsetX = (float) (position2 + this.finalPosition);
        this.result.offsetY = (float) velocity2;
        return this.result;
    }
}
