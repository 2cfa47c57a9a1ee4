/*
 * Displays bank details read from the remote Parse configuration on a full-screen page with a back
 * button. onCreate has to call init before getInfo, because the asynchronous callback writes into
 * the views that init binds. getInfo fetches ParseConfig in the background. On success it caches
 * each of six values in a String field and puts it into its matching TextView. If the fetch itself
 * fails, nothing is touched and the layout's initial text stays.
 */
package com.lansaro.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaro.R;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;

public class BankInfo extends Activity {

    public static ParseObject pObject;

    ImageView imgBackBtn;
    TextView txtBankName,txtAccountNumber,txtRoutingNumber,txtIBAN,txtSwiftCode,txtOtherDescription;

    /**
     * Hold the last values read from the config; each stays empty until getInfo's callback reaches
     * its line.
     */
    String BankName = "";
    String BankAccountNumber = "";
    String BankRountingCode = "";
    String BankIBAN = "";
    String BankSwift = "";
    String BankOtherDescription = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this order is fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bank_info);

        // Views must be bound first; getInfo's callback dereferences them, and a null view there
        // would throw inside the try and fall into the placeholder branch.
        init();
        getInfo();

        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    /**
     * Binds every view used by this activity; all later code assumes these lookups found their ids
     * in bank_info.
     */
    public void init(){
        txtBankName = (TextView)findViewById(R.id.txtBankName);
        txtAccountNumber = (TextView)findViewById(R.id.txtAccountNumber);
        txtRoutingNumber = (TextView)findViewById(R.id.txtRoutingNumber);
        txtIBAN = (TextView)findViewById(R.id.txtIBAN);
        txtSwiftCode = (TextView)findViewById(R.id.txtSwiftCode);
        txtOtherDescription = (TextView)findViewById(R.id.txtOtherDescription);
        imgBackBtn = (ImageView)findViewById(R.id.imgBackBtn);
    }

    public void getInfo(){

        // The callback runs after the network fetch, so the screen first shows whatever the layout
        // holds and is filled in later.
        ParseConfig.getInBackground(new ConfigCallback() {
            public void done(ParseConfig config, ParseException e) {
                // A non-null exception means the fetch failed; the whole block is skipped, so no
                // placeholders are shown in that case.
                if (e == null) {

                    // Logs the full config at error level for inspection, not because anything
                    // failed.
                    Log.e("ParseConfig", "" + config);

                    try {

                        BankName = config.getString("BankName");
                        txtBankName.setText(BankName);
                        BankAccountNumber = config.getString("BankAccountNumber");
                        txtAccountNumber.setText(BankAccountNumber);
                        BankRountingCode = config.getString("BankRountingCode");
                        txtRoutingNumber.setText(BankRountingCode);
                        BankIBAN = config.getString("BankIBAN");
                        txtIBAN.setText(BankIBAN);
                        BankSwift = config.getString("BankSwift");
                        txtSwiftCode.setText(BankSwift);
                        BankOtherDescription = config.getString("BankOtherDescription");
                        txtOtherDescription.setText(BankOtherDescription);

                    } catch (Exception e1){
                        // If any read or setText throws, all six views are overwritten with "...",
                        // including ones already filled, so the screen never mixes real values
                        // with placeholders.
                        txtBankName.setText("...");
                        txtAccountNumber.setText("...");
                        txtRoutingNumber.setText("...");
                        txtIBAN.setText("...");
                        txtSwiftCode.setText("...");
                        txtOtherDescription.setText("...");
                    }

                }
            }
        });
    }







}
