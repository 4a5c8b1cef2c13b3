package com.welvilia.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * PIN entry field: digits only, hidden, and complete once PIN_LENGTH digits are in.
 */
public class CustomPwdView extends FrameLayout {
    public static final int PIN_LENGTH = 4;
    private final EditText input;
    private PasswordListener listener;

    public CustomPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        addView(input, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(PIN_LENGTH)});
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                listener.onPasswordChanged(s.toString());
                if (s.length() == PIN_LENGTH) {
                    listener.onPasswordComplete();
                } else if (s.length() == 0) {
                    listener.onPasswordCleared();
                }
            }
        });
    }

    public String getText() {
        return input.getText().toString();
    }

    public void clear() {
        input.setText("");
    }

    public void setPasswordListener(PasswordListener listener) {
        this.listener = listener;
    }

    public abstract static class PasswordListener {
        public abstract void onPasswordComplete();

        public abstract void onPasswordCleared();

        public void onPasswordChanged(String password) {
        }
    }
}
