package unnamed;

import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * FontRequestCallback Class
 * 
 * Callback handler for font request completion operations.
 */
public final class FontRequestCallback extends FontCallback {
    
    /**
     * Font request state tracking object
     */
    public final FontRequestState state;
    
    /**
     * Font weight specification
     */
    public final int weight;
    
    /**
     * Font style specification
     */
    public final int style;
    
    /**
     * Weak reference to the target TextView
     */
    public final WeakReference textView;
    
    /**
     * Constructs a new FontRequestCallback with the specified parameters.
     * 
     * @param state the font request state tracking object
     * @param weight the font weight specification
     * @param style the font style specification
     * @param textView weak reference to the target TextView
     */
    public FontRequestCallback(FontRequestState state, int weight, int style, WeakReference textView) {
        super(0);
        this.state = state;
        this.weight = weight;
        this.style = style;
        this.textView = textView;
    }
    
    /**
     * Handles font request completion.
     * 
     * <p>This method applies the loaded font to the target TextView
     * if the request is still active.</p>
     * 
     * @param typeface the loaded font typeface
     */
    @Override
    public final void onTypefaceReady(Typeface typeface) {
        int currentWeight = this.weight;
        
        // Apply weight variation if supported and requested
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && currentWeight != -1) {
            boolean italic = (this.style & Typeface.ITALIC) != 0;
            typeface = PlatformTextCompat.createWeighted(typeface, currentWeight, italic);
        }
        
        FontRequestState currentState = this.state;
        boolean isActive = currentState.active;
        Typeface finalTypeface = typeface;
        
        if (isActive) {
            currentState.typeface = finalTypeface;
            WeakReference textViewRef = this.textView;
            TextView textView = (TextView) textViewRef.get();
            
            if (textView != null) {
                boolean isShown = textView.isAttachedToWindow();
                int requestedStyle = currentState.requestedMask;
                
                if (isShown) {
                    textView.post(new TextViewFontApplier(textView, finalTypeface, requestedStyle));
                } else {
                    FontLoadResult fontResult = TextViewFontVariation.pendingVariation;
                    String existingVariation = textView.getFontVariationSettings();
                    boolean hasVariation = !TextUtils.isEmpty(existingVariation);
                    
                    // Clear existing variation if present
                    if (hasVariation) {
                        TextViewFontVariation.applyVariation(textView, null);
                    }
                    
                    textView.setTypeface(finalTypeface, requestedStyle);
                    
                    // Reapply variation if it was previously set
                    if (hasVariation) {
                        TextViewFontVariation.applyVariation(textView, existingVariation);
                    }
                }
            }
        }
    }
}
