package com.android.antiaddiction.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.antiaddiction.system.R;

public class ToastUtils {
    /**
     * Shows the text in the anti-addiction toast layout. Call it on the UI thread.
     */
    public static void showToast(Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.antiaddiction_system_toast, null);
        ((TextView) view.findViewById(R.id.galrovel_toast_tipsView)).setText(text);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }
}
