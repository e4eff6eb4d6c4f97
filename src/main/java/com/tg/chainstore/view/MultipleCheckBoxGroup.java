/*
 * Lays out a list of strings as checkable tags that wrap into rows. setTextViews builds one
 * inflated CheckBox per string and gives each its text color and background for the checked and
 * unchecked states, using attributes read once in the constructor. Clicks go to the listener with
 * the tag's index. onMeasure and onLayout break rows with the same rule on the children's measured
 * widths. onLayout may widen the tags of full rows when overspread is set, so it relies on
 * onMeasure having run first.
 */
package com.tg.chainstore.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.tg.chainstore.R;

import java.util.List;

/**
 * 多选标签组：每个文字是一个可勾选的标签，按行自动换行排列（columnNum 大于 0 时按固定列数，
 * overspread 为 true 时每行铺满宽度）；点击标签切换勾选并回调所在位置。
 */
public class MultipleCheckBoxGroup extends ViewGroup {

    public interface OnMultipleTVItemClickListener {
        void onMultipleTVItemClick(View v, int position);
    }

    /**
     * Receives a tag click after the CheckBox has toggled its own checked state; while null,
     * clicks only toggle.
     */
    private OnMultipleTVItemClickListener listener;
    /**
     * Text size is in pixels, hence COMPLEX_UNIT_PX when it is applied.
     */
    private float textSize;
    private int textColorNormal;
    private int textColorPress;
    /**
     * Backgrounds are kept as ConstantState so each tag gets its own drawable from newDrawable
     * instead of sharing one instance.
     */
    private Drawable.ConstantState backgroundNormal;
    private Drawable.ConstantState backgroundPress;
    private int wordMargin;
    private int lineMargin;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    /**
     * When above zero, this is the fixed number of columns per row; zero lets each tag keep its
     * natural width.
     */
    private int columnNum;
    private boolean overspread;

    public MultipleCheckBoxGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultipleTextViewGroup);
        // The default is 14sp converted to pixels with the current display metrics.
        textSize = a.getDimension(R.styleable.MultipleTextViewGroup_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        int textColor = a.getColor(R.styleable.MultipleTextViewGroup_textColor, Color.DKGRAY);
        textColorNormal = a.getColor(R.styleable.MultipleTextViewGroup_textColorNormal, textColor);
        textColorPress = a.getColor(R.styleable.MultipleTextViewGroup_textColorPress, Color.rgb(0x21, 0x96, 0xF3));
        Drawable normal = a.getDrawable(R.styleable.MultipleTextViewGroup_textBackgroundNormal);
        // The unchecked background falls back from textBackgroundNormal to textBackground, then to
        // a frame in the unchecked text color.
        if (normal == null) {
            normal = a.getDrawable(R.styleable.MultipleTextViewGroup_textBackground);
        }
        Drawable press = a.getDrawable(R.styleable.MultipleTextViewGroup_textBackgroundPress);
        backgroundNormal = (normal != null ? normal : frame(textColorNormal, density)).getConstantState();
        backgroundPress = (press != null ? press : frame(textColorPress, density)).getConstantState();
        // Default spacings and paddings are dp values scaled by density and truncated, e.g. 8dp at
        // density 2.75 gives 22px.
        wordMargin = a.getDimensionPixelSize(R.styleable.MultipleTextViewGroup_textWordMargin, (int) (8 * density));
        lineMargin = a.getDimensionPixelSize(R.styleable.MultipleTextViewGroup_textLineMargin, (int) (8 * density));
        paddingLeft = a.getDimensionPixelSize(R.styleable.MultipleTextViewGroup_textPaddingLeft, (int) (10 * density));
        paddingRight = a.getDimensionPixelSize(R.styleable.MultipleTextViewGroup_textPaddingRight, (int) (10 * density));
        paddingTop = a.getDimensionPixelSize(R.styleable.MultipleTextViewGroup_textPaddingTop, (int) (5 * density));
        paddingBottom = a.getDimensionPixelSize(R.styleable.MultipleTextViewGroup_textPaddingBottom, (int) (5 * density));
        columnNum = a.getInt(R.styleable.MultipleTextViewGroup_columnNum, 0);
        overspread = a.getBoolean(R.styleable.MultipleTextViewGroup_overspread, false);
        a.recycle();
    }

    /**
     * Builds the default tag background: a white fill, a border in the given color at least one
     * pixel wide, and corners rounded by 4dp.
     */
    private static Drawable frame(int color, float density) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.WHITE);
        d.setStroke((int) Math.max(1, density), color);
        d.setCornerRadius(4 * density);
        return d;
    }

    public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 用给定文字重建全部标签，均为未勾选
     */
    public void setTextViews(List<String> texts) {
        // Old tags are dropped, so their checked states are lost and positions restart from zero.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < texts.size(); i++) {
            // Inflated with this group as parent but not attached, so the layout's params are
            // resolved against this group before addView.
            CheckBox box = (CheckBox) inflater.inflate(R.layout.multiple_checkbx, this, false);
            box.setText(texts.get(i));
            box.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Checked tags use the press color. The empty state set matches every state, so it
            // must come last here and in the background below.
            box.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                    new int[]{textColorPress, textColorNormal}));
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_checked}, backgroundPress.newDrawable());
            bg.addState(new int[]{}, backgroundNormal.newDrawable());
            box.setBackground(bg);
            box.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            // The captured index is the tag's position in texts at build time.
            final int position = i;
            box.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMultipleTVItemClick(v, position);
                    }
                }
            });
            addView(box);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        // E.g. inner 300px, wordMargin 8 and columnNum 3 give (300 - 16) / 3 = 94px per column, so
        // three tags fit per row.
        int columnWidth = columnNum > 0 ? (inner - wordMargin * (columnNum - 1)) / columnNum : 0;
        int x = 0, rowHeight = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Without columns a tag may be at most as wide as the inner width, and its height is
            // unbounded.
            child.measure(columnWidth > 0 ? MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // Wraps before a tag that would pass the inner width, but never before the first tag
            // of a row, so an oversize tag still gets a row of its own. Here x already includes
            // the trailing wordMargin of the previous tag.
            if (x > 0 && x + child.getMeasuredWidth() > inner) {
                height += rowHeight + lineMargin;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + wordMargin;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row is added without a following lineMargin.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // Width always takes the spec's size, whatever its mode.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int inner = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int start = 0;
        // Rows are rebuilt with the same rule as onMeasure, so the row breaks match the measured
        // height.
        while (start < getChildCount()) {
            // 找出这一行能放下的标签
            int end = start, used = 0, rowHeight = 0;
            while (end < getChildCount()) {
                int w = getChildAt(end).getMeasuredWidth();
                if (end > start && used + w > inner) {
                    break;
                }
                used += w + wordMargin;
                rowHeight = Math.max(rowHeight, getChildAt(end).getMeasuredHeight());
                end++;
            }
            // Drops the trailing margin so that used is the row's true width.
            used -= wordMargin;
            // Spreads leftover space evenly over the tags of every row except the last. E.g. inner
            // 300 with tags of 90 and 100 gives used 198 and extra (300 - 198) / 2 = 51 each.
            // Integer division may leave a few pixels unused.
            int extra = overspread && end < getChildCount() ? (inner - used) / (end - start) : 0;
            int x = getPaddingLeft();
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                int w = child.getMeasuredWidth() + extra;
                if (extra > 0) {
                    // Widened tags are measured again at the exact new width so their content fits
                    // it; the next onMeasure measures them afresh.
                    child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
                child.layout(x, top, x + w, top + child.getMeasuredHeight());
                x += w + wordMargin;
            }
            top += rowHeight + lineMargin;
            start = end;
        }
    }
}
