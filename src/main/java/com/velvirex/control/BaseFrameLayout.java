/*
 * Gives custom views reflection-based view binding: after a subclass sets mContentView,
 * autoInjectAllFields fills each field annotated with InjectView with the view found under its id.
 */
package com.velvirex.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

/**
 * 自定义控件基类：子类把布局放进 mContentView 后调用 autoInjectAllFields 注入 @InjectView 字段
 */
public class BaseFrameLayout extends FrameLayout {

    protected View mContentView;

    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void autoInjectAllFields() {
        // getDeclaredFields covers only the runtime class's own fields, so annotated fields
        // declared in a superclass are not filled.
        for (Field field : getClass().getDeclaredFields()) {
            InjectView inject = field.getAnnotation(InjectView.class);
            if (inject != null) {
                try {
                    field.setAccessible(true);
                    // mContentView must be set first or this throws a NullPointerException; an id
                    // that is not found leaves the field null.
                    field.set(this, mContentView.findViewById(inject.id()));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
