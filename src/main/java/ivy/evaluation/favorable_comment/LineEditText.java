/*
 * Draws a 6-pixel line along the bottom edge of an EditText, in one color while unfocused and
 * another while focused.
 */
package ivy.evaluation.favorable_comment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import ivy.evaluation.ResourceIds;

public class LineEditText extends EditText {
    private Paint paint = new Paint();
    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.STROKE);
        // The line starts in the unfocused color because a new view has no focus yet.
        paint.setColor(getResources().getColor(ResourceIds.ColorIds.ivy_evaluation_edit_unfocus));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Adding getScrollY keeps the line at the visible bottom edge when the text scrolls, since
        // the canvas is drawn in scrolled content coordinates.
        canvas.drawLine(0, getHeight() - 1 + getScrollY(),
                getWidth() - 1, getHeight() - 1 + getScrollY(), paint);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Only the paint color differs between branches; invalidate forces a redraw so the new
        // color shows at once.
        if (focused) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getResources().getColor(ResourceIds.ColorIds.ivy_evaluation_edit_focus));
            invalidate();
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getResources().getColor(ResourceIds.ColorIds.ivy_evaluation_edit_unfocus));
            invalidate();
        }
    }
}
