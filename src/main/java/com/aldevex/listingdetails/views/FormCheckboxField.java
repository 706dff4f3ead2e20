/*
 * A form row that inflates one CheckBox and tints it with the theme's normal control color when
 * unchecked and the primary color when checked. validate always returns true, and the row reports
 * its state as "true" or "false" under the row's urlParam.
 */
package com.aldevex.listingdetails.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.widget.CheckBox;

import androidx.core.widget.CompoundButtonCompat;

import com.aldevex.R;

public class FormCheckboxField extends FormRowView
{
    /**
     * Set by initView once the layout is inflated, and null before then.
     */
    private CheckBox checkBox;

    public FormCheckboxField(Context context)
    {
        this(context, null);
    }

    public FormCheckboxField(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FormCheckboxField(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    void initView(Context context)
    {
        inflate(context, R.layout.view_detail_widget_checkbox_field, this);
        // The inflated layout must contain a CheckBox with the id android.R.id.checkbox.
        checkBox = findViewById(android.R.id.checkbox);

        //Tint the checkbox with the theme's normal control color and the primary color when checked
        final TypedValue value = new TypedValue();
        TypedArray array = context.obtainStyledAttributes(value.data, new int[]
            { R.attr.colorControlNormal});

        // The first state matches an unchecked box and the second a checked one; colorValues pairs
        // with them by index.
        final int[][] states = new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        // getColor returns 0 when the theme attribute does not resolve.
        final int[] colorValues = new int[]{array.getColor(0, 0), getResources().getColor(R.color.primary_color)};
        array.recycle();
        final ColorStateList tintList = new ColorStateList(states, colorValues);
        CompoundButtonCompat.setButtonTintList(checkBox, tintList);
    }

    @Override
    public void setText(CharSequence text)
    {
        // Text set before initView has found the checkbox is dropped.
        if(checkBox != null)
        {
            checkBox.setText(text);
        }
    }

    @Override
    public boolean validate(String urlParam)
    {
        return true;
    }

    @Override
    public Pair<String, String> getUrlParamAndValue()
    {
        if(checkBox != null)
        {
            // An unchecked box still yields the value "false", so this row always gives a value
            // once the checkbox exists.
            Boolean value = checkBox.isChecked();
            return Pair.create(urlParam, value ? "true" : "false");
        }

        return null;
    }
}
