// Stand-in for AvatarView (not served here): an ImageView that, while it has no picture, draws a coloured
// circle with the initial of the name it was given. It reads no attributes.
package agency.tango.android.avatarview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Locale;

public class AvatarView extends ImageView {
    private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00897B};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String initial;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the first letter of name (upper case) as the initial; null or blank clears it. */
    public void setInitial(String name) {
        String trimmed = name == null ? "" : name.trim();
        initial = trimmed.isEmpty() ? null
                : trimmed.substring(0, trimmed.offsetByCodePoints(0, 1)).toUpperCase(Locale.getDefault());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null || initial == null) {
            super.onDraw(canvas);
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        if (radius <= 0) return;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        paint.setColor(COLORS[Math.abs(initial.hashCode() % COLORS.length)]);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(initial, cx, cy - (paint.ascent() + paint.descent()) / 2f, paint);
    }
}
