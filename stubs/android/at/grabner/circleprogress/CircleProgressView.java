// Stand-in for CircleProgressView (at.grabner:circleprogress is not served): a plain View that keeps the
// values it is given (value, maximum, text and text settings) and draws nothing; values are set at once,
// without animation.
package at.grabner.circleprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private float value;
    private float maxValue = 100f;
    private String text;
    private TextMode textMode = TextMode.TEXT;
    private int textSize;
    private boolean autoTextSize;
    private float textScale = 1f;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getValue() {
        return value;
    }

    public void setValueAnimated(float value) {
        this.value = value;
    }

    public void setValueAnimated(float value, long durationMs) {
        this.value = value;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextMode getTextMode() {
        return textMode;
    }

    public void setTextMode(TextMode textMode) {
        this.textMode = textMode;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setAutoTextSize(boolean autoTextSize) {
        this.autoTextSize = autoTextSize;
    }

    public float getTextScale() {
        return textScale;
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }
}
