package com.ellavel.user.Chat.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.user.R;
import com.squareup.picasso.Picasso;

/**
 * A fixed-layout alert whose two buttons stay hidden unless their setter runs before show().
 */
public class PkDialog {
    private Context mContext;
    private Dialog dialog;
    private View view;
    private boolean isPositiveAvailable = false, isNegativeAvailable = false;

    private TextView alert_title, alert_message;
    private Button Bt_action, Bt_dismiss;
    private RelativeLayout Rl_button;
    private ImageView Iv_circle;

    public PkDialog(Context mContext) {
        this.mContext = mContext;
        // The dialog takes 85% of the screen width, e.g. 1080 px wide gives 918 px.
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85);
        view = View.inflate(this.mContext, R.layout.new_dialog, null);
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        // Neither back nor an outside touch closes it, so a button listener has to call dismiss().
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        alert_title = view.findViewById(R.id.custom_dialog_library_title_textview);
        alert_message = view.findViewById(R.id.custom_dialog_library_message_textview);
        Bt_action = view.findViewById(R.id.custom_dialog_library_ok_button);
        Bt_dismiss = view.findViewById(R.id.custom_dialog_library_cancel_button);
        Rl_button = view.findViewById(R.id.custom_dialog_library_button_layout);
        Iv_circle = view.findViewById(R.id.circle);
    }

    public void show() {
        // setPositiveButton fills Bt_dismiss and setNegativeButton fills Bt_action, so each flag
        // shows the button its own setter configured.
        if (isPositiveAvailable)
            Bt_dismiss.setVisibility(View.VISIBLE);
        else
            Bt_dismiss.setVisibility(View.GONE);
        if (isNegativeAvailable)
            Bt_action.setVisibility(View.VISIBLE);
        else
            Bt_action.setVisibility(View.GONE);

        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setDialogTitle(String dialogTitle) {
        alert_title.setText(dialogTitle);
        // Only "Success", in any letter case, shows the tick icon; any other title shows the
        // exclamation icon. A null title throws here after setText.
        if (dialogTitle.equalsIgnoreCase("Success"))
            Picasso.with(mContext).load(R.drawable.tick).into(Iv_circle);
        else
            Picasso.with(mContext).load(R.drawable.ic_exclamatory).into(Iv_circle);
    }

    public void setDialogMessage(String dialogMessage){
        alert_message.setText(dialogMessage);
    }

    public void setSuccessAlert() {

    }

    public void setCancelOnTouchOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setIv_circle(Drawable drawable) {
        Iv_circle.setImageDrawable(drawable);
    }

    public void setPositiveButton(String btText, View.OnClickListener onClickListener) {
        isPositiveAvailable=true;
        // The typeface is loaded again from assets on every call.
        Bt_dismiss.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/SF-Pro-Display-Medium.ttf"));
        Bt_dismiss.setText(btText);
        Bt_dismiss.setOnClickListener(onClickListener);
    }

    public void setNegativeButton(String btText, View.OnClickListener onClickListener) {
        isNegativeAvailable=true;
        Bt_action.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/SF-Pro-Display-Medium.ttf"));
        Bt_action.setText(btText);
        Bt_action.setOnClickListener(onClickListener);
    }
}
