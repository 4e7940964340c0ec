// Stand-in for PlainPie (not served here): a pie that draws its percentage as an arc over the main circle,
// an inner circle and the inner text, in the colours set on it.
package az.plainpie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percentage;
    private float arcPercentage;
    private String innerText;
    private int innerTextVisibility = View.VISIBLE;
    private int mainBackgroundColor = Color.LTGRAY;
    private int percentageBackgroundColor = Color.BLUE;
    private int innerBackgroundColor = Color.WHITE;
    private int textColor = Color.BLACK;

    /**
     * The attributes are not read in this stub, so percentage or text settings in XML have no
     * effect; PlainPie reads its own styled attributes.
     */
    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
        setArcPercentage(percentage);
    }

    public float getPercentage() {
        return percentage;
    }

    /** The part of the percentage drawn now (PieAngleAnimation moves it up to the percentage). */
    public void setArcPercentage(float arcPercentage) {
        this.arcPercentage = arcPercentage;
        invalidate();
    }

    public void setInnerText(String innerText) {
        this.innerText = innerText;
        invalidate();
    }

    public String getInnerText() {
        return innerText;
    }

    public void setInnerTextVisibility(int visibility) {
        innerTextVisibility = visibility;
        invalidate();
    }

    public void setMainBackgroundColor(int color) {
        mainBackgroundColor = color;
        invalidate();
    }

    public void setPercentageBackgroundColor(int color) {
        percentageBackgroundColor = color;
        invalidate();
    }

    public void setInnerBackgroundColor(int color) {
        innerBackgroundColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        if (radius <= 0) return;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mainBackgroundColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(percentageBackgroundColor);
        canvas.drawArc(oval, -90f, arcPercentage * 3.6f, true, paint);
        paint.setColor(innerBackgroundColor);
        canvas.drawCircle(cx, cy, radius * 0.75f, paint);
        if (innerTextVisibility == View.VISIBLE) {
            String text = innerText != null ? innerText : Math.round(percentage) + "%";
            paint.setColor(textColor);
            paint.setTextSize(radius * 0.4f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, cx, cy - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }
}
