/*
 * Dialog for choosing the screen background, with three outcomes. Browse opens a system picker for
 * any image type, with request code 1 on the host activity. Default stores the text "null" under
 * the "bg" meta key and resets the visible background at once. Cancel just closes. Each button
 * dismisses the dialog after acting.
 */
package com.jalroza.trueiptv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ChangeBackgroundDialog extends DialogFragment {
    private Button btn_browse;
    private Button btn_default;
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View dialog_view = inflater.inflate(R.layout.dialog_choose_background, null);
        View title_view = inflater.inflate(R.layout.alert_title, null);
        TextView txtTitle = title_view.findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.txt_background);
        btn_browse = dialog_view.findViewById(R.id.btn_browse);
        btn_browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                // The picker result goes to the host activity's onActivityResult, not to this
                // fragment, because the activity starts it.
                getActivity().startActivityForResult(photoPickerIntent, 1);
                dismiss();
            }
        });
        btn_default = dialog_view.findViewById(R.id.btn_default);
        btn_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ChannelsActivity.onResume treats a stored value whose trimmed length is 4, such
                // as "null", as the default background.
                MyApplication.sysDB.updateMeta("bg", "null");
                // The host activity may have no view with this ID, so the reset is skipped when
                // the lookup returns null; the stored value still takes effect on the next resume.
                ImageView bg = getActivity().findViewById(R.id.activityBG);
                if(bg != null){
                    bg.setImageResource(R.drawable.bg);
                }
                dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(title_view);
        builder.setView(dialog_view)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ChangeBackgroundDialog.this.dismiss();
                    }
                });
        return builder.create();
    }
}
