/*
 * Builds request forms from a list of Bundle specs and turns the filled-in rows back into a map of
 * URL parameters to values. addWidgets walks the specs in order, and addWidget picks a factory for
 * each widgetType. For FormRowView rows it also sets the prefill, id, validation, input type and
 * return-key options before adding them to the form layout. The submit button built here calls the
 * subclass's onSubmit, and collectFormValues validates every row and gathers its value. Values
 * persist in shared preferences under a requestFormPreference_ prefix keyed by URL parameter;
 * getPrefillValue reads them back for later forms and clearRequestPreferences removes them.
 */
package com.aldevex.listingdetails.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.ViewUtils;
import com.aldevex.widgets.ClickableTextSpan;
import com.aldevex.widgets.ProgressTextView;
import com.aldevex.widgets.SlideLinearLayout;

import events.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base for vertically stacked request forms; a subclass supplies only the submit behavior through
 * onSubmit.
 */
abstract class BaseRequestView extends SlideLinearLayout
{
    public BaseRequestView(Context context)
    {
        // Delegates with null attributes and style 0, so instances created in code also get the
        // vertical orientation set below.
        this(context, null, 0);
    }

    public BaseRequestView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Widgets are appended one under another, so the order of the spec list is the order on
        // screen.
        setOrientation(VERTICAL);
    }

    /**
     * Called from the submit button's click listener with the form layout, that button, and the
     * urlParam and agent captured when the button was built.
     */
    abstract void onSubmit(ViewGroup formLayout, ProgressTextView progressButton, String urlParam, HomeAnnotation agent);

    View createTitleText(Context context, String caption, String urlParam, boolean first)
    {
        LayoutParams layoutParams =
            new LayoutParams(ViewGroup. LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the first child of the form gets no top margin; addWidget passes first as true
        // while the layout is still empty.
        layoutParams.topMargin = first ? 0 : getResources().getDimensionPixelSize(R.dimen.normal_padding);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.x_small_padding);

        TextView control = new TextView(context);
        control.setLayoutParams(layoutParams);
        control.setText(caption);
        control.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        // getDimensionPixelSize already returns pixels, so the size is set in COMPLEX_UNIT_PX to
        // avoid scaling it for density a second time.
        control.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.small_text_size));
        control.setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular));

        return control;
    }

    View createCenteredText(Context context, String caption, boolean first)
    {
        LayoutParams layoutParams =
            new LayoutParams(ViewGroup. LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = first ? 0 : getResources().getDimensionPixelSize(R.dimen.large_padding);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.large_padding);

        TextView control = new TextView(context);
        control.setLayoutParams(layoutParams);
        control.setText(caption);
        control.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        control.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.large_text_size));
        control.setGravity(Gravity.CENTER);
        control.setTypeface(ResourcesCompat.getFont(context, R.font.default_font));

        return control;
    }

    View createHtmlText(Context context, String html, boolean first)
    {
        TextView control = new TextView(context);
        LayoutParams layoutParams =
            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.normal_padding);

        control.setLayoutParams(layoutParams);
        // The HTML is turned into text with clickable link spans, and each tapped link's URL is
        // handed to the listener below.
        control.setText(ViewUtils.fromHtmlWithLinks(html, new ClickableTextSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick(String url) {
                //Create an action and schedule the link functions request
                Action action = new Action(url);
                EventBus.post(new WidgetActionEvent(action));
            }
        }));
        control.setLinkTextColor(ContextCompat.getColor(context, R.color.default_link_text_color));
        // Without LinkMovementMethod the TextView does not pass taps on to its clickable spans, so
        // the listener above would never run.
        control.setMovementMethod(LinkMovementMethod.getInstance());

        control.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        control.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.small_text_size));
        control.setGravity(Gravity.START);

        control.setTypeface(ResourcesCompat.getFont(context, R.font.default_font));

        return control;
    }

    /**
     * lineCount is 3 for multiline specs and 1 for every other input field.
     */
    View createUserInputField(Context context, String caption, String errorMessage, String prefill, int lineCount)
    {
        LayoutParams layoutParams =
            new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.small_padding);

        FormUserInputField control = new FormUserInputField(context);
        control.setLayoutParams(layoutParams);
        control.setHint(caption);
        control.setLines(lineCount);
        control.setErrorText(errorMessage);

        // A null or empty prefill leaves the field's text unset, so an absent preference never
        // writes an empty string into the field.
        if(!TextUtils.isEmpty(prefill))
        {
            control.setText(prefill);
        }

        return control;
    }

    FormDateField createDateField(Context context, String caption, String errorMessage, final boolean timeSlots)
    {
        LayoutParams layoutParams =
            new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.small_padding);

        final FormDateField control = new FormDateField(context);
        control.setLayoutParams(layoutParams);
        control.setText(caption);
        control.setErrorText(errorMessage);

        // timeSlots is captured by this listener, so each tap builds a new popup holding either
        // the time slots or the upcoming days.
        control.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = createDatePopupMenu(control, timeSlots);
                popup.show();
            }
        });

        return control;
    }

    View createCheckbox(Context context, String label)
    {
        LayoutParams layoutParams =
            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.small_padding);

        // The label goes on the checkbox itself; unlike the other rows it gets no hint or error
        // text.
        FormCheckboxField chk = new FormCheckboxField(context);
        chk.setLayoutParams(layoutParams);
        chk.setText(label);

        return chk;
    }

    PopupMenu createDatePopupMenu(final FormDateField control, boolean timeSlots)
    {
        // The popup is anchored to the field and aligned to its end edge. Item ids are the label
        // indices 0 to n-1, and all items share group and order Menu.FIRST, so they keep insertion
        // order.
        final PopupMenu popup = new PopupMenu(getContext(), control, Gravity.END);
        final Menu menu = popup.getMenu();
        menu.clear();
        String[] labels = null;

        if(timeSlots)
        {
            labels = new String[] {"Morning", "Midday", "Evening"};
        }
        else
        {
            // Date mode lists ten consecutive days starting with today, in the default locale.
            // With today a Monday, item 0 is that Monday and item 9 is the Wednesday of the
            // following week.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM d", Locale.getDefault());
            labels = new String[10];

            for(int i = 0; i < 10; i++)
            {
                labels[i] = formatter.format(calendar.getTime());
                // Adding to DAY_OF_YEAR carries over into the next month and year, so a list
                // started on December 30 continues into January.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }

        for(int i = 0; i < labels.length; i++)
        {
            menu.add(Menu.FIRST, i, Menu.FIRST, labels[i]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                onDateSelected(popup, control, item);
                // Returning false reports the click as not consumed; onDateSelected has already
                // dismissed the popup.
                return false;
            }
        });

        return popup;
    }

    /**
     * The chosen item's title becomes the field's text, and the field is marked as having a
     * selection before the popup closes.
     */
    void onDateSelected(PopupMenu popup, FormDateField control, MenuItem item)
    {
        control.setText(item.getTitle());
        control.setOptionHasBeenSelected(true);
        popup.dismiss();
    }

    View createSubmitButton(Context context, final ViewGroup formLayout, String caption,
                                   final String urlParam, final HomeAnnotation agent)
    {
        int margin = getResources().getDimensionPixelSize(R.dimen.normal_padding);
        LayoutParams layoutParams =
            new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;

        final ProgressTextView control = new ProgressTextView(context);
        control.setLayoutParams(layoutParams);
        control.setBackgroundResource(R.drawable.bg_themed_button);
        control.setPadding(margin, margin, margin, margin);

        control.setText(caption);
        control.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        control.setTextSizePx(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.details_widget_text_size));

        // formLayout, urlParam and agent are captured here, so each click passes onSubmit the
        // values addWidget had when it built the button.
        control.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(formLayout, control, urlParam, agent);
            }
        });

        return control;
    }

    void addWidgets(ViewGroup formLayout, List<Bundle> widgets, HomeAnnotation agent)
    {
        // A null list adds nothing; otherwise each spec is added in list order.
        if(widgets == null)
        {
            return;
        }

        for(Bundle data : widgets)
        {
            addWidget(formLayout, data, agent);
        }
    }

    /**
     * Display-only widgets (title, centered text, html, submit) return straight after being
     * added. Any other widget needs a urlParameter, except toggleGroup, or it is skipped.
     */
    void addWidget(ViewGroup formLayout, Bundle data, HomeAnnotation agent)
    {
        Context context = formLayout.getContext();
        String widgetType = data.getString("widgetType");
        // The two-argument getString returns the default for a missing or null value, so caption
        // is never null.
        String caption = data.getString("displayName", "");
        String urlParam = data.getString("urlParameter");
        String groupName = data.getString("groupName");
        View control = null;

        // Each display-only branch except submitButton also needs a non-empty displayName. A
        // title, centeredText or html spec with an empty one falls through to the row checks
        // below.
        if("title".equalsIgnoreCase(widgetType) && !TextUtils.isEmpty(caption))
        {
            control = createTitleText(context, caption, groupName, (formLayout.getChildCount() == 0));
            formLayout.addView(control);
            return;
        }
        else if("centeredText".equalsIgnoreCase(widgetType) && !TextUtils.isEmpty(caption))
        {
            control = createCenteredText(context, caption, (formLayout.getChildCount() == 0));
            formLayout.addView(control);
            return;
        }
        else if("html".equalsIgnoreCase(widgetType) && !TextUtils.isEmpty(caption))
        {
            control = createHtmlText(context, caption, (formLayout.getChildCount() == 0));
            formLayout.addView(control);
            return;
        }
        else if("submitButton".equalsIgnoreCase(widgetType))
        {
            control = createSubmitButton(context, formLayout, caption, urlParam, agent);
            formLayout.addView(control);
            return;
        }

        // Rows without a urlParameter are dropped here; toggleGroup is exempt and receives
        // groupName in its constructor instead.
        if(urlParam == null && !"toggleGroup".equalsIgnoreCase(widgetType))
        {
            return;
        }

        //The row control needs a user defined value
        String prefKey = data.getString("preFillPrefName");
        String prefill = "";

        // LISTING_INFO uses the agent only when one is given. With a null agent it falls back to
        // getPrefillValue, which returns null for that key unless a value was saved for this
        // urlParam.
        if(agent != null && "LISTING_INFO".equals(prefKey))
        {
            //This is the special case where we will use prefill information from the agent directly
            prefill = agent.buildInterestMessage();
        }
        else
        {
            //This is the standard case where we just grab out of the shared prefs instead
            prefill = getPrefillValue(urlParam, prefKey);
        }

        String invalidInputMessage = data.getString("errorText");
        // placeholderText becomes the input field's hint. Among row widgets, displayName labels
        // only the checkbox and the date and time fields.
        String hint = data.getString("placeholderText", "");

        if("toggleGroup".equalsIgnoreCase(widgetType))
        {
            control = new FormToggleGroupField(context, invalidInputMessage, groupName);
        }
        else if("checkbox".equalsIgnoreCase(widgetType))
        {
            control = createCheckbox(context, caption);
        }
        else if("time".equalsIgnoreCase(widgetType) || "date".equalsIgnoreCase(widgetType))
        {
            // Date and time both use FormDateField; the time flag switches its popup to the three
            // fixed slots.
            control = createDateField(context, caption, invalidInputMessage, "time".equalsIgnoreCase(widgetType));
        }
        else if("multiline".equalsIgnoreCase(widgetType))
        {
            control = createUserInputField(context, hint, invalidInputMessage, prefill, 3);
        }
        else
        {
            // Any other or missing widgetType becomes a single-line input field.
            control = createUserInputField(context, hint, invalidInputMessage, prefill, 1);
        }

        if(control != null)
        {
            // Only FormRowView instances get the URL parameter, id, validation, input type and
            // return-key options; any other view is added as it is.
            if(control instanceof FormRowView)
            {
                FormRowView rowView = (FormRowView) control;
                rowView.setUrlParam(urlParam);

                if(urlParam != null)
                {
                    //Doesn't need to be super unique since it applies only to the parent container
                    control.setId(urlParam.hashCode() + formLayout.getId());
                }

                //Grab all validation parameters from the data block
                String validationRoutine = data.getString("validationRoutine");
                // Bundle.getInt and getBoolean return 0 and false for absent keys, so a spec
                // without them passes 0 and false to configure.
                int minValueLength = data.getInt("minValueLength");
                boolean requireValue = data.getBoolean("requireValue");

                //Configure the row view with our specific validation parameters
                rowView.configure(validationRoutine, minValueLength, requireValue);

                //Check for custom input types in the specs
                String typeStr = data.getString("inputType");
                String autocorrectStr = data.getString("autoCorrectType");
                String autocapStr = data.getString("capType");
                // The spec's bits are merged into the row's current input type rather than
                // replacing it.
                int inputType = applyInputType(rowView.getInputType(), typeStr, autocorrectStr, autocapStr);
                rowView.setInputType(inputType);

                //Also do the same for the return key options, default is set to allow the next field to be
                // active by default
                String returnKeyType = data.getString("returnKeyType");
                // A missing returnKeyType gives the Next action.
                int options = applyImeOptions(rowView.getImeOptions(), returnKeyType);
                rowView.setImeOptions(options);
            }

            //Finally add the new widget to the view hierarchy
            formLayout.addView(control);
        }
    }

    /**
     * Uses the same pattern and locale as the date popup, so on the same day formatDayOffset(i)
     * yields the label of menu item i. Offset 0 is today, and a negative offset counts back.
     */
    static String formatDayOffset(int offset)
    {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM d", Locale.getDefault());
        calendar.add(Calendar.DAY_OF_YEAR, offset);

        return formatter.format(calendar.getTime());
    }

    /**
     * Collects the urlParam-value pair of each FormRowView child. Titles, HTML text, the submit
     * button and other views that are not rows are skipped.
     */
    Map<String, String> collectFormValues(ViewGroup formLayout)
    {
        int childCount = formLayout.getChildCount();
        boolean collectedSuccessfully = true;
        Map<String, String> values = new HashMap<>();

        for(int i = 0; i < childCount; i++)
        {
            View child = formLayout.getChildAt(i);

            if(child == null || child instanceof FormRowView == false)
            {
                continue;
            }

            FormRowView control = (FormRowView) child;
            boolean valid = control.isValid();
            // isValid runs on every row before the result is accumulated, so rows after a failed
            // one are still checked and marked. With rows valid, invalid, valid the flag ends
            // false.
            collectedSuccessfully &= valid;

            if(valid)
            {
                Pair<String, String> data = control.getUrlParamAndValue();

                // A row may return null to add nothing. A second row with the same urlParam
                // overwrites the first row's entry.
                if(data != null)
                {
                    values.put(data.first, data.second);
                }
            }

            //Present the row with the error color only when it failed validation
            control.setHasError(!valid);
        }

        // A form with no rows returns an empty map, not null.
        return collectedSuccessfully ? values : null;
    }

    /**
     * Removes only the first spec whose urlParameter matches, ignoring case. urlParam must be
     * non-null, and a spec without urlParameter never matches. The iterator's remove lets the list
     * change during the walk.
     */
    static void removeWidgetByParam(List<Bundle> widgets, String urlParam)
    {
        Iterator<Bundle> iter = widgets.iterator();

        while(iter.hasNext())
        {
            Bundle widget = iter.next();

            if(urlParam.equalsIgnoreCase(widget.getString("urlParameter")))
            {
                iter.remove();
                break;
            }
        }
    }

    /**
     * A null or "next" returnKeyType ORs in IME_ACTION_NEXT and "done" ORs in IME_ACTION_DONE; any
     * other value returns flags unchanged.
     */
    int applyImeOptions(int flags, String returnKeyType)
    {
        if(returnKeyType == null || returnKeyType.equalsIgnoreCase("next"))
        {
            flags |= EditorInfo.IME_ACTION_NEXT;
        }
        else if(returnKeyType.equalsIgnoreCase("done"))
        {
            flags |= EditorInfo.IME_ACTION_DONE;
        }

        return flags;
    }

    /**
     * Class and variation bits for typeStr are ORed into the incoming flags, and an unknown type
     * leaves them as they were. Autocorrect is cleared when missing or "no". All capitalization
     * flags are cleared when missing or "none"; an unknown string in either keeps the current
     * bits. For "email" with null autocorrect and "words", the result is TYPE_CLASS_TEXT,
     * TYPE_TEXT_VARIATION_EMAIL_ADDRESS and TYPE_TEXT_FLAG_CAP_WORDS ORed in, with the autocorrect
     * bit removed.
     */
    static int applyInputType(int flags, String typeStr, String autocorrectStr, String autocapStr)
    {
        if(typeStr == null || typeStr.equalsIgnoreCase("default"))
        {
            flags |= (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
        }
        else if(typeStr.equalsIgnoreCase("email"))
        {
            flags |= (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        else if(typeStr.equalsIgnoreCase("number"))
        {
            flags |= InputType.TYPE_CLASS_NUMBER;
        }
        else if(typeStr.equalsIgnoreCase("name"))
        {
            flags |= (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        }
        else if(typeStr.equalsIgnoreCase("password"))
        {
            flags |= (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else if(typeStr.equalsIgnoreCase("phone"))
        {
            flags |= InputType.TYPE_CLASS_PHONE;
        }

        if(autocorrectStr == null || autocorrectStr.equalsIgnoreCase("no"))
        {
            flags &= ~InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        }
        else if(autocorrectStr.equalsIgnoreCase("yes"))
        {
            flags |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        }

        if(autocapStr == null || autocapStr.equalsIgnoreCase("none"))
        {
            flags &= ~(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_CAP_WORDS
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }
        else if(autocapStr.equalsIgnoreCase("words"))
        {
            flags |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        }
        else if(autocapStr.equalsIgnoreCase("sentences"))
        {
            flags |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }

        return flags;
    }

    /**
     * A value saved by saveRequestPreferences for this urlParam wins. Only when none is stored
     * does prefKey pick a profile field, and phone is read from the requestPhone key. A null or
     * unknown prefKey returns null.
     */
    String getPrefillValue(String urlParam, String prefKey)
    {
        //Retrieve any previous value the user entered in this row, if we have one
        SharedPreferences sharedPrefs = BaseApplication.getSharedPrefs();
        String prefill = sharedPrefs.getString("requestFormPreference_" + urlParam, null);

        if(!TextUtils.isEmpty(prefill))
        {
            return prefill;
        }

        if("firstName".equalsIgnoreCase(prefKey))
        {
            prefill = sharedPrefs.getString("firstName", null);
        }
        else if("lastName".equalsIgnoreCase(prefKey))
        {
            prefill = sharedPrefs.getString("lastName", null);
        }
        else if("email".equalsIgnoreCase(prefKey))
        {
            prefill = sharedPrefs.getString("email", null);
        }
        else if("phone".equalsIgnoreCase(prefKey))
        {
            prefill = sharedPrefs.getString("requestPhone", null);
        }
        else
        {
            //No prefill source for this key
            return null;
        }

        return prefill;
    }

    /**
     * Entries use the same prefix getPrefillValue reads, so a value saved for a urlParam prefills
     * that row on a later form. An empty value removes the entry instead of storing an empty
     * string.
     */
    void saveRequestPreferences(Map<String, String> values)
    {
        SharedPreferences.Editor editor = BaseApplication.getSharedPrefs().edit();

        for (Map.Entry<String, String> pair : values.entrySet())
        {
            String key = pair.getKey();
            String value = pair.getValue();

            if (!TextUtils.isEmpty(value))
            {
                editor.putString("requestFormPreference_" + key, value);
            }
            else
            {
                editor.remove("requestFormPreference_" + key);
            }
        }

        // apply writes in the background, and all the puts and removes above are stored together.
        editor.apply();
    }

    public static void clearRequestPreferences()
    {
        // Only keys with the requestFormPreference_ prefix are removed; profile keys such as
        // firstName and email stay.
        SharedPreferences prefs = BaseApplication.getSharedPrefs();
        Map<String, ?> allEntries = prefs.getAll();
        List<String> formPrefsToRemove = new ArrayList<>();

        //Find all the request form preferences which need to be removed
        for (Map.Entry<String, ?> entry : allEntries.entrySet())
        {
            String key = entry.getKey();

            if (key != null && key.startsWith("requestFormPreference_"))
            {
                formPrefsToRemove.add(key);
            }
        }

        //Launch edit action to remove them from our persisted storage
        SharedPreferences.Editor editor = BaseApplication.getSharedPrefs().edit();

        for (String key : formPrefsToRemove)
        {
            editor.remove(key);
        }

        editor.apply();
    }
}
