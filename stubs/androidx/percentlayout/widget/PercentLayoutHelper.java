// Stand-in: androidx.percentlayout.widget.PercentLayoutHelper (androidx.percentlayout is not served
// on Maven Central). Only what the app calls, written from its callers: children of a percent
// layout get their width, height and margins as fractions of the parent's size. Percent values
// come from the layout XML (app:layout_widthPercent="50%", ...) or are set in code through
// getPercentLayoutInfo(); a value below 0 means "not set".
package androidx.percentlayout.widget;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sets each percent child's size and margins from the host's padded size before measuring, and
 * puts back the saved values after layout. Unlike the androidx class, getPercentLayoutInfo takes
 * no Context, and there is no check for children measured too small for their content.
 */
public class PercentLayoutHelper {

    private final ViewGroup mHost;

    public PercentLayoutHelper(ViewGroup host) {
        mHost = host;
    }

    /**
     * Percent values read from the attributes of a child (fraction attributes such as "41%").
     */
    public static PercentLayoutInfo getPercentLayoutInfo(AttributeSet attrs) {
        PercentLayoutInfo info = new PercentLayoutInfo();
        if (attrs == null) {
            return info;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            // Attributes are matched by local name in any namespace and parsed from their raw
            // text. A fraction given as a resource reference or theme attribute is therefore
            // skipped here, whereas the androidx class reads its styled app attributes and
            // resolves such references.
            if (name == null || !name.startsWith("layout_")) {
                continue;
            }
            float value = parseFraction(attrs.getAttributeValue(i));
            if (Float.isNaN(value)) {
                continue;
            }
            switch (name) {
                case "layout_widthPercent": info.widthPercent = value; break;
                case "layout_heightPercent": info.heightPercent = value; break;
                case "layout_marginPercent":
                    info.leftMarginPercent = info.topMarginPercent = value;
                    info.rightMarginPercent = info.bottomMarginPercent = value;
                    break;
                case "layout_marginLeftPercent": info.leftMarginPercent = value; break;
                case "layout_marginTopPercent": info.topMarginPercent = value; break;
                case "layout_marginRightPercent": info.rightMarginPercent = value; break;
                case "layout_marginBottomPercent": info.bottomMarginPercent = value; break;
                case "layout_marginStartPercent": info.startMarginPercent = value; break;
                case "layout_marginEndPercent": info.endMarginPercent = value; break;
                case "layout_aspectRatio": info.aspectRatio = value; break;
                default: break;
            }
        }
        return info;
    }

    /** "41%" or "41.0%" gives 0.41; anything else gives NaN. */
    static float parseFraction(String value) {
        if (value == null) {
            return Float.NaN;
        }
        String v = value.trim();
        if (v.endsWith("%p")) {
            v = v.substring(0, v.length() - 2);
        } else if (v.endsWith("%")) {
            v = v.substring(0, v.length() - 1);
        } else {
            return Float.NaN;
        }
        try {
            return Float.parseFloat(v) / 100f;
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /**
     * Before the host measures: sizes every child that has percent values from the host's size.
     */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - mHost.getPaddingLeft() - mHost.getPaddingRight();
        int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - mHost.getPaddingTop() - mHost.getPaddingBottom();
        for (int i = 0; i < mHost.getChildCount(); i++) {
            View child = mHost.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        info.fillMarginLayoutParams((ViewGroup.MarginLayoutParams) params, widthHint, heightHint);
                    } else {
                        info.fillLayoutParams(params, widthHint, heightHint);
                    }
                }
            }
        }
    }

    /**
     * After layout: puts back the sizes the children had before adjustChildren.
     */
    public void restoreOriginalParams() {
        for (int i = 0; i < mHost.getChildCount(); i++) {
            ViewGroup.LayoutParams params = mHost.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        info.restoreMarginLayoutParams((ViewGroup.MarginLayoutParams) params);
                    } else {
                        info.restoreLayoutParams(params);
                    }
                }
            }
        }
    }

    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
        public float rightMarginPercent = -1f;
        public float bottomMarginPercent = -1f;
        public float startMarginPercent = -1f;
        public float endMarginPercent = -1f;
        /** width / height; used when only one of the two percents is set */
        public float aspectRatio;

        private boolean mSaved;
        private int mPreservedWidth, mPreservedHeight;
        private int mPreservedLeft, mPreservedTop, mPreservedRight, mPreservedBottom;
        private int mPreservedStart, mPreservedEnd;

        public PercentLayoutInfo() {
        }

        public void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            // Width and height are saved only on the first call and reused on later ones, and
            // fillMarginLayoutParams does the same for margins. The androidx class saves the
            // current values on every call. So here, a size or margin the app sets in code after
            // the first measure is replaced by the first one whenever its percent is unset.
            if (!mSaved) {
                mPreservedWidth = params.width;
                mPreservedHeight = params.height;
            }
            boolean widthNotSet = mSaved ? mPreservedWidth == 0 && widthPercent < 0 : params.width == 0 && widthPercent < 0;
            boolean heightNotSet = mSaved ? mPreservedHeight == 0 && heightPercent < 0 : params.height == 0 && heightPercent < 0;
            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
            } else {
                params.width = mPreservedWidth;
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            } else {
                params.height = mPreservedHeight;
            }
            if (aspectRatio >= 0.0001f) {
                if (widthNotSet) {
                    params.width = Math.round(params.height * aspectRatio);
                }
                if (heightNotSet) {
                    params.height = Math.round(params.width / aspectRatio);
                }
            }
            mSaved = true;
        }

        public void fillMarginLayoutParams(ViewGroup.MarginLayoutParams params, int widthHint, int heightHint) {
            boolean firstTime = !mSaved;
            fillLayoutParams(params, widthHint, heightHint);
            if (firstTime) {
                mPreservedLeft = params.leftMargin;
                mPreservedTop = params.topMargin;
                mPreservedRight = params.rightMargin;
                mPreservedBottom = params.bottomMargin;
                mPreservedStart = params.getMarginStart();
                mPreservedEnd = params.getMarginEnd();
            }
            params.leftMargin = leftMarginPercent >= 0 ? Math.round(widthHint * leftMarginPercent) : mPreservedLeft;
            params.topMargin = topMarginPercent >= 0 ? Math.round(heightHint * topMarginPercent) : mPreservedTop;
            params.rightMargin = rightMarginPercent >= 0 ? Math.round(widthHint * rightMarginPercent) : mPreservedRight;
            params.bottomMargin = bottomMarginPercent >= 0 ? Math.round(heightHint * bottomMarginPercent) : mPreservedBottom;
            if (startMarginPercent >= 0) {
                params.setMarginStart(Math.round(widthHint * startMarginPercent));
            }
            if (endMarginPercent >= 0) {
                params.setMarginEnd(Math.round(widthHint * endMarginPercent));
            }
        }

        public void restoreLayoutParams(ViewGroup.LayoutParams params) {
            if (mSaved) {
                params.width = mPreservedWidth;
                params.height = mPreservedHeight;
            }
        }

        public void restoreMarginLayoutParams(ViewGroup.MarginLayoutParams params) {
            if (mSaved) {
                params.leftMargin = mPreservedLeft;
                params.topMargin = mPreservedTop;
                params.rightMargin = mPreservedRight;
                params.bottomMargin = mPreservedBottom;
                params.setMarginStart(mPreservedStart);
                params.setMarginEnd(mPreservedEnd);
            }
            restoreLayoutParams(params);
        }

        @Override
        public String toString() {
            return "PercentLayoutInfo width: " + widthPercent + " height " + heightPercent;
        }
    }
}
