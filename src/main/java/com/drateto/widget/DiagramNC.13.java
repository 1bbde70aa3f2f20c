package com.drateto.widget;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import com.drateto.variable.object.NCData;

public class DiagramNC extends View {
    public static boolean DEBUG = false;

    public enum OddViewType {
        ODD_FULL, ODD_SMALL
    }

    public enum VolumeType {
        VOLUME_IN, VOLUME_OUT
    }

    public enum PriceType {
        PRICE_HIGH_LOW, PRICE_UP_DOWN
    }

    private NCData ncData;
    private boolean isChangePriceType;
    private boolean isOddView;
    private OddViewType oddViewType;

    private float mQueryPriceLinePosition;

    private boolean mIsOpenPriceLine;

    private boolean CanChange;

    private boolean mIsMove;

    private float FingerdownX;
    private float FingermoveX;
    private OnSingleClick onSingleClick;
    private OnDoubleClick onDoubleClick;
    private OnLongClick onLongClick;
    private OnViewMove onViewMove;

    private float limitValue;

    private PriceType priceType;

    private Vertex vertexPrice;
    private Vertex priceLineBox;
    private Vertex prepriceLineBox;


    public interface OnDoubleClick {
        void onClick();
    }

    public interface OnSingleClick {
        void onClick();
    }

    public interface OnLongClick {
        void onLongClick(View v);
    }

    public interface OnViewMove {

        void onMove(boolean move);
    }

    private class CustomGesture extends
            GestureDetector.SimpleOnGestureListener {

        // 轉換形式
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (true == getIsNormalDiagramNC()) {
                if (onDoubleClick != null)
                    onDoubleClick.onClick();
                // The double-tap listener is called before the data check, so it fires even on an
                // empty chart. The price type is changed only when there is data.
                if (ncData == null || ncData.close == null || ncData.close.size() == 0)
                    return true;
                isChangePriceType = true;
            } else {
                if (onDoubleClick != null)
                    onDoubleClick.onClick();
                isChangePriceType = true;

            }
            return true;
        }


        @Override
        public boolean onDown(MotionEvent e) {
            // Every handler returns early when there are no close prices, so the vertices are
            // never read on an empty chart.
            if (ncData == null || ncData.close == null
                    || ncData.close.size() == 0)
                return true;
            if ((true == getIsNormalDiagramNC() || isOddView == true)) {
                //點整塊複製
                prepriceLineBox.bottomLeftX = priceLineBox.bottomLeftX;
                prepriceLineBox.bottomLeftY = priceLineBox.bottomLeftY;
                prepriceLineBox.bottomRightX = priceLineBox.bottomRightX;
                prepriceLineBox.bottomRightY = priceLineBox.bottomRightY;
                prepriceLineBox.topLeftX = priceLineBox.topLeftX;
                prepriceLineBox.topLeftY = priceLineBox.topLeftY;
                prepriceLineBox.topRightX = priceLineBox.topRightX;
                prepriceLineBox.topRightY = priceLineBox.topRightY;

                if (mIsOpenPriceLine) {
                    FingerdownX = MotionEventCompat.getX(e, 0);
                    // Clamp the price line position to the price area
                    mQueryPriceLinePosition = MotionEventCompat.getX(e, 0);
                    if (mQueryPriceLinePosition < vertexPrice.topLeftX)
                        mQueryPriceLinePosition = vertexPrice.topLeftX;
                    else if (mQueryPriceLinePosition > vertexPrice.topRightX)
                        mQueryPriceLinePosition = vertexPrice.topRightX;
                    if (DEBUG)
                        Log.i("DiagramNC", String.valueOf(mQueryPriceLinePosition));
                    if (mIsOpenPriceLine) {
                        // Taps inside the previous label box keep the crosshair where it was; the
                        // press only selects the box, so a following single tap can close the
                        // line.
                        if (MotionEventCompat.getX(e, 0) < prepriceLineBox.bottomRightX && MotionEventCompat.getY(e, 0) < prepriceLineBox.bottomRightY && MotionEventCompat.getX(e, 0) > prepriceLineBox.bottomLeftX && MotionEventCompat.getY(e, 0) > prepriceLineBox.topRightY)
                            return true;
                    }
                    invalidate();
                    return true;
                }
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press is ignored if the finger has moved more than limitValue since the down
            // event while the line is open. FingermoveX of 0 means no move has been recorded yet.
            if (mIsOpenPriceLine == true && FingermoveX != 0) {
                final float diff = Math.abs(FingerdownX - FingermoveX);
                if (diff > limitValue)
                    return;
            }
            super.onLongPress(e);
            if (ncData == null || ncData.close == null
                    || ncData.close.size() == 0)
                return;

            if (DEBUG)
                Log.i("DiagramNC", "LongPress");

            // Only the main chart and full odd views toggle the crosshair. Other views pass the
            // long press to onLongClick.
            if ((ncData != null && true == getIsNormalDiagramNC())
                    || (isOddView == true && oddViewType == OddViewType.ODD_FULL)) {
                // A long press toggles the crosshair. While it is open, CanChange is false so
                // single taps do not redraw a new price type under the line.
                mIsOpenPriceLine = !mIsOpenPriceLine;
                if (mIsOpenPriceLine) {
                    CanChange = false;

                    mQueryPriceLinePosition = MotionEventCompat.getX(e, 0);
                } else {
                    CanChange = true;
                }
                // mIsMove is always the opposite of mIsOpenPriceLine, and listeners are told
                // whether the view may move again.
                mIsMove = !mIsOpenPriceLine;
                if (onViewMove != null)
                    onViewMove.onMove(mIsMove);

                invalidate();

            } else {

                if (onLongClick != null)
                    onLongClick.onLongClick(DiagramNC.this);

            }
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (ncData == null || ncData.close == null
                    || ncData.close.size() == 0)
                return super.onScroll(e1, e2, distanceX, distanceY);
            // While the crosshair is open, dragging moves it without clamping and consumes the
            // scroll. Otherwise the scroll goes to the default handling.
            if (true == getIsNormalDiagramNC()) {
                if (mIsOpenPriceLine) {

                    mQueryPriceLinePosition = MotionEventCompat
                            .getX(e2, 0);

                    invalidate();

                    return true;
                }
                return super.onScroll(e1, e2, distanceX, distanceY);

            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // With no close prices, a single tap only reports the click.
            if (ncData == null || ncData.close == null
                    || ncData.close.size() == 0) {
                if (onSingleClick != null)
                    onSingleClick.onClick();
                return true;
            }

            if (true == getIsNormalDiagramNC()) {
                //點到便關閉十字線
                if (MotionEventCompat.getX(e, 0) < prepriceLineBox.bottomRightX && MotionEventCompat.getY(e, 0) < prepriceLineBox.bottomRightY && MotionEventCompat.getX(e, 0) > prepriceLineBox.bottomLeftX && MotionEventCompat.getY(e, 0) > prepriceLineBox.topRightY && mIsOpenPriceLine == true) {
                    if (onSingleClick != null)
                        onSingleClick.onClick();
                    mIsOpenPriceLine = false;
                    CanChange = true;

                    invalidate();
                    mIsMove = !mIsOpenPriceLine;
                    if (onViewMove != null)
                        onViewMove.onMove(mIsMove);

                    return true;
                }
                if (ncData != null) {
                    // priceType flips on every tap that reaches here. The redraw only happens when
                    // no crosshair is open and changes are allowed, so the new type can show up
                    // later.
                    if (priceType == PriceType.PRICE_HIGH_LOW)
                        priceType = PriceType.PRICE_UP_DOWN;
                    else
                        priceType = PriceType.PRICE_HIGH_LOW;
                    // isChangePriceType is set only together with invalidate(), so the next draw
                    // takes the new price type.
                    if (mIsOpenPriceLine == false && CanChange == true) {
                        isChangePriceType = true;
                        invalidate();
                    }
                }
                if (onSingleClick != null)
                    onSingleClick.onClick();
            } else {//<==不是主圖
                // Small odd-lot views open no crosshair through long press, so this close check
                // matters only for full odd views.
                if (isOddView == true) {
                    if (MotionEventCompat.getX(e, 0) < prepriceLineBox.bottomRightX && MotionEventCompat.getY(e, 0) < prepriceLineBox.bottomRightY && MotionEventCompat.getX(e, 0) > prepriceLineBox.bottomLeftX && MotionEventCompat.getY(e, 0) > prepriceLineBox.topRightY && mIsOpenPriceLine == true) {

                        if (onSingleClick != null)
                            onSingleClick.onClick();

                        mIsOpenPriceLine = false;
                        CanChange = true;

                        invalidate();
                        mIsMove = !mIsOpenPriceLine;

                        if (onViewMove != null)
                            onViewMove.onMove(mIsMove);
                        return true;

                    }
                }
                if (onSingleClick != null)
                    onSingleClick.onClick();

            }
            return true;
        }

    }

    /**
     * Four corners of a rectangle in view coordinates. Hit tests use bottomLeftX to bottomRightX
     * and topRightY to bottomRightY.
     */
    class Vertex {
        public float topLeftX;
        public float topRightX;
        public float topLeftY;
        public float topRightY;
        public float bottomLeftX;
        public float bottomRightX;
        public float bottomLeftY;
        public float bottomRightY;
    }
}
