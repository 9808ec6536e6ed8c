/*
 * A resizable crop frame. It sizes itself to the frame plus padding on every side. When its bounds
 * change it rebuilds a rule-of-thirds grid path and four corner-bracket paths, then draws them
 * with a thin and a thick stroke. A touch down decides from its position which edges, or the whole
 * frame, are grabbed. Each move then changes width, height or the top margin by the raw-coordinate
 * delta and calls requestLayout, which remeasures and rebuilds the paths; getCropRect reports the
 * result in parent coordinates.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class CropView extends View {


    private static final int DEFAULT_WIDTH = 1000;//内部裁剪框默认宽度,单位为px
    private static final int DEFAULT_HEIGHT = 400;//内部裁剪框默认高度，单位为px

    private static final int TOUCH_MODE_MOVE_NONE = 0;//没操作
    /**
     * Edge modes are single bits so a corner grab can hold two at once, e.g. LEFT|TOP = 0x3;
     * MOVE_ALL is only ever assigned alone.
     */
    private static final int TOUCH_MODE_MOVE_LEFT = 0x1;//移动左边线
    private static final int TOUCH_MODE_MOVE_TOP = 0x2;//移动顶边线
    private static final int TOUCH_MODE_MOVE_RIGHT = 0x4;//移动右边线
    private static final int TOUCH_MODE_MOVE_BOTTOM = 0x8;//移动底边线
    private static final int TOUCH_MODE_MOVE_ALL = 0x10;//移动整个裁剪框

    private float width = DEFAULT_WIDTH;
    private float height = DEFAULT_HEIGHT;
    private int padding = 0;//边距
    /**
     * Field initializers run after the View super constructor, so getContext() already returns the
     * constructor's context here.
     */
    private int touchArea = ViewUtils.dpToPx(getContext(), 12);//触摸的有效区域范围,即边界线左右12dp属于边线
    private int boldLength = ViewUtils.dpToPx(getContext(), 30);//小边框的长度

    private float lastTouchX, lastTouchY;//上次的触摸点
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();//边框线的path
    private final Path boldPath = new Path();//小边框的path
    private int hornColor;
    /**
     * The chained assignment gives hornColor and lineColor the same parsed color until a setter
     * changes one of them.
     */
    private int lineColor = hornColor = Color.parseColor("#228AFD");
    private int touchMode = TOUCH_MODE_MOVE_NONE;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored and the size comes only from the fields: with the defaults
        // and padding 0 the view is 1000 x 400 px.
        setMeasuredDimension((int) (width + padding * 2), (int) (height + padding * 2));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Each drag step calls requestLayout, and a new size or position makes changed true, so
        // the paths are rebuilt from the current width and height.
        if (changed) {
            path.reset();
            path.addRect(padding, padding, width + padding, height + padding, Path.Direction.CCW);
            path.moveTo(padding, height / 3f + padding);
            path.lineTo(padding + width, height / 3f + padding);
            path.moveTo(padding, height / 3f * 2 + padding);
            path.lineTo(padding + width, height / 3f * 2 + padding);
            path.moveTo(padding + width / 3f, padding);
            path.lineTo(padding + width / 3f, height + padding);
            path.moveTo(padding + width / 3f * 2, padding);
            path.lineTo(padding + width / 3f * 2, height + padding);

            boldPath.reset();
            // Each corner gets two strokes of boldLength starting at the corner point, one along
            // each edge running into the frame.
            boldPath.moveTo(padding, padding);
            boldPath.lineTo(padding, padding + boldLength);
            boldPath.moveTo(padding, padding);
            boldPath.lineTo(boldLength + padding, padding);

            boldPath.moveTo(padding + width, padding);
            boldPath.lineTo(padding + width, padding + boldLength);
            boldPath.moveTo(padding + width, padding);
            boldPath.lineTo(padding + width - boldLength, padding);

            boldPath.moveTo(padding + width, padding + height);
            boldPath.lineTo(padding + width, padding + height - boldLength);
            boldPath.moveTo(padding + width, padding + height);
            boldPath.lineTo(padding + width - boldLength, padding + height);

            boldPath.moveTo(padding, padding + height);
            boldPath.lineTo(padding, padding + height - boldLength);
            boldPath.moveTo(padding, padding + height);
            boldPath.lineTo(boldLength + padding, padding + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(lineColor);
        // Both strokes share one Paint, so color and width must be set again before each drawPath.
        paint.setStrokeWidth(ViewUtils.dpToPx(getContext(), 1));
        canvas.drawPath(path, paint);
        paint.setColor(hornColor);
        paint.setStrokeWidth(ViewUtils.dpToPx(getContext(), 3));
        canvas.drawPath(boldPath, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                touchMode = TOUCH_MODE_MOVE_NONE;
                // Left and right are tested with else-if, so left wins when the two bands overlap
                // (width under 2 * touchArea); the top and bottom test below works the same way.
                if (x >= padding - touchArea && x <= padding + touchArea) {
                    //左边线
                    touchMode |= TOUCH_MODE_MOVE_LEFT;
                } else if (x >= padding + width - touchArea && x <= padding + width + touchArea) {
                    //右边线
                    touchMode |= TOUCH_MODE_MOVE_RIGHT;
                }
                if (y >= padding - touchArea && y <= padding + touchArea) {
                    //上边线
                    touchMode |= TOUCH_MODE_MOVE_TOP;
                } else if (y >= padding + height - touchArea && y <= padding + height + touchArea) {
                    //下边线
                    touchMode |= TOUCH_MODE_MOVE_BOTTOM;
                }
                // A touch strictly inside the frame, clear of every edge band, replaces any edge
                // flag with MOVE_ALL; a touch outside every band leaves touchMode at NONE and
                // later moves are ignored.
                if (x > padding + touchArea && x < padding + width - touchArea
                        && y > padding + touchArea && y < padding + height - touchArea) {
                    //整个裁剪框
                    touchMode = TOUCH_MODE_MOVE_ALL;
                }
                // Raw screen coordinates are stored because the view resizes and moves during the
                // drag, which would shift view-local coordinates.
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastTouchX = 0;
                lastTouchY = 0;
                touchMode = TOUCH_MODE_MOVE_NONE;
                break;
        }
        // Returning true for every action keeps this view receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

    private void handleMoveEvent(MotionEvent event) {
        ViewGroup.MarginLayoutParams params;
        if (touchMode == TOUCH_MODE_MOVE_NONE) {
            return;
        }
        if (touchMode == TOUCH_MODE_MOVE_ALL) {
            // The cast requires the parent's layout params to be MarginLayoutParams, otherwise it
            // throws ClassCastException; whole-frame moves change only topMargin, so the frame
            // moves vertically only.
            params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            int moveY = (int) (event.getRawY() - lastTouchY);
            params.topMargin += moveY;
        } else {

            if ((touchMode & TOUCH_MODE_MOVE_LEFT) != 0) {
                //移动左边线
                int dx = (int) (event.getRawX() - lastTouchX);
                // Width changes by twice the horizontal delta: dragging the left edge 10 px left
                // (dx = -10) widens the frame by 20 px.
                width -= dx * 2;
            } else if ((touchMode & TOUCH_MODE_MOVE_RIGHT) != 0) {
                //移动右边线
                int dx = (int) (event.getRawX() - lastTouchX);
                width += dx * 2;
            }
            if ((touchMode & TOUCH_MODE_MOVE_TOP) != 0) {
                //移动上边线
                int dy = (int) (event.getRawY() - lastTouchY);
                // Height changes by the delta once: dragging the top edge 15 px up (dy = -15) adds
                // 15 px.
                height -= dy;
            } else if ((touchMode & TOUCH_MODE_MOVE_BOTTOM) != 0) {
                //移动下边线
                int dy = (int) (event.getRawY() - lastTouchY);
                height += dy;
            }
        }
        // Storing the latest point after every move makes each delta relative to the previous
        // event, not to the touch-down point.
        lastTouchX = event.getRawX();
        lastTouchY = event.getRawY();
        requestLayout();//重新布局
    }

    /**
     * getLeft and the other bounds are relative to the parent, so the rect is in the parent's
     * coordinates with the padding cut off.
     */
    public Rect getCropRect() {
        return new Rect(
                getLeft() + padding,
                getTop() + padding,
                getRight() - padding,
                getBottom() - padding
        );
    }

    /**
     * Neither setter requests a layout, so new sizes appear at the next measure pass.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setTotalWidth(int width) {
        // Padding is subtracted so that the measured width, width + 2 * padding, equals the total
        // passed in.
        this.width = width - 2 * padding;
    }

    public void setHornColor(int hornColor) {
        this.hornColor = hornColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
}
