/*
 * A ScrollView that paints one filled circle behind its content, sized so that only its lower arc
 * shows as a curved band at the top. onMeasure stores the center and radius, and onDraw uses them.
 */
package org.mivenia.xspeed.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ScrollView;

import org.raptorgame.gameapp.R;

public class CurveBackGround extends ScrollView {
    public Paint paint ;
    public int centerX ;
    public int centerY ;
    public int radius ;

    public CurveBackGround(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // ScrollView would otherwise skip onDraw, so the circle would never be painted.
        this.setWillNotDraw(false);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.bg));
        paint.setAntiAlias(true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        if(width == 0){
            width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,160,getContext().getResources().getDisplayMetrics());
        }
        if(height == 0){
            height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,160,getContext().getResources().getDisplayMetrics());
        }
        int halfWidth = width / 2;
        int yBase = (int)(height / 7.6f);
        // This is the radius of a circle whose chord spans the view width with the arc bulging
        // yBase past it. A width of 1080 and height of 760 give halfWidth 540, yBase 100 and
        // radius (291600 + 10000) / 200 = 1508.
        radius = (halfWidth * halfWidth + yBase * yBase) / (2*yBase);
        centerX = halfWidth;
        // This places the arc's lowest point about 3.95 × yBase from the top. With the numbers
        // above, 100 × 3.95 truncates to 394, so centerY is -(1508 - 394) = -1114.
        centerY = 0 - (radius - (int)(yBase*(3.8f+0.15)));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Children are drawn after onDraw, so the circle lies beneath them.
        canvas.drawCircle(centerX,centerY,radius,paint);
        canvas.save();
    }
}
