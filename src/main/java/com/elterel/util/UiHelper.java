/*
 * Static helpers for the game's screens: click listeners that open an activity or a help page,
 * activity recreation, a modal warning dialog, language flag buttons, and hit testing of child
 * views. The listeners cast the clicked view's context to Activity, so those views must belong to
 * an activity. A language click toggles the stored language and app locale between its own code
 * and the empty string. It then recreates the activity so the new locale takes effect.
 */
package com.elterel.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elterel.R;
import com.elterel.activity.AbstractGameActivity;
import com.elterel.activity.HelpActivity;
import com.elterel.application.AbstractApplication;
import com.elterel.application.AbstractSettings;
import com.elterel.layout.AbstractGameLayout;

public final class UiHelper {

    private UiHelper() {
    }

    public static final View.OnClickListener getStartActivityListener(final Class<? extends Activity> activityClass) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null view is ignored rather than dereferenced.
                if (view != null) {
                    final Activity activity = (Activity)view.getContext();
                    activity.startActivity(new Intent(activity, activityClass));
                }
            }
        };
    }

    public static final View.OnClickListener getHelpListener(final String fileName) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity)v.getContext();
                // Opens the help screen at the given page with a plain start and no request code.
                new HelpActivity.StartParams(activity).setPage(fileName).execute();
            }
        };
    }

    @SuppressLint("NewApi")
    public static final boolean recreateActivity(Activity activity, boolean force) {
        // From Honeycomb on, the activity is always recreated and force is ignored; below that, it
        // is finished and restarted only when force is set. Returns whether either happened.
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.recreate();
            result = true;
        } else if (force) {
            activity.finish();
            activity.startActivity(new Intent(activity, activity.getClass()));
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public static final void showWarning(Context context, int messageId) {
        showWarning(context, context.getString(messageId));
    }

    public static final void showWarning(Context context, String message) {
        // The dialog cannot be cancelled, so only the OK button, which has no listener, dismisses
        // it; its title is the app name.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    public static View addLanguageButton(AbstractGameActivity activity, int topPadding, String language, int resId) {
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(resId);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new LangClickListener(language));
        // The current language's flag is drawn opaque, and the others at 63 of 255 alpha, about a
        // quarter.
        if (!AbstractSettings.getLanguage().equals(language)) {
            imageView.getDrawable().setAlpha(63);
        } else {
            imageView.getDrawable().setAlpha(255);
        }
        AbstractGameLayout.LayoutParams params = new AbstractGameLayout.LayoutParams(50, topPadding, 80, 80);
        activity.getRootLayout().addView(imageView, params);
        return imageView;
    }

    /**
     * One Rect is made on first use and reused by getChildViewAt, so hit tests allocate nothing
     * after the first.
     */
    private static Rect sRect;
    private static Rect getTempRect() {
        if (sRect == null) {
            sRect = new Rect();
        }
        return sRect;
    }

    public static View getChildViewAt(ViewGroup viewGroup, int x, int y) {
        View result = null;
        Rect rect = getTempRect();
        // Walks from the last child, which is drawn on top, so the topmost enabled child whose hit
        // rect contains x,y wins; the hit rect is in the parent's coordinates. Returns null when
        // no child matches.
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);
            child.getHitRect(rect);
            if (child.isEnabled() && rect.contains(x, y)) {
                result = child;
                break;
            }
        }
        return result;
    }

    private static class LangClickListener implements View.OnClickListener {

        private final String mLang;

        private LangClickListener(String lang) {
            mLang = lang;
        }

        @Override
        public void onClick(View v) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            // Clicking the current language clears it to the empty string; clicking any other
            // language sets that one.
            if (AbstractSettings.getLanguage().equals(mLang)) {
                AbstractSettings.setLanguage("");
                AbstractApplication.setAppLocale("");
            } else {
                AbstractSettings.setLanguage(mLang);
                AbstractApplication.setAppLocale(mLang);
            }

            final Activity activity = (Activity)v.getContext();
            recreateActivity(activity, true);
        }
    }
}
