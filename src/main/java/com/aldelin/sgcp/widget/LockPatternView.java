/*
 * Turns a drag across a 3x3 grid into an ordered list of cells and draws that list. onTouchEvent
 * passes each touch point, including the batched historical ones, to addCellAt. addCellAt
 * hit-tests the point with cellAt and uses the mDrawn grid to add a cell at most once, notifying
 * the listener on each addition. On release, the listener receives a copy of the list, or a
 * cleared notice if nothing was touched. mPattern and mDrawn are kept in step, and onDraw reads
 * both, plus mInProgress and the last touch point. setPattern and clearPattern replace or reset
 * the shown pattern from code.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 gesture pattern pad: the user drags across the dots; the cells touched, in order, are
 * the pattern. patternToString gives the text form that is stored.
 */
public class LockPatternView extends View {

    /** One dot of the pad; the nine instances are shared, so equal cells are the same object. */
    public static class Cell {
        /**
         * Filled once by the static block below; of indexes it directly, so a row or column
         * outside 0..2 throws ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    /** How the current pattern is shown. */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * mPattern keeps the order, and mDrawn answers "already in the pattern?" for addCellAt, so
     * every method that changes one must change the other.
     */
    private final List<Cell> mPattern = new ArrayList<Cell>();
    private final boolean[][] mDrawn = new boolean[3][3];
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener mListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    private boolean mAllowDrawPath = true;
    /**
     * True from ACTION_DOWN until ACTION_UP or a clear; onDraw uses it to draw the line from the
     * last cell to the finger.
     */
    private boolean mInProgress;
    /**
     * Last touch point, read by onDraw for that trailing line.
     */
    private float mTouchX, mTouchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** "row-column" of each cell, joined in drawing order, e.g. "0-0,0-1,1-1". */
    public static String patternToString(List<Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // The comma goes in only when the builder already holds a cell, so there is never a
            // leading or trailing separator.
            sb.append(cell.row).append('-').append(cell.column);
        }
        return sb.toString();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
        invalidate();
    }

    /**
     * Replaces the pattern from code without calling the listener and without touching
     * mInProgress; the redraw comes from setDisplayMode.
     */
    public void setPattern(DisplayMode mode, List<Cell> pattern) {
        mPattern.clear();
        mPattern.addAll(pattern);
        clearDrawn();
        for (Cell cell : pattern) {
            mDrawn[cell.row][cell.column] = true;
        }
        setDisplayMode(mode);
    }

    public void clearPattern() {
        mPattern.clear();
        clearDrawn();
        // Set directly rather than through setDisplayMode, so only the single invalidate below
        // runs.
        mDisplayMode = DisplayMode.Correct;
        mInProgress = false;
        invalidate();
    }

    public void disableInput() {
        mInputEnabled = false;
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    public void setmAllowDrawPath(boolean allowDrawPath) {
        mAllowDrawPath = allowDrawPath;
    }

    private void clearDrawn() {
        for (boolean[] row : mDrawn) {
            java.util.Arrays.fill(row, false);
        }
    }

    private float cellCenterX(int column) {
        // Each cell takes a third of the padded width; e.g. width 300 with no padding gives w =
        // 100, so column 1 centres at 150.
        float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
        return getPaddingLeft() + w * column + w / 2;
    }

    private float cellCenterY(int row) {
        float h = (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
        return getPaddingTop() + h * row + h / 2;
    }

    private float hitRadius() {
        // Uses the full, unpadded size: 35% of a third of the smaller side, e.g. 300x450 gives 100
        // * 0.35 = 35 px.
        return Math.min(getWidth(), getHeight()) / 3f * 0.35f;
    }

    /** The cell under a point, or null. */
    private Cell cellAt(float x, float y) {
        // Scans in row order and returns the first dot within r, so a point in the gaps between
        // dots yields null.
        float r = hitRadius();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float dx = x - cellCenterX(j), dy = y - cellCenterY(i);
                if (dx * dx + dy * dy <= r * r) {
                    return Cell.of(i, j);
                }
            }
        }
        return null;
    }

    private void addCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        // Dragging back over a dot that is already taken adds nothing; the listener is handed the
        // live mPattern, not a copy.
        if (cell != null && !mDrawn[cell.row][cell.column]) {
            mDrawn[cell.row][cell.column] = true;
            mPattern.add(cell);
            if (mListener != null) {
                mListener.onPatternCellAdded(mPattern);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the gesture go elsewhere while input is off.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // clearPattern also sets mInProgress false, so the flag is set after it; each
                // gesture starts from an empty pattern.
                clearPattern();
                mInProgress = true;
                if (mListener != null) {
                    mListener.onPatternStart();
                }
                addCellAt(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // A fast swipe can cross a dot between two delivered events, and replaying the
                // batched points in order catches such a dot.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_UP:
                // The release point may itself land on a new dot, so it is added before the result
                // is reported.
                addCellAt(mTouchX, mTouchY);
                mInProgress = false;
                if (mPattern.isEmpty()) {
                    if (mListener != null) {
                        mListener.onPatternCleared();
                    }
                } else if (mListener != null) {
                    // A copy, so the listener keeps the result after the next gesture clears
                    // mPattern.
                    mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (mListener != null) {
                    mListener.onPatternCleared();
                }
                break;
            default:
                break;
        }
        // Every handled action changes what onDraw shows, so each one ends with a redraw.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only Wrong gets its own colour; Correct and Animate draw alike.
        int accent = mDisplayMode == DisplayMode.Wrong ? Color.rgb(229, 57, 53) : Color.rgb(30, 136, 229);
        float r = hitRadius();
        if (mAllowDrawPath && mPattern.size() > 0) {
            mPathPaint.setColor(accent);
            mPathPaint.setStrokeWidth(r / 4);
            // One segment per consecutive pair, so a one-cell pattern draws no lines.
            for (int k = 1; k < mPattern.size(); k++) {
                Cell a = mPattern.get(k - 1), b = mPattern.get(k);
                canvas.drawLine(cellCenterX(a.column), cellCenterY(a.row),
                        cellCenterX(b.column), cellCenterY(b.row), mPathPaint);
            }
            // While the finger is down, a line runs from the last cell to the current touch point.
            if (mInProgress) {
                Cell last = mPattern.get(mPattern.size() - 1);
                canvas.drawLine(cellCenterX(last.column), cellCenterY(last.row), mTouchX, mTouchY, mPathPaint);
            }
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mDotPaint.setColor(mDrawn[i][j] ? accent : Color.rgb(176, 190, 197));
                // Dots in the pattern are drawn larger (r/2) in the accent colour; the rest are
                // drawn at r/3.
                canvas.drawCircle(cellCenterX(j), cellCenterY(i), mDrawn[i][j] ? r / 2 : r / 3, mDotPaint);
            }
        }
    }
}
