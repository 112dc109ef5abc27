package com.tellavex.redfingeros.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellavex.redfingeros.R;

/**
 * A centered dialog with a message, a confirm button and an optional cancel button. Its content
 * comes from a Builder and is applied again each time show() runs.
 */
public class ErrorMessageDialog extends Dialog {
    private LinearLayout container;
    private TextView txtMessage;
    private TextView txtSubmit;
    private TextView text_cancle;
    private View line;
    private Builder builder;
    private View.OnClickListener listener,deleteListener,cancleListener;
    private Context mContext;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    public ErrorMessageDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.common_dialog_custom);
        this.builder = builder;
        mContext = context;
    }

    public ErrorMessageDialog(@NonNull Context context) {
        super(context, R.style.common_dialog_custom);
        mContext = context;
    }

    public ErrorMessageDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected ErrorMessageDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    public void show() {
        // The layout is set after super.show(), so the views are looked up here. setMessage and
        // both button setters need these fields bound before they are used.
        super.show();
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.common_error_dialog_layout);
        container = findViewById(R.id.dialog_container);
        txtMessage = container.findViewById(R.id.txt_message);
        txtSubmit = container.findViewById(R.id.text_submit);
        text_cancle = findViewById(R.id.text_cancle);
        line = findViewById(R.id.line);
        // Only the (Context, Builder) constructor sets builder. Its values are copied into the
        // dialog on every show(); without one, the setters below are called after show().
        if (builder != null) {
            listener = builder.listener;
            deleteListener = builder.deleteListener;
            cancleListener = builder.cancleListener;
            setMessage(builder.txtMessage);
            setTxtSubmit(builder.txtBtn);
            setCancleTxtSubmit(builder.cancleTxt);
        }

        // mContext must be an Activity, because its window manager supplies the display size.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();
        //获取对话框当前的参数值
        p.format = PixelFormat.TRANSPARENT;
        // 设置屏幕透明度
        p.width = display.getWidth() * 4 / 5;
        // 宽度设置为屏幕的0.8
        getWindow().setAttributes(p);
        // The back key and touches outside cannot close the dialog; only the two buttons dismiss
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void create() {
        super.create();
    }

    public void setMessage(String text) {
        // Null or empty text hides the message view instead of leaving a blank line.
        if(TextUtils.isEmpty(text)){
            txtMessage.setVisibility(View.GONE);
        }else {
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(text);
        }
    }

    public void setTxtSubmit(String text){
        if(!TextUtils.isEmpty(text)){
            txtSubmit.setVisibility(View.VISIBLE);
            txtSubmit.setText(text);
            txtSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the listener runs. The listener is read at
                    // click time and may be null.
                    dismiss();
                    if(listener != null)listener.onClick(view);
                }
            });
        }else {
            txtSubmit.setVisibility(View.GONE);
        }
    }

    public void setCancleTxtSubmit(String text){
        if (!TextUtils.isEmpty(text)) {
            text_cancle.setVisibility(View.VISIBLE);
            // The divider line is shown and hidden together with the cancel button.
            line.setVisibility(View.VISIBLE);
            text_cancle.setText(text);
            text_cancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    if (cancleListener != null) cancleListener.onClick(v);
                }
            });
        } else {
            text_cancle.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    public static class Builder {
        public String txtMessage;
        public String txtBtn;
        public String cancleTxt;
        public View.OnClickListener listener,deleteListener,cancleListener;
        private ErrorMessageDialog mErrorMessageDialog;
        private static Builder mBuilder;

        /**
         * Returns one static Builder shared by all callers, so values set earlier stay until they
         * are overwritten.
         */
        public static Builder newBuilder(){
            if(mBuilder == null){
                mBuilder = new Builder();
            }
            return mBuilder;
        }

        public Builder setMessage(String message){
            txtMessage = message;
            return this;
        }

        public Builder setBtn(String button){
            txtBtn = button;
            return this;
        }

        public Builder setCancleBtn(String button){
            cancleTxt = button;
            return this;
        }

        public Builder setBtnListener(View.OnClickListener listener){
            this.listener = listener;
            return this;
        }

        public Builder setCancleListener(View.OnClickListener listener){
            this.cancleListener = listener;
            return this;
        }

        public Builder setDeleteListener(View.OnClickListener listener) {
            this.deleteListener = listener;
            return this;

        }

        public ErrorMessageDialog show(Context context){
            // While a dialog is showing, only its message changes. Button texts, listeners and the
            // passed context are not applied.
            if(mErrorMessageDialog != null && mErrorMessageDialog.isShowing()){
                mErrorMessageDialog.setMessage(txtMessage);
                return mErrorMessageDialog;
            }
            if(mErrorMessageDialog == null){
                mErrorMessageDialog = new ErrorMessageDialog(context,this);
                mErrorMessageDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Clearing the reference makes the next show() build a new dialog with the
                        // context given at that time.
                        mErrorMessageDialog = null;
                    }
                });
            }
            mErrorMessageDialog.show();
            return mErrorMessageDialog;
        }
    }
}
