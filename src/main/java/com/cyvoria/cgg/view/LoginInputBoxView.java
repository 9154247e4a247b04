/*
 * Inflates custom_login_inputbox into itself and keeps its icon and text field, which the setters
 * and getText work through.
 */
package com.cyvoria.cgg.view;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvoria.cgg.staff.R;

/**
 * Sign-in input row: an icon followed by a text field.
 */
public class LoginInputBoxView extends LinearLayout {
    private final ImageView imageView;
    private final EditText editText;

    public LoginInputBoxView(Context context) {
        this(context, null);
    }

    public LoginInputBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Passing attachToRoot true makes the layout's views children of this LinearLayout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.custom_login_inputbox, this, true);
        imageView = findViewById(R.id.imageView);
        editText = findViewById(R.id.editText);
    }

    public void setImageView(int resId) {
        imageView.setImageResource(resId);
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    /**
     * Hides the typed characters.
     */
    public void setPassword() {
        // Both the password input type and the password transformation method are set; the
        // transformation method is what shows dots in place of the characters.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public String getText() {
        // Reads the field's current content; an empty field gives an empty string.
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }
}
