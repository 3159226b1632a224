/*
 * A toggle built from a RelativeLayout holding one centered single-line TextView, whose
 * background, text color and text switch between two styles according to a checked flag. Styled
 * attributes fill the two background resources, two text colors and two texts at construction, and
 * updateBg applies whichever set matches checked. A click flips checked, restyles and then
 * notifies the listener. setChecked restyles without notifying and, when isNeedEnable is set,
 * disables the view for one second through a Handler-posted runnable. setEnabled puts a separate
 * background on the view while it is disabled and restores the state background when it is enabled
 * again.
 */
package com.rentelix.garvatia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvatia.naturegas.R;

public class RadioButton extends RelativeLayout {

    /**
     * Receives the id field and the new state after each click toggle; setChecked never calls it.
     */
    private OnCheckedChangedListener onCheckedChangedListener ;
    private boolean checked = false;
    /**
     * Background resource ids indexed by state: [0] for unchecked, [1] for checked.
     */
    private int[] bgs = new int[2];
    private TextView tv_text;
    /**
     * id holds the resource id from attribute index 7, or -1 when it is absent, and is what the
     * listener receives rather than getId().
     */
    private int checkedTextColor, id, unCheckedTextColor;
    private CharSequence checkedText, unCheckedText;
    /**
     * Used in place of checkedText or unCheckedText whenever the matching resourceId field is
     * positive.
     */
    private CharSequence resource_checked_text, resource_unChecked_text;
    private int resourceId_checked, resourceId_unChecked;
    /**
     * When non-empty, this text replaces both state texts on every updateBg call.
     */
    private String defalutText;
    /**
     * Created on the constructing thread; it runs able_runnable to re-enable the view.
     */
    private Handler handler = new Handler();
    /**
     * When true, each setChecked disables the view for 1000 ms.
     */
    private boolean isNeedEnable = false;
    /**
     * Holds a resource id, a grey drawable by default, set as the background while disabled.
     */
    private int unEnableBgColor;

    public RadioButton(Context context) {
        this(context, null);
    }

    /**
     * This constructor adds the TextView, reads custom_attr and installs the click toggle.
     */
    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv_text = new TextView(context);
        tv_text.setSingleLine();
        tv_text.setLayoutParams(params);
        addView(tv_text);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.custom_attr);
        // A positive resource id wins; otherwise the raw string is taken, which may be null.
        int resourceId = ta.getResourceId(0, 0);
        if (resourceId > 0)
            defalutText = ta.getResources().getString(resourceId);
        else
            defalutText = ta.getString(0);
        tv_text.setText(defalutText);
        // The text size falls back to 12 when attribute 1 is absent.
        tv_text.setTextSize(ta.getFloat(1, 12));
        checkedTextColor = ta.getColor(8, getResources().getColor(R.color.white));
        unCheckedTextColor = ta.getColor(9, getResources().getColor(R.color.red));
        resourceId_checked = ta.getResourceId(10, 0);//checkedText
        if (resourceId_checked > 0)
            resource_checked_text = ta.getResources().getString(resourceId_checked);
        else
            checkedText = ta.getString(10);
        resourceId_unChecked = ta.getResourceId(11, 0);
        if (resourceId_unChecked > 0)
            resource_unChecked_text = ta.getResources().getString(resourceId_unChecked);
        else
            unCheckedText = ta.getString(11);
        // The -1 default marks a missing id attribute, and only then is setId skipped.
        id = ta.getResourceId(7, -1);
        if (id != -1)
            setId(id);
        checked = ta.getBoolean(3, false);

        // The app's own resources serve as defaults when attributes 6, 5 and 4 are missing.
        unEnableBgColor = ta.getResourceId(6, R.drawable.bg_radiobutton_grey);
        bgs[0] = ta.getResourceId(5, R.color.tran_bg_color);
        bgs[1] = ta.getResourceId(4, R.color.red);
        // Applies the initial state from attribute 3 before any click can happen.
        updateBg();
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flip, restyle, then notify, so the listener sees the new state already drawn.
                checked = !checked;
                updateBg();
                if (onCheckedChangedListener != null)
                    onCheckedChangedListener.onCheckedChaged(id, checked);
            }
        });
        ta.recycle();
    }

    public RadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tv_text = new TextView(context);
        tv_text.setSingleLine();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv_text.setLayoutParams(params);
        addView(tv_text);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Text follows the same resource-first rule as the constructor, then a non-empty defalutText
     * overrides it. Example: defalutText "A" with checked true shows "A" in checkedTextColor on
     * bgs[1].
     */
    private void updateBg() {
        if (checked) {
            tv_text.setTextColor(checkedTextColor);
            setBackgroundResource(bgs[1]);
            if (resourceId_checked > 0)
                tv_text.setText(resource_checked_text);
            else
                tv_text.setText(checkedText);
        } else {
            tv_text.setTextColor(unCheckedTextColor);
            setBackgroundResource(bgs[0]);
            if (resourceId_unChecked > 0)
                tv_text.setText(resource_unChecked_text);
            else
                tv_text.setText(unCheckedText);
        }
        if (!TextUtils.isEmpty(defalutText))
            tv_text.setText(defalutText);
    }


    /**
     * Posted by update; removeCallbacks before each post keeps only the latest one-second delay
     * pending.
     */
    Runnable able_runnable = new Runnable() {

        @Override
        public void run() {
            setEnabled(true);
        }
    };

    private void update() {
        updateBg();
        if (isNeedEnable) {
            setEnabled(false);
            handler.removeCallbacks(able_runnable);
            handler.postDelayed(able_runnable, 1000);
        }
    }

    public void setIsNeedEnable(boolean isNeedEnable) {
        this.isNeedEnable = isNeedEnable;
    }

    /**
     * Enabling restores the background for the current checked state, and disabling sets
     * unEnableBgColor, both before super updates the enabled flag.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            if (checked)
                setBackgroundResource(bgs[1]);
            else
                setBackgroundResource(bgs[0]);
        } else {
            setBackgroundResource(unEnableBgColor);
        }
        super.setEnabled(enabled);
    }

    /**
     * Writes straight to the TextView; the next restyle replaces it with the state or default
     * text.
     */
    public void setText(String text) {
        this.tv_text.setText(text);
    }


    /**
     * This and the other color and text setters only store values, which appear at the next
     * updateBg from setChecked or a click.
     */
    public void setCheckedTextColor(int checkedTextColor) {
        this.checkedTextColor = checkedTextColor;
    }


    public void setUnCheckedTextColor(int unCheckedTextColor) {
        this.unCheckedTextColor = unCheckedTextColor;
    }


    public void setCheckedText(CharSequence checkedText) {
        this.checkedText = checkedText;
    }


    public void setUnCheckedText(CharSequence unCheckedText) {
        this.unCheckedText = unCheckedText;
    }


    public void setResource_checked_text(CharSequence resource_checked_text) {
        this.resource_checked_text = resource_checked_text;
    }


    public void setResource_unChecked_text(CharSequence resource_unChecked_text) {
        this.resource_unChecked_text = resource_unChecked_text;
    }

    public void setTextColor(int textColor) {
        this.tv_text.setTextColor(textColor);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        update();
    }

    public void setTextSize(float textSize) {
        tv_text.setTextSize(textSize);
    }

    /**
     * Applied at once through changeBg, unlike setBg.
     */
    public void setCheckedBg(int checkedBg) {
        this.bgs[1] = checkedBg;
        changeBg();
    }

    public void setUnCheckedBg(int unCheckedBg) {
        this.bgs[0] = unCheckedBg;
        changeBg();
    }

    private void changeBg() {
        if (checked)
            setBackgroundResource(bgs[1]);
        else
            setBackgroundResource(bgs[0]);
    }

    /**
     * Copies the first two entries into the existing array; a shorter array is ignored, and
     * nothing is redrawn until the next restyle.
     */
    public void setBg(int[] bgs) {
        if (bgs.length >= 2) {
            this.bgs[0] = bgs[0];
            this.bgs[1] = bgs[1];
        }
    }

    public interface OnCheckedChangedListener {

        void onCheckedChaged(int id, boolean isChecked);
    }

    public void setOnCheckChangedListener(
            OnCheckedChangedListener onCheckedChangedListener) {
        this.onCheckedChangedListener = onCheckedChangedListener;
    }
}
