package fv.foldervault.pro.app.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {
    private Point center;

    private Paint circlePaint;
    private Paint overlayPaint;

    private float radius;

    private class Point {
        public float x, y;
        public Point(float x, float y) {
            this.x=x;
            this.y=y;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setColor(Color.argb(200, 69, 90, 100));

        overlayPaint = new Paint();
        overlayPaint.setColor(Color.argb(0, 84, 110, 122));

        center = new Point(0,0);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Draw the circle
        canvas.drawCircle(center.x, center.y, radius, circlePaint);

        // Draw the overlay
        canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);

        // Draw the text on top
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {

        final int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Calculate the ending position of the circle
                float midX = (getTranslationX() + getWidth())/2;
                float midY = (getTranslationY() + getHeight())/2;

                // Update the center point of the circle with the touch coordinates
                center.setX(event.getX());
                center.setY(event.getY());

                // Start the expansion animation of the circle by updating the radius between 10 and a third of the width of the view
                // Add a linear interpolator to have a constant flowing animation
                LinearInterpolator lInterpolator = new LinearInterpolator();
                ObjectAnimator circleAnim = ObjectAnimator.ofFloat(this, "radius", 10, getWidth()/3f);
                circleAnim.setInterpolator(lInterpolator);
                circleAnim.setDuration(500);

                // Animate the opacity of the circle from 50 to 0
                ObjectAnimator cAlphaAnim = ObjectAnimator.ofInt(circlePaint, "alpha", 50, 0);
                cAlphaAnim.setInterpolator(lInterpolator);
                cAlphaAnim.setDuration(500);

                // Animate the x coordinate from the touch position to the middle of the view
                ObjectAnimator circleAnimX = ObjectAnimator.ofFloat(center, "x", center.x, midX);
                circleAnimX.setInterpolator(lInterpolator);
                circleAnimX.setDuration(500);

                // Animate the y coordinate from the touch position to the middle of the view
                ObjectAnimator circleAnimY = ObjectAnimator.ofFloat(center, "y", center.y, midY);
                circleAnimY.setInterpolator(lInterpolator);
                circleAnimY.setDuration(500);

                // Fade in and out the overlay from 0 to 30 to 0
                ObjectAnimator overlayAnim = ObjectAnimator.ofInt(overlayPaint, "alpha", 0, 30, 0);
                overlayAnim.setInterpolator(lInterpolator);
                overlayAnim.setDuration(500);

                // Add the animations to AnimatorSet and start the animation
                AnimatorSet as = new AnimatorSet();
                as.playTogether(circleAnim, cAlphaAnim, circleAnimX, circleAnimY, overlayAnim);
                as.start();
                break;
        }

        invalidate();
        return super.onTouchEvent(event);
    }

    // Setter used by the radius animation of the circle
    public void setRadius( float radius ) {
        this.radius = radius;
        invalidate();
    }
}
