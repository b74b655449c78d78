/*
 * Draws a circular directional pad, four quarter sectors plus a center disc, inside the largest
 * centered square of the view, and turns touches into D-pad key codes handed to a
 * PositionListener. onSizeChanged sets the square bounds and both radii that onDraw and the hit
 * tests rely on. On ACTION_DOWN the touch is classed as center, a sector or outside, and the
 * matching pressed flag is set before a redraw is requested. onDraw paints the pressed part
 * highlighted and then clears all flags, so the ACTION_UP redraw shows the pad at rest.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class CustomRemoteView extends View {

    private int offsetX = 0;
    private RectF bounds;
    private float outerRadius;
    private float innerRadius;
    private Paint dividerPaint;
    private Paint pressedPaint;
    private Paint strokePaint;
    private Paint defaultPaint;
    private Paint whitePaint;
    private Paint lightBluePaint;
    private Paint centerPressedPaint;

    private boolean centerPressed = false;
    private boolean downPressed = false, rightPressed = false, upPressed = false, leftPressed = false;
    private PositionListener viewUpdater;

    public CustomRemoteView(Context context) {
        super(context);
        initPaints();
    }

    public CustomRemoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Returns the touch angle around the center in whole degrees, 0 at the right edge; y is
     * negated so counterclockwise on screen is positive, and negative atan2 results are shifted by
     * 360. With clockwise set the value is taken from 360. Example: a touch straight below center
     * gives atan2(-d, 0) = -90, shifted to 270, then 360 - 270 = 90.
     */
    private int getAngle(float x, float y, boolean clockwise) {
        float centerX = (float) bounds.centerX();
        float centerY = (float) bounds.centerY();
        double degrees = Math.toDegrees(Math.atan2(-(y - centerY), x - centerX));
        return clockwise
                ? 360 - (degrees >= 0 ? (int) degrees : (int) degrees + 360)
                : (degrees >= 0 ? (int) degrees : (int) degrees + 360);
    }

    private void initPaints() {
        // The hardware layer is skipped in the layout editor and below Honeycomb, where
        // setLayerType is unavailable.
        if (!isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        pressedPaint = new Paint();
        pressedPaint.setColor(getResources().getColor(R.color.app_button_pressed));
        pressedPaint.setStrokeWidth(5);
        pressedPaint.setStyle(Paint.Style.FILL);
        pressedPaint.setAntiAlias(true);
        pressedPaint.setDither(true);

        // The other paints start as copies of pressedPaint, inheriting fill style, anti-aliasing
        // and dither, and then take their own color.
        lightBluePaint = new Paint(pressedPaint);
        lightBluePaint.setColor(getResources().getColor(R.color.light_blue_900));

        defaultPaint = new Paint(pressedPaint);
        defaultPaint.setColor(getResources().getColor(R.color.app_button_default));

        whitePaint = new Paint(pressedPaint);
        whitePaint.setColor(getResources().getColor(R.color.white));

        dividerPaint = new Paint(pressedPaint);
        dividerPaint.setColor(getResources().getColor(R.color.blue_grey_100));

        centerPressedPaint = new Paint(pressedPaint);
        centerPressedPaint.setColor(getResources().getColor(R.color.blue_grey_200));

        strokePaint = new Paint(pressedPaint);
        strokePaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
        pressedPaint.setStrokeWidth(3);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    private void sendKeyCode(int code) {
        // Key codes are dropped when no listener is set.
        if (viewUpdater != null)
            viewUpdater.onPositionSelected(code);
    }

    private boolean isInsideCircle(float x, float y, float radius) {
        float centerX = (float) bounds.centerX();
        float centerY = (float) bounds.centerY();
        // Plain Euclidean distance from the center; the sign flip on y has no effect once squared,
        // and a point exactly on the rim counts as inside.
        return Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(-(y - centerY) - 0, 2)) <= radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Canvas arc angles run clockwise from the right edge, the same convention getAngle(...,
        // true) uses, so the sector started at 45 covers the bottom quarter that touch angles 45
        // to 135 select.
        float startRight = 45;
        float startUp = 135;
        float startLeft = 225;
        float startDown = 315;
        float sizePart = 90;
        canvas.drawArc(bounds, startRight, sizePart, true, (rightPressed ? pressedPaint : defaultPaint));
        canvas.drawArc(bounds, startUp, sizePart, true, (upPressed ? pressedPaint : defaultPaint));
        canvas.drawArc(bounds, startLeft, sizePart, true, (leftPressed ? pressedPaint : defaultPaint));
        canvas.drawArc(bounds, startDown, sizePart, true, (downPressed ? pressedPaint : defaultPaint));

        // One-degree slices in the divider color just before each sector start draw the separating
        // lines.
        canvas.drawArc(bounds, startRight-1, 1, true, dividerPaint);
        canvas.drawArc(bounds, startUp-1, 1, true, dividerPaint);
        canvas.drawArc(bounds, startLeft-1, 1, true, dividerPaint);
        canvas.drawArc(bounds, startDown-1, 1, true, dividerPaint);

        canvas.drawCircle(bounds.centerX(), bounds.centerY(), innerRadius, centerPressed ? centerPressedPaint : dividerPaint);

        // Flags are cleared after each draw, so the next redraw, such as the one requested on
        // ACTION_UP, shows every part unpressed.
        rightPressed = false;
        upPressed = false;
        leftPressed = false;
        downPressed = false;
        centerPressed = false;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        int offsetX = 0;
        int offsetY = 0;

        // Bounds are the largest square centered in the view. Example: 400 x 300 gives side 300,
        // offsetX 50, bounds (50, 0, 350, 300), inner radius 75 and outer radius 150.
        int smallestDimen = (width <= height ? width : height);
        if (width != smallestDimen) {
            offsetX = (width - smallestDimen) / 2;
        }
        if (height != smallestDimen) {
            // Height is greater than width, use height/2 - width/2 as top/bottom offset.
            offsetY = (height - smallestDimen) / 2;
        }

        bounds = new RectF(offsetX, offsetY, width - offsetX, height - offsetY);
        this.offsetX = offsetX;
        innerRadius = (float) (bounds.width() / 4f);
        outerRadius = (float) (bounds.width() / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN and ACTION_UP are reported consumed even for a down outside the pad;
        // returning true on down keeps the rest of the gesture coming to this view.
        boolean eventConsumed = true;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The inner disc is tested first, so a touch there sends DPAD_CENTER and never
                // reaches the sector checks.
                boolean inCenter = isInsideCircle(event.getX(), event.getY(), innerRadius);
                if (inCenter) {
                    centerPressed = true;
                    sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER);
                    invalidate();
                    break;
                }

                boolean insideCircle = isInsideCircle(event.getX(), event.getY(), outerRadius);
                if (insideCircle) {
                    // Angle measured clockwise on screen, starting at the right edge
                    int angle = getAngle(event.getX(), event.getY(), true);
                    // Boundaries overlap and the first matching branch wins, so 135 goes to the
                    // bottom sector (DPAD_DOWN) and 225 to the left one (DPAD_LEFT); 0 and 360
                    // both land in the last branch (DPAD_RIGHT).
                    if (angle >= 45 && angle <= 135) {
                        rightPressed = true;
                        sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                    } else if (angle >= 135 && angle <= 225) {
                        upPressed = true;
                        sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
                    } else if (angle >= 225 && angle <= 315) {
                        leftPressed = true;
                        sendKeyCode(KeyEvent.KEYCODE_DPAD_UP);
                    } else if ((angle >= 315 || angle <= 45)) {
                        downPressed = true;
                        sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                    invalidate();
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                break;
            default:
                eventConsumed = super.onTouchEvent(event);
        }
        return eventConsumed;
    }


    public void setOnViewUpdater(PositionListener updater) {
        viewUpdater = updater;
    }

}
