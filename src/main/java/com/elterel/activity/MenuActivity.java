/*
 * Shows a dialog with an optional message above a column of buttons, then returns which button was
 * tapped. A caller fills StartParams with button ids, a message as a resource or as text, its
 * gravity and a Serializable payload. onInitDialog rebuilds StartParams from the intent and lays
 * the views out from top to bottom. onClick packs the clicked view's id and the echoed payload
 * into a Result intent and finishes.
 */
package com.elterel.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.elterel.R;
import com.elterel.application.AbstractApplication;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.util.ActivityResultIntentWrapper;
import com.elterel.util.ActivityStartIntentWrapper;
import com.elterel.view.GameTextView;

import java.io.Serializable;

public class MenuActivity extends AbstractDialogActivity implements View.OnClickListener {

    /**
     * Stays null when the activity has no intent, and onClick then returns no payload.
     */
    private StartParams mStartParams;

    @Override
    protected DialogParams createDialogParams() {
        return DialogParams.getDecorationDefault(this);
    }

    @Override
    protected void onInitDialog() {
        addDecoration();
        if (getIntent() != null) {
            mStartParams = new StartParams(getIntent());
            initFromParams(mStartParams);
        }
    }

    private void initFromParams(StartParams params) {
        DialogParams dp = getDialogParams();

        final int buttonCount = params.getButtonCount();

        int top;

        int message = params.getMessage();
        String messageText = params.getMessageText();

        // A message counts as present when there is either a nonzero string resource id or
        // non-null text.
        boolean showMessage = message != 0 || messageText != null;

        int padding, messageHeight;

        // With a message, padding is half a button height, and the message takes what is left
        // after the buttons and buttonCount+2 gaps. For example, content 600, button 80 and two
        // buttons give padding 40 and message 600-160-160=280, and the last button ends exactly at
        // 600.
        if (showMessage) {
            padding = dp.buttonHeight / 2;
            messageHeight = dp.contentHeight - buttonCount * dp.buttonHeight - (buttonCount + 2) * padding;
        } else {
            // Without a message, the free space is split into buttonCount+1 equal gaps, and
            // integer division drops the remainder. For example, 600, 80 and two buttons give
            // (600-160)/3=146, and zero buttons give one gap equal to the whole height.
            padding = (dp.contentHeight - buttonCount * dp.buttonHeight) / (buttonCount + 1);
            messageHeight = 0;
        }
        
        top = dp.contentTop + padding;

        if (showMessage) {
            // When both are set, a nonzero resource id wins over literal text.
            if (message != 0) {
                addMessage(message, top, messageHeight, params.getMessageGravity());
            } else {
                addMessage(messageText, top, messageHeight, params.getMessageGravity());
            }
            top += (messageHeight + padding);
        }

        // Each button sits one button height plus one padding below the one before it.
        for (int i = 0; i < buttonCount; i++) {
            addButton(params.getButton(i), top, this);
            top += (dp.buttonHeight + padding);
        }
    }

    private void addMessage(int message, int top, int height, int gravity) {
        addMessage(getString(message), top, height, gravity);
    }

    /**
     * Inflates a scrollable text view whose visible lines are capped to what fits in the given
     * height; the rest of the text scrolls.
     */
    private void addMessage(String message, int top, int height, int gravity) {
        DialogParams dp = getDialogParams();
        GameTextView messageView = (GameTextView) LayoutInflater.from(this).inflate(
                        R.layout.scrollable_game_text_view, null
        );

        messageView.setText(message);
        messageView.setVerticalScrollBarEnabled(true);
        // For example, height 280 and font size 40 allow 7 visible lines, and longer text scrolls
        // through the ScrollingMovementMethod.
        messageView.setMaxLines((int) Math.ceil(height / dp.fontSize));
        messageView.setMovementMethod(new ScrollingMovementMethod());
        messageView.setTextColor(dp.textFontColor);
        messageView.setTypeface(AbstractApplication.getRegularFont());
        messageView.setGravity(gravity);

        addView(messageView,
                AbstractGameLayout.alignCenterHorizontal(top, dp.textWidth, height).setTextSize(dp.fontSize));
    }

    @Override
    public void onClick(View v) {
        // The launch payload is echoed back, so the caller can match this result to its request.
        Result result = new Result();
        if (mStartParams != null) {
            result.setData(mStartParams.getData());
        }
        // The caller later reads this view id back through getItemClicked, which gives 0 when no
        // id is present.
        result.setItemClicked(v.getId());
        setResult(Activity.RESULT_OK, result.getIntent());
        finish();
    }

    public static class Result extends ActivityResultIntentWrapper {
        private static final String DATA_KEY = "com.elterel.DATA";
        private static final String RESULT_KEY = "com.elterel.RESULT";

        public Result() {
        }

        public Result(Intent intent) {
            super(intent);
        }

        public int getItemClicked() {
            return mIntent.getIntExtra(RESULT_KEY, 0);
        }

        public Result setItemClicked(int result) {
            mIntent.putExtra(RESULT_KEY, result);
            return this;
        }

        public Serializable getData() {
            return mIntent.getSerializableExtra(DATA_KEY);
        }

        public Result setData(Serializable data) {
            mIntent.putExtra(DATA_KEY, data);
            return this;
        }
    }

    /**
     * Builds and reads the start intent. Button ids are stored under indexed keys BUTTON-0,
     * BUTTON-1 and so on, and mButtonCount holds the next index.
     */
    public static final class StartParams extends ActivityStartIntentWrapper {
        private static final String BUTTON_KEY = "com.elterel.BUTTON-%d";
        private static final String BUTTON_COUNT = "com.elterel.BUTTON_COUNT";
        private static final String MESSAGE_KEY = "com.elterel.MESSAGE_KEY";
        private static final String MESSAGE_TEXT_KEY = "com.elterel.MESSAGE_TEXT_KEY";
        private static final String MESSAGE_GRAVITY = "com.elterel.MESSAGE_GRAVITY";
        private static final String MESSAGE_DATA = "com.elterel.MESSAGE_DATA";

        /**
         * While building, the count lives only in memory; onPrepareIntent writes it to the intent
         * and the Intent constructor reads it back, so a wrapper built from an Activity starts at
         * 0.
         */
        private int mButtonCount;

        public StartParams(Activity activity) {
            super(activity, MenuActivity.class);
        }

        public StartParams(Intent intent) {
            super(intent);
            mButtonCount = mIntent.getIntExtra(BUTTON_COUNT, 0);
        }

        /**
         * The order of calls fixes the top-to-bottom order of the buttons.
         */
        public StartParams addButton(int id) {
            mIntent.putExtra(String.format(BUTTON_KEY, mButtonCount++), id);
            return this;
        }

        public int getButtonCount() {
            return mButtonCount;
        }

        /**
         * Returns -1 for an index with no stored button.
         */
        public int getButton(int index) {
            return mIntent.getIntExtra(String.format(BUTTON_KEY, index), -1);
        }

        public String getMessageText() {
            return mIntent.getStringExtra(MESSAGE_TEXT_KEY);
        }

        public int getMessage() {
            return mIntent.getIntExtra(MESSAGE_KEY, 0);
        }

        public StartParams setMessage(int message) {
            mIntent.putExtra(MESSAGE_KEY, message);
            return this;
        }

        public StartParams setMessageText(String text) {
            mIntent.putExtra(MESSAGE_TEXT_KEY, text);
            return this;
        }

        /**
         * Defaults to Gravity.CENTER when no gravity was set.
         */
        public int getMessageGravity() {
            return mIntent.getIntExtra(MESSAGE_GRAVITY, Gravity.CENTER);
        }

        public StartParams setMessageGravity(int gravity) {
            mIntent.putExtra(MESSAGE_GRAVITY, gravity);
            return this;
        }

        public Serializable getData() {
            return mIntent.getSerializableExtra(MESSAGE_DATA);
        }

        public StartParams setData(Serializable data) {
            mIntent.putExtra(MESSAGE_DATA, data);
            return this;
        }

        /**
         * Without this extra, the receiving side reads a count of 0 and lays out no buttons.
         */
        @Override
        protected void onPrepareIntent() {
            mIntent.putExtra(BUTTON_COUNT, mButtonCount);
        }
    }
}
