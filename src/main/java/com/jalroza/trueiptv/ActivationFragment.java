/*
 * Takes an activation code, sends it to a server with the device's identifiers through Volley, and
 * acts on the JSON reply. onCreateView reads the "remember_me" and "activation_code" metadata,
 * onActivityCreated wires up the button, and onStart fills in the field and, when remember is on,
 * starts verification without user input while the form stays hidden. verifyUser saves the
 * returned account details in ActivationInfo and then, depending on the status, opens
 * MainActivity, shows a message, or offers an update first. move also runs a one-time database
 * update through Updater on first launch, and the shared dialog and verifyingResult fields decide
 * whether closing a dialog continues into the app.
 */
package com.jalroza.trueiptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationFragment extends Fragment implements View.OnClickListener {
    private Button btn_activate;
    private EditText txtActivation;
    private View view;
    private ProgressBar progressBar;
    private LinearLayout contact_us;
    private AlertDialog dialog;
    /**
     * Set to true only by statuses 0 and 1; the dialog buttons read it to decide whether to
     * continue into the app.
     */
    private Boolean verifyingResult = false;
    private SysDB db;
    private String key;
    private Boolean remember = false;
    /**
     * Set once a reply carries force_update "true" or "yes", and no code in this class clears it
     * again.
     */
    private boolean updateAvaliable = false;
    private CheckBox cbxRemember;
    private Handler handler;
    /**
     * Created in onStart and shown by move, then dismissed in showUpdateStatus, so both of those
     * depend on onStart having run first.
     */
    ProgressDialog progressDialog;
    Zoom localZm = new Zoom();
    @Override
    public void onStart() {
        super.onStart();
        // A stored literal "null" is shown as an empty field.
        String dbCode = db.getMeta("activation_code");
        if (dbCode.equals("null"))
            dbCode = "";
        txtActivation.setText(dbCode);
        // With remember on, the request goes out as soon as the fragment starts, using the key
        // read in onCreateView rather than whatever the text field holds.
        if (remember) {
            getResult();
        }
        // The progress dialog and handler are created after getResult queues its request; Volley
        // delivers its reply later on the main thread, so both exist by the time verifyUser or the
        // Updater callbacks use them.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(MyApplication.getAppContext().getString(R.string.txt_updating_system_database));
        View title = View.inflate(getActivity(), R.layout.alert_title, null);
        TextView txt_title = (TextView) title.findViewById(R.id.txtTitle);
        txt_title.setText("Progress");
        progressDialog.setCustomTitle(title);
        // A Handler created here is bound to the main looper, so posting Updater results through
        // it runs showUpdateStatus on the UI thread, whatever thread Updater calls back on.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation, container, false);
        this.view = view;

        db = new SysDB(getActivity());
        // The checkbox below writes "yes" or "no", so a trimmed length of 3 reads as "yes"; any
        // other stored value turns remember off.
        if (db.getMeta("remember_me").trim().length() == 3) {
            remember = true;
        } else {
            remember = false;
        }
        key = db.getMeta("activation_code");

        cbxRemember = (CheckBox) view.findViewById(R.id.remember);
        cbxRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    db.updateMeta("remember_me", "yes");
                } else {
                    db.updateMeta("remember_me", "no");
                }
            }
        });
        // The whole form stays hidden while a remembered code is verified; statuses 2 to 4 and the
        // default branch make it visible again.
        if (remember) {
            view.setVisibility(View.GONE);
        }
        progressBar = (ProgressBar) view.findViewById(R.id.pbar);

        contact_us = (LinearLayout) view.findViewById(R.id.contact_us);
        contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string returned by localZm.Cn() is parsed and opened with an ACTION_VIEW
                // intent.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(localZm.Cn()));
                startActivity(browserIntent);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs before onStart, so txtActivation is already assigned when onStart
        // writes the stored code into it.
        btn_activate = (Button) getView().findViewById(R.id.btn_activate);
        txtActivation = (EditText) getView().findViewById(R.id.txt_activation_code);

        btn_activate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btn_activate.getId()) {
            // A blank code does nothing and leaves the button visible.
            if (txtActivation.getText().toString().trim().length() == 0) {
            } else {
                btn_activate.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // key takes the text untrimmed; the trim applies only to the blank check above.
                key = txtActivation.getText().toString();
                getResult();
            }
        }
    }

    /**
     * Builds the dialog and stores it in the dialog field, replacing the previous one, but does
     * not show it; each caller calls dialog.show() itself.
     */
    private void SetErrorDialog(String title, String msg) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // Set Dialog Title and Message
        dialogBuilder.setTitle(title)
                .setMessage(msg)
                .setCancelable(true);
        //Set Positive Button if needed
        dialogBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (verifyingResult)
                    move();
            }
        });
        View view = View.inflate(getActivity(), R.layout.alert_title, null);
        TextView txt_title = (TextView) view.findViewById(R.id.txtTitle);
        txt_title.setText(title);
        dialogBuilder.setCustomTitle(view);
        dialog = dialogBuilder.create();
    }

    private void checkConnection() {
        // Runs for any Volley error on the activation request, then brings the button back so the
        // user can try again.
        SetErrorDialog(MyApplication.getAppContext().getString(R.string.txt_connection_error),
                MyApplication.getAppContext().getString(R.string.txt_check_network_connection));
        dialog.show();
        progressBar.setVisibility(View.GONE);
        btn_activate.setVisibility(View.VISIBLE);
    }

    private void getResult() {
        // If the default lookup returns null it tries the wlan0 interface, and it then checks
        // against an empty string before trying eth0.
        String mac = MyApplication.getMacAddress();
        if (mac == null)
            mac = MyApplication.getMacAddress("wlan0");
        if (mac == "")
            mac = MyApplication.getMacAddress("eth0");
        String sn = MyApplication.getDeviceSN();
        String ip = MyApplication.getIpAddress();

        Log.i("MAC :", mac);
        Log.i("SN :", sn);

        VolleySingleton volleySingleton = VolleySingleton.getInstance();
        RequestQueue requestQueue = volleySingleton.getRequestQueue();

        // A successful reply goes to verifyUser, and any Volley error, such as a timeout or a
        // non-2xx status, goes to checkConnection instead.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, localZm.Hst() + "?mode=active&code=" + key + "&sn=" + sn + "&mac=" + mac + "&ip=" + ip, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                verifyUser(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkConnection();
            }
        });
        requestQueue.add(stringRequest);
    }

    private void verifyUser(String json) {
        try {
            // If the reply lacks status, message, username, password or expire, a JSONException is
            // thrown; it is caught at the end, so none of the status branches run.
            if (json != "") {
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("status");
                String txtExpire = "";
                String msg = jsonObject.getString("message");

                // force_update is optional, so a missing key throws inside this inner try and is
                // ignored.
                try {
                    if (jsonObject.getString("force_update").equals("true") || jsonObject.getString("force_update").equals("yes"))
                        updateAvaliable = true;
                } catch (Exception e) {
                }

                // The account details are saved before the status is checked, so they are stored
                // even for the error statuses.
                ActivationInfo.getInstance().username = jsonObject.getString("username");
                ActivationInfo.getInstance().password = jsonObject.getString("password");
                ActivationInfo.getInstance().expire = jsonObject.getString("expire");
                ActivationInfo.getInstance().storeActivationInfo();

                switch (status) {
                    // Status 0 saves the code and shows the message with the expiry date; the
                    // dialog's OK then calls move because verifyingResult is true. If an update is
                    // flagged, the update dialog appears instead, and its cancel button moves on.
                    case 0:
                        progressBar.setVisibility(View.GONE);
                        btn_activate.setVisibility(View.VISIBLE);
                        db.updateMeta("activation_code", key);
                        ActivationInfo.getInstance().key = key;
                        verifyingResult = true;
                        txtExpire = MyApplication.getAppContext().getString(R.string.txt_your_account_expires);
                        SetErrorDialog(MyApplication.getAppContext().getString(R.string.txt_congratulations), msg + ".\n" + txtExpire + ActivationInfo.getInstance().expire);
                        if (updateAvaliable) {
                            showUpdateDialog();
                        } else {
                            dialog.show();
                        }
                        break;
                    // Status 1 saves the code the same way but skips the message and continues
                    // straight away, unless an update is flagged.
                    case 1:
                        progressBar.setVisibility(View.GONE);
                        btn_activate.setVisibility(View.VISIBLE);
                        db.updateMeta("activation_code", key);
                        ActivationInfo.getInstance().key = key;
                        verifyingResult = true;
                        if (updateAvaliable) {
                            showUpdateDialog();
                        } else {
                            move();
                        }
                        break;
                    // Statuses 2, 3 and 4 show the server's message and bring the form back; the
                    // default branch shows the fixed can't-connect text instead.
                    case 2:
                        progressBar.setVisibility(View.GONE);
                        btn_activate.setVisibility(View.VISIBLE);
                        view.setVisibility(View.VISIBLE);
                        verifyingResult = false;
                        SetErrorDialog(MyApplication.getAppContext().getString(R.string.txt_error), msg);
                        dialog.show();
                        break;
                    case 3:
                        progressBar.setVisibility(View.GONE);
                        btn_activate.setVisibility(View.VISIBLE);
                        view.setVisibility(View.VISIBLE);
                        verifyingResult = false;
                        SetErrorDialog(MyApplication.getAppContext().getString(R.string.txt_error), msg);
                        dialog.show();
                        break;
                    case 4:
                        progressBar.setVisibility(View.GONE);
                        btn_activate.setVisibility(View.VISIBLE);
                        view.setVisibility(View.VISIBLE);
                        verifyingResult = false;
                        SetErrorDialog(MyApplication.getAppContext().getString(R.string.txt_error), msg);
                        dialog.show();
                        break;
                    default:
                        progressBar.setVisibility(View.GONE);
                        btn_activate.setVisibility(View.VISIBLE);
                        view.setVisibility(View.VISIBLE);
                        verifyingResult = false;
                        SetErrorDialog(MyApplication.getAppContext().getString(R.string.txt_error),
                                MyApplication.getAppContext().getString(R.string.txt_cant_connect_server));
                        dialog.show();
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void addPreference(String name, Boolean value) {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("ms_pref", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    private void move() {
        String meta = MyApplication.sysDB.getMeta("first_time");
        // Only a four-character stored value starts the update, and "1" is written straight after,
        // so later calls skip this branch. The result dialog's OK calls move again, and that call
        // opens MainActivity.
        if (meta.length() == 4) {
            progressDialog.show();
            MyApplication.sysDB.updateMeta("first_time", "1");
            updateDatabase();
        } else {
            if (remember) {
                // With remember on, the start is delayed by one second and made from the
                // application context with NEW_TASK, and it is skipped if the fragment has been
                // detached by then.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.getApplication().startActivity(intent);
                        }
                    }
                }, 1000);
            } else {
                // Nothing here finishes the current activity, so it stays on the back stack
                // beneath MainActivity.
                getActivity().startActivity(new Intent(getActivity().getApplicationContext(), MainActivity.class));
            }
        }
    }

    private void updateDatabase() {
        Updater updater = new Updater(new Updater.IUpdateListener() {
            @Override
            public void onSuccess() {
                // The result is posted to the handler created in onStart so the dialogs are
                // touched on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateStatus(true);
                    }
                });
            }

            @Override
            public void onFail() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateStatus(false);
                    }
                });
            }
        });
        updater.update();
    }

    private void showUpdateStatus(Boolean success) {
        // The progress dialog shown in move is closed first, then the result dialog takes its
        // place.
        progressDialog.dismiss();
        if (success)
            SetErrorDialog(MyApplication.getAppContext().getString(R.string.txt_database_update),
                    MyApplication.getAppContext().getString(R.string.txt_database_updated_successfully));
        else
            SetErrorDialog(MyApplication.getAppContext().getString(R.string.txt_database_update),
                    MyApplication.getAppContext().getString(R.string.txt_database_update_error));
        dialog.show();
    }

    private void showUpdateDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // Set Dialog Title and Message
        dialogBuilder.setTitle(MyApplication.getAppContext().getString(R.string.txt_update))
                .setMessage(R.string.txt_new_update_avaliable)
                .setCancelable(true);
        //Set Positive Button if needed
        dialogBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opens the string from localZm.Gply() and does not call move, so the user stays
                // on this screen.
                Intent i2 = new Intent(Intent.ACTION_VIEW);
                i2.setData(Uri.parse(localZm.Gply()));
                startActivity(i2);
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel continues into the app only after status 0 or 1.
                if (verifyingResult)
                    move();
            }
        });
        View view = View.inflate(getActivity(), R.layout.alert_title, null);
        TextView txt_title = (TextView) view.findViewById(R.id.txtTitle);
        txt_title.setText(R.string.txt_update);
        dialogBuilder.setCustomTitle(view);
        AlertDialog d = dialogBuilder.create();
        d.show();
    }
}
