/*
 * Wraps an EditText with a clear button and an optional show-password toggle, configured from
 * custom XML attributes. The constructor inflates the layout into this FrameLayout and fills the
 * @InjectView fields. It then applies attributes such as hint, colors, size, IME options, input
 * type and maximum length. The view listens to its inner field for focus and text changes, so the
 * clear button shows only while the field is focused and not empty. Public setters and getters
 * forward to the inner EditText.
 */
package com.velvirex.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirex.AppDef;
import com.velvirex.R;
import com.velvirex.common.utility.PhoneHelper;

/**
 * 通用表单输入控件
 */
public class TTEditText extends BaseFrameLayout implements View.OnClickListener,
        View.OnFocusChangeListener, TextWatcher {

    private Context mContext;

    /**
     * Tracks the toggle state: false means the password is masked.
     */
    private boolean showPwd = false;

    //通过annotation，生成内部注解来初始化Field
    @InjectView(id = R.id.btn_show_password)
    private CheckBox btnShowPwd;

    @InjectView(id = R.id.input_text_filed)
    private EditText tfEditText;

    @InjectView(id = R.id.input_btn_clean)
    private ImageView btnCleanText;

    public TTEditText(Context context) {
        this(context, null);
    }

    public TTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.tuotian_edit_text_layout, this, true);


        // Must run before any injected field is used below; the three @InjectView fields are null
        // until then.
        autoInjectAllFields();

        // Starts GONE; the focus and text handlers later switch it between VISIBLE and INVISIBLE.
        btnCleanText.setVisibility(GONE);
        setupListeners();


        // 获取自定义属性和默认值
        if (attrs != null) {

            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TTEditText);

// 获取自定义提示文字颜色
            int textColorHint = arr.getColor(R.styleable.TTEditText_textColorHint, Color.parseColor("#bababa"));
            tfEditText.setHintTextColor(textColorHint);
// 获取自定义提示文字
            CharSequence hint = arr.getText(R.styleable.TTEditText_hint);
            if (hint != null) {
                tfEditText.setHint(hint);
            }
// 获取自定义文字颜色
            int textColor = arr.getColor(R.styleable.TTEditText_textColor, Color.parseColor("#111111"));
            tfEditText.setTextColor(textColor);
// 获取自定义文字
            CharSequence text = arr.getText(R.styleable.TTEditText_text);
            if (text != null) {
                tfEditText.setText(text);
            }
// 获取自定义文字大小
            float textSize = arr.getDimension(R.styleable.TTEditText_textSize, PhoneHelper.dip2px(16));
            // The size is applied only above 32 px, by more than AppDef.FLOAT_ZERO. Smaller
            // values, including the dip2px(16) default when it is that small, leave the layout's
            // own text size.
            if (textSize - 32 > AppDef.FLOAT_ZERO) {
                tfEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // 获取自定义IME控制
            int imeOpt = arr.getInt(R.styleable.TTEditText_imeOptions, 0);
            tfEditText.setImeOptions(imeOpt);

            // 获取自定义InputType
            int inputType = arr.getInt(R.styleable.TTEditText_inputType, InputType.TYPE_CLASS_TEXT);
            tfEditText.setInputType(inputType);

            // Only the exact combination of text class and password variation shows the toggle; an
            // input type with extra flags keeps it hidden.
            if (inputType ==(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                btnShowPwd.setVisibility(VISIBLE);
            }
            // 获取自定义字数限制
            int maxLength = arr.getInt(R.styleable.TTEditText_maxLength, 256);
            // Replaces any filters from the layout with a single length limit, which is 256
            // characters when the attribute is unset.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxLength);
            tfEditText.setFilters(filterArray);

            // 用完需要释放掉
            arr.recycle();
        }

    }

    private void setupListeners() {
        btnShowPwd.setOnClickListener(this);
        tfEditText.setOnFocusChangeListener(this);
        tfEditText.addTextChangedListener(this);
        btnCleanText.setOnClickListener(this);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        tfEditText.addTextChangedListener(watcher);
    }

    public Editable getText() {
        return tfEditText.getText();
    }

    public void setText(CharSequence text, TextView.BufferType type) {
        // The type argument is not forwarded; the text is always set as EDITABLE.
        tfEditText.setText(text, TextView.BufferType.EDITABLE);
    }

    public void setText(CharSequence text) {
        tfEditText.setText(text);
    }

    public void setText(int resid) {
        tfEditText.setText(resid);
    }

    public void setHint(CharSequence hint) {
        tfEditText.setHint(hint);
    }

    public int getSelectionEnd() {
        return tfEditText.getSelectionEnd();
    }

    public void setSelection(int index) {
        tfEditText.setSelection(index);
    }

    public void setRawInputType(int type) {
        tfEditText.setRawInputType(type);
    }

    public void setTextSize(float size) {
        tfEditText.setTextSize(size);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        tfEditText.setOnEditorActionListener(l);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus with text shows the clear button. Gaining focus while empty, or losing
        // focus, makes it INVISIBLE, which keeps its space.
        if (v == tfEditText) {
            if (hasFocus) {
                //有输入内容则显示清楚按钮
                if (TextUtils.isEmpty(tfEditText.getText().toString())) {
                    btnCleanText.setVisibility(View.INVISIBLE);
                } else {
                    btnCleanText.setVisibility(View.VISIBLE);
                }
            } else {
                btnCleanText.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {

        if(v == btnShowPwd)
        {
            // Each tap flips between the visible-text and masked-password input types.
            showPwd = !showPwd;
            if (showPwd) {
                tfEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }else
            {
                tfEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            //切换后把光标移到末尾
            if(!TextUtils.isEmpty(tfEditText.getText().toString()))
            {
                // Puts the cursor back after the last character, for example at index 6 for a
                // six-character password.
                tfEditText.setSelection(tfEditText.getText().toString().length());
            }
        }
        else if(v == btnCleanText)
        {
            // When the field has focus, onTextChanged then hides the clear button because the text
            // is empty.
            tfEditText.setText("");
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Changes made while the field lacks focus, such as setText from code, leave the button as
        // it is.
        if (tfEditText.hasFocus()) {
            //有输入内容则显示清楚按钮
            if (TextUtils.isEmpty(tfEditText.getText().toString())) {
                btnCleanText.setVisibility(View.INVISIBLE);
            } else {
                btnCleanText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // A non-null listener also replaces this view's own listener on the inner field, so
        // onFocusChange here stops updating the clear button on focus changes. Passing null only
        // clears the outer listener.
        super.setOnFocusChangeListener(l);

        if (l != null) {
            tfEditText.setOnFocusChangeListener(l);
        }
    }
}
