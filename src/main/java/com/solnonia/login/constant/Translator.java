/*
 * Builds login screen widgets in code: buttons, a full-screen scroll view, a toolbar with a title
 * and a back control, gradient and bordered backgrounds, and a cursor tint. Pixel sizes come from
 * dptopx and sptopx, which read the system display metrics, and the toolbar and buttons take their
 * backgrounds from getButtonDraw. Each method returns a new object and keeps no state between
 * calls.
 */
package com.solnonia.login.constant;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnonia.login.BackButtonView;
import com.solnonia.login.utils.L;

import java.lang.reflect.Field;

public class Translator {
    /**
     * Text is dark grey at 14sp on a gradient with 4dp rounded corners, color1 at the top and
     * color2 at the bottom. Clearing the transformation method drops any all-caps transformation
     * the theme gives a Button, so name shows as passed.
     */
    public static Button createButton(Activity context, String name, ViewGroup.LayoutParams layoutParams, int id, int color1, int color2) {
        Button twmButton = new Button(context);
        twmButton.setLayoutParams(layoutParams);
        twmButton.setId(id);
        twmButton.setText(name);
        twmButton.setTextColor(Color.parseColor("#363636"));
        twmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        twmButton.setTransformationMethod(null);
        twmButton.setBackgroundDrawable(getButtonDraw(true, color1, color2));

        return twmButton;
    }

    /**
     * Both sizes of -1 are MATCH_PARENT, gravity 1 is Gravity.CENTER_HORIZONTAL, and 17 is
     * Gravity.CENTER for the foreground. These are FrameLayout params, so their gravity applies
     * when the parent is a FrameLayout.
     */
    public static ScrollView createScrollView(Activity activity) {
        ScrollView baseScrollView = new ScrollView(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.gravity = 1;
        baseScrollView.setLayoutParams(layoutParams);
        baseScrollView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        baseScrollView.setForegroundGravity(17);
        return baseScrollView;
    }

    /**
     * Builds a 56dp RelativeLayout with a top-to-bottom gradient and no corner radius, a centered
     * title, and a back control that finishes the given activity. id is set on the returned bar.
     */
    public static View createToolBarView(final Activity activity, String title, int id) {
        int toolBarHeight = 56;
        L.d("toolBar height is " + Translator.dptopx(toolBarHeight));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Translator.dptopx(toolBarHeight));

        RelativeLayout toolBarView = new RelativeLayout(activity);
        toolBarView.setBackgroundDrawable(Translator.getButtonDraw(false, Color.parseColor("#f7e235"), Color.parseColor("#eebd2c")));
        toolBarView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);


        // The title spans the full width with centered gravity, so the text is centered across the
        // whole bar rather than in the space beside the back control.
        TextView twmTextView = new TextView(activity);
        twmTextView.setLayoutParams(titleLayoutParams);
        twmTextView.setTextColor(Color.parseColor("#363636"));
        twmTextView.setText(title);
        twmTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        twmTextView.setGravity(Gravity.CENTER);
        toolBarView.addView(twmTextView);

        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // 80% of the bar height, multiplied before the integer divide: at density 3, 56dp is 168px
        // and 168 * 8 / 10 gives 134.
        backButtonParams.height = Translator.dptopx(toolBarHeight) * 8 / 10;
        backButtonParams.width = Translator.dptopx(toolBarHeight) * 8 / 10;
        // BackButtonView receives the full bar height in pixels, while its layout size is set to
        // 80% of that height.
        View backButton = new BackButtonView(activity, Translator.dptopx(toolBarHeight));
        backButton.setLayoutParams(backButtonParams);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        // Added after the title, so it draws on top and gets touches first where the two overlap
        // at the left edge.
        toolBarView.addView(backButton);
        toolBarView.setId(id);
        return toolBarView;
    }

    /**
     * The float result is truncated, not rounded: 56dp at density 2.625 gives 147, and 1dp at
     * density 0.75 gives 0. System metrics are used, so no Context is needed.
     */
    public static int dptopx(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().getDisplayMetrics());
    }

    public static int sptopx(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * isButton adds 4dp rounded corners; false leaves square corners, as used for the toolbar.
     */
    public static GradientDrawable getButtonDraw(boolean isButton, int color1, int color2) {
        int[] colors = new int[]{color1, color2};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        if (isButton) {
            int radius = dptopx(4);
            gradientDrawable.setCornerRadius(radius);
        }
        return gradientDrawable;
    }

    /**
     * A white fill with a 1dp grey border; isButton only adds the 4dp corner radius, as in
     * getButtonDraw.
     */
    public static GradientDrawable getEditTextDraw(boolean isButton) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(dptopx(1), Color.parseColor("#A7A7A7"));
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));

        if (isButton) {
            int radius = dptopx(4);
            gradientDrawable.setCornerRadius(radius);
        }
        return gradientDrawable;
    }

    /**
     * Tints the text cursor by reading private TextView and Editor fields through reflection. Any
     * failure, such as a missing field, a null editor or a resource id of 0, is caught and
     * ignored, leaving the default cursor.
     */
    public static void setCursorDrawableColor(EditText textView, int color) {
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(textView);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(textView);

            // Get the drawables and set a color filter
            Drawable drawable = textView.getContext().getResources().getDrawable(drawableResId);
            // Two separate drawables are loaded and each gets the SRC_IN filter, which keeps the
            // cursor shape's alpha and replaces its color; the array built next holds both.
            Drawable drawable2 = textView.getContext().getResources().getDrawable(drawableResId);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawable2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = {drawable, drawable2};

            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            // Field.set throws if mCursorDrawable does not accept a Drawable array, and that
            // exception also lands in the empty catch.
            field.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }
}
