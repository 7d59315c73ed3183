/*
 * Shows a full-width confirmation dialog built from the dialog_make_sure layout, with a title from
 * the string resource passed to the constructor and with OK and cancel buttons. onCreate inflates
 * the view, sets the window's slide animation, size and vertical offset, then wires both buttons
 * to onClick.
 */
package com.fw.gps.pnkj.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fw.gps.pnkj.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener{
    private Activity activity;
    private TextView titleView;
    public Button okButton;
    private Button cancelButton;
    private int titleRes;
    public ConfirmDialog(Activity context,int title) {
        super(context, R.style.transparentFrameWindowStyle);
        titleRes=title;
        this.activity=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(getLayoutInflater().inflate(R.layout.dialog_make_sure, null),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.slide_up_down);

        lp.x = 0;
        // The offset is the full display height, read from the host activity, which is why the
        // constructor keeps that activity.
        lp.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(lp);
        this.setCanceledOnTouchOutside(true);

        // These views exist only after setContentView above, so okButton stays null until onCreate
        // has run.
        titleView =  this.findViewById(R.id.tv_title);
        okButton=this.findViewById(R.id.btn_OK);
        cancelButton=this.findViewById(R.id.btn_cancel);

        titleView.setText(titleRes);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Only the cancel button is handled here. A click on OK reaches this method too but
        // matches no case, so it does nothing.
        switch (view.getId()) {
            case R.id.btn_cancel:
                 dismiss();
                 break;
        }
    }
}
