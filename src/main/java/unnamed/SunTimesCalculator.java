/*
 * Computes the day's sunrise and sunset in epoch milliseconds for a position and instant, storing
 * them with a visible flag in the instance fields, so the results of the last call are read from
 * the object afterwards. It follows the sunrise equation: solar transit from the day count and
 * longitude, then the hour angle at which the sun stands at a fixed altitude.
 */
package unnamed;

public final class SunTimesCalculator {
    public static SunTimesCalculator instance;

    public long sunrise;

    public long sunset;

    public boolean visible;


    public final void computeSunTimes(double latitude, double longitude, long time) {
        // Days since 2000-01-01 12:00 UTC
        float days = (time - 946728000000L) / 8.64E07F;
        float meanAnomaly = 0.01720197F * days + 6.24006F;
        double anomaly = meanAnomaly;
        double center = Math.sin(anomaly) * 0.03341960161924362 + anomaly;
        double center2 = Math.sin(2.0F * meanAnomaly) * 0.00034906598739326 + center;
        double eclipticLongitude = Math.sin(meanAnomaly * 3.0F) * 5.236000106378924e-06 + center2 + 1.796593063 + 3.141592653589793;
        double longitudeOffset = -longitude / 360.0;
        // The day count is rounded to a whole day after removing the longitude shift; at longitude
        // 0 and days = 1.0 this gives round(0.9991) + 0.0009 = 1.0009.
        double approxTransit = Math.round(days - 0.0009F - longitudeOffset) + 0.0009F + longitudeOffset;
        double transit = Math.sin(anomaly) * 0.0053 + approxTransit;
        double solarTransit = Math.sin(2.0 * eclipticLongitude) * -0.0069 + transit;
        double sinLongitude = Math.sin(eclipticLongitude);
        double declination = Math.asin(Math.sin(0.4092797040939331) * sinLongitude);
        double latitudeRad = 0.01745329238474369 * latitude;
        // The threshold altitude is -0.10472 rad, which is 6 degrees below the horizon.
        double sinAltitude = Math.sin(-0.10471975803375244);
        double sinLatitude = Math.sin(latitudeRad);
        double numerator = sinAltitude - Math.sin(declination) * sinLatitude;
        double cosLatitude = Math.cos(latitudeRad);
        double cosHourAngle = numerator / (Math.cos(declination) * cosLatitude);
        // A cosine of 1 or more means the sun never climbs to that altitude on this day and -1 or
        // less means it never sinks below it; both set sunrise and sunset to -1, with visible true
        // and false respectively.
        if(cosHourAngle >= 1.0D) {
            this.visible = true;
            this.sunrise = -1L;
            this.sunset = -1L;
            return;
        } else if(cosHourAngle <= -1.0D) {
            this.visible = false;
            this.sunrise = -1L;
            this.sunset = -1L;
            return;
        } else {
            // The hour angle becomes a fraction of a day: acos(0) = pi/2 gives 0.25, so sunrise
            // and sunset fall 6 hours either side of transit.
            double hourAngle = (float) (Math.acos(cosHourAngle) / 6.283185307179586D);
            this.sunset = Math.round((solarTransit + hourAngle) * 8.64E07) + 946728000000L;
            this.sunrise = Math.round((solarTransit - hourAngle) * 8.64E07) + 946728000000L;
            // visible is false only when time lies strictly between sunrise and sunset, and true
            // before sunrise or after sunset.
            if(this.sunrise < time && this.sunset > time) {
                this.visible = false;
                return;
            } else {
                this.visible = true;
                return;
            }
        }
    }
}
