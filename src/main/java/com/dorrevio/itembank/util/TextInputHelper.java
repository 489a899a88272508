/*
 * Lets a form know whether all fields in a group hold text. A ButtonBinder registers itself on
 * each added field and, after every edit, checks them all and sends the result to one listener.
 * That listener is kept in a static field, so it is shared by every binder, and the latest
 * setInputStateListener call decides who receives all reports.
 */
package com.dorrevio.itembank.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.dorrevio.itembank.listener.InputStateListener;

import java.util.ArrayList;
import java.util.List;

public class TextInputHelper {

    private static InputStateListener inputStateListener;

    public static void setInputStateListener(InputStateListener listener) {
        inputStateListener = listener;
    }

    /**
     * Watches the added EditTexts and reports true to the listener when all of them hold text,
     * false otherwise.
     */
    public static class ButtonBinder implements TextWatcher {

        private final List<EditText> editTexts = new ArrayList<>();

        public ButtonBinder(Button button) {
        }

        public ButtonBinder addEditTexts(EditText... views) {
            for (EditText view : views) {
                editTexts.add(view);
                // The same binder watches every field, so an edit in any of them triggers one full
                // check.
                view.addTextChangedListener(this);
            }
            return this;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Nothing is reported before the first edit, so the listener has to set its own
            // starting state. The loop stops at the first empty field.
            boolean allFilled = true;
            for (EditText view : editTexts) {
                if (TextUtils.isEmpty(view.getText())) {
                    allFilled = false;
                    break;
                }
            }
            if (inputStateListener != null) {
                inputStateListener.onInputStateChanged(allFilled);
            }
        }
    }
}
