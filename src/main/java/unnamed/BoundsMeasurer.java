package unnamed;

import android.graphics.RectF;

/**
 * BoundsMeasurer Interface
 * 
 * Provides measurement functionality for RectF bounding boxes.
 */
public interface BoundsMeasurer {
    
    /**
     * A measurement method that analyzes a bounding rectangle and returns a float value.
     * 
     * @param bounds the RectF to measure
     * @return the measured value based on the bounding rectangle
     */
    float measure(RectF bounds);
}
