/*
 * A dialog with a title, a scrollable message and one positive button. Its style, layout and view
 * ids are resolved by name through ResourceManger. The chainable setters only store strings.
 * refreshView copies them into the views during onCreate and again after every show, so texts
 * changed between shows appear. Pressing the button calls the listener if one is set, and the
 * dialog does not dismiss itself.
 */
package com.renvanex.platform.executor.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class YmnAntiaddictionDialog extends Dialog {

private TextView titleTv;
private TextView messageTv;
private Button positiveBn;

private String message;
private String title;
private String positive;
private String negtive;

private int imageResId = -1;

private boolean isSingle = false;
private View columnLineView; //按钮之间的分割线

public OnClickBottomListener onClickBottomListener;

private Context context;

/**
 * The context is kept because onCreate and initView resolve layout and ids through it.
 */
public YmnAntiaddictionDialog(Context context) {
    super(context, ResourceManger.getId(context, "R.style.CustomDialog"));

    this.context = context;

}

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceManger.getId(context, "R.layout.ymn_antiaddiction_dialog"));
    setCanceledOnTouchOutside(false);
    initView();
    refreshView();
    initEvent();
}

private void initEvent() {
    positiveBn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onClickBottomListener != null) {
                onClickBottomListener.onPositiveClick();
            }
        }
    });
}



/**
 * An empty title hides the title view. An empty message leaves the previous text in place. An
 * empty button label falls back to the default text "确定".
 */
private void refreshView() {
    if (!TextUtils.isEmpty(title)) {
        titleTv.setText(title);
        titleTv.setVisibility(View.VISIBLE);
    } else {
        titleTv.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(message)) {
        messageTv.setText(message);
    }

    if (!TextUtils.isEmpty(positive)) {
        positiveBn.setText(positive);
    } else {
        positiveBn.setText("确定");
    }


}

/**
 * On the first show, super.show triggers onCreate, so the view fields already exist when
 * refreshView runs.
 */
@Override
public void show() {
    super.show();
    refreshView();
}

private void initView() {

    positiveBn = findViewById(ResourceManger.getId(context, "R.id.positive"));
    titleTv =  findViewById(ResourceManger.getId(context, "R.id.title"));
    messageTv = findViewById(ResourceManger.getId(context, "R.id.message"));
    columnLineView = findViewById(ResourceManger.getId(context, "R.id.column_line"));


    // Lets a long message scroll inside its TextView instead of being cut off.
    messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());
}


/**
 * Returns this so the call can be chained with the other setters before show.
 */
public YmnAntiaddictionDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
    this.onClickBottomListener = onClickBottomListener;
    return this;
}

public interface OnClickBottomListener {

    void onPositiveClick();

}

public String getMessage() {
    return message;
}

public YmnAntiaddictionDialog setMessage(String message) {
    this.message = message;
    return this;
}

public String getTitle() {
    return title;
}

public YmnAntiaddictionDialog setTitle(String title) {
    this.title = title;
    return this;
}

public String getPositive() {
    return positive;
}

public YmnAntiaddictionDialog setPositive(String positive) {
    this.positive = positive;
    return this;
}

public String getNegtive() {
    return negtive;
}

public YmnAntiaddictionDialog setNegtive(String negtive) {
    this.negtive = negtive;
    return this;
}

public int getImageResId() {
    return imageResId;
}

public boolean isSingle() {
    return isSingle;
}

public YmnAntiaddictionDialog setSingle(boolean single) {
    isSingle = single;
    return this;
}

public YmnAntiaddictionDialog setImageResId(int imageResId) {
    this.imageResId = imageResId;
    return this;
}
}
