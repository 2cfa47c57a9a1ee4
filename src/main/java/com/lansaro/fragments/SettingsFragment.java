/*
 * Settings screen that ties text rows to actions: logout, rating the app, opening the terms
 * document, switching language, contacting the company and opening the profile. The saved
 * "english" preference decides both the locale code passed to LocaleUtils and whether the English
 * or Farsi layout is shown. Every view lookup runs against that chosen layout. The rating row
 * reads its store link from Parse remote config. The contact row opens a two-button dialog that
 * starts either a phone call or a mail composer. Logout and the language row both end the host
 * activity after starting the next screen.
 */
package com.lansaro.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaro.Activities.LanguageActivity;
import com.lansaro.Activities.Profile;
import com.lansaro.Activities.SplashViewPager;
import com.lansaro.R;
import com.lansaro.framework.MyApplication;
import com.lansaro.helper.LocaleUtils;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.List;

import view.UIView;

public class SettingsFragment extends Fragment {

    TextView txtLogout, txtRate, txtMyProfile, txtLanguage, txtContactUs, txtTermsCondition;
    static int index;
    View view;
    MyApplication myApplication;
    ProgressDialog pDialog;
    private UIView uiView = UIView.getInstance();
    private SharedPreferences prefs;
    /**
     * Request code used when starting LanguageActivity; the launch goes through getActivity(), so
     * any result is delivered to the host activity, not to this fragment.
     */
    public int LANGUAGE_REQUEST_CODE = 113;


    Boolean languageBoolean = true;

    public static Fragment newInstance() {
        return new SettingsFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        prefs =  PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        languageBoolean = prefs.getBoolean("english", true);
        // The English layout is always inflated first; for Farsi it is replaced below, so only the
        // second inflated view is used and returned.
        view = inflater.inflate(R.layout.settings, container, false);

        // The same preference picks the LocaleUtils code, "en" or "fa", and for Farsi also swaps
        // in the settings_farsi layout.
        if (languageBoolean)
        {
            LocaleUtils.initialize(getActivity(), "en");
            Log.e("LocaleUtils.ENGLISH", "true");
        }

        else
        {
            LocaleUtils.initialize(getActivity(), "fa");
            view = inflater.inflate(R.layout.settings_farsi, container, false);
        }
        myApplication = MyApplication.getInstance();
        txtLogout = (TextView) view.findViewById(R.id.txtLogout);
        txtRate = (TextView) view.findViewById(R.id.txtRate);
        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBox();

            }
        });
        txtTermsCondition = (TextView)view.findViewById(R.id.txtTermsCondition);
        txtTermsCondition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String url="http://terms.example/Term.pdf";

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        txtRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shown while the remote config is fetched in the background; the callback below
                // is the only place that dismisses it.
                pDialog= uiView.showProgressBar(getActivity());

                ParseConfig.getInBackground(new ConfigCallback() {
                    @Override
                    public void done(ParseConfig parseConfig, ParseException e) {

                        // Dismissed before the error check so the progress dialog closes on
                        // failure too. A failed fetch shows a connection error toast.
                        pDialog.dismiss();

                        if (e == null)
                        {

                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                // If the AndroidAppURL key is missing or no app can open the link,
                                // the exception lands in the catch, which asks to try again.
                                i.setData(Uri.parse(parseConfig.getString("AndroidAppURL")));
                                startActivity(i);
                            }catch (Exception ev)
                            {
                                Toast.makeText(getActivity(), R.string.please_try_again, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.connection_error_please_try_again, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });


        txtLanguage = (TextView) view.findViewById(R.id.txtLanguage);
        /**
         * Language click
         */
        txtLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myApplication.settingsFragment = SettingsFragment.this;
                Intent i = new Intent(getActivity(), LanguageActivity.class);
                getActivity().startActivityForResult(i, LANGUAGE_REQUEST_CODE);
                // The host activity finishes right after launching the language screen, so
                // settings is not left behind it in the back stack.
                getActivity().finish();

            }
        });

        txtContactUs = (TextView) view.findViewById(R.id.txtContactUs);
        /**
         * Contact us click
         */
        txtContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogBoxCall();

            }
        });




        txtMyProfile = (TextView) view.findViewById(R.id.txtMyProfile);
        /**
         * Profile click
         */
        txtMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity().getBaseContext(), Profile.class);
                startActivity(i);

            }
        });

        return view;
    }

    /**
     * Logout confirmation dialog
     */
    public void dialogBox() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {

                    case DialogInterface.BUTTON_POSITIVE:
                        ParseUser.getCurrentUser();
                        ParseUser.logOut();

                        // After logOut the splash pager opens and the host activity finishes, so
                        // Back cannot return to the logged-in settings screen.
                        Intent i = new Intent(getActivity().getBaseContext(), SplashViewPager.class);
                        startActivity(i);
                        getActivity().finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.do_you_want_to_logout).setTitle(R.string.log_out_)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }

    public void dialogBoxCall() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {

                    case DialogInterface.BUTTON_POSITIVE:
                        callView();

                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        email();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog has a title and two buttons but no message; the positive button places a call
        // and the negative one opens the mail composer.
        builder.setTitle(getResources().getString(R.string.contact_us))
                .setPositiveButton(R.string.call, dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.email), dialogClickListener).show();
    }
    private void callView() {
        try {
            // ACTION_CALL dials without a dialer confirmation and on Android needs the CALL_PHONE
            // permission. When the permission is missing or no handler exists, the exception lands
            // in a catch that only reads its message, so the tap shows nothing.
            Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:+15555550100"));
            startActivity(intent);
        } catch (NullPointerException ex) {
            ex.getMessage();

        } catch (Exception ex) {
            ex.getMessage();

        }
    }
    public void onCall() {
    }
    public void email() {

        Intent intent = new Intent(Intent.ACTION_SEND);

        // FLAG_ACTIVITY_NEW_TASK starts the mail app in its own task rather than on top of this
        // activity's stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, "EG App");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@company.example"});
        intent.setType("text/plain");

        // prefer a Gmail client when one is installed
        final PackageManager pm = getActivity().getPackageManager();
        // Lists every activity that accepts this plain-text send intent. The loop overwrites best
        // on each hit, so when several match, the last one in the list is used.
        final List matches = pm.queryIntentActivities(intent, 0);
        ResolveInfo best = null;
        for (final Object match : matches) {
            final ResolveInfo info = (ResolveInfo) match;
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        }
        // With no match the intent stays implicit, and startActivity lets the system pick a
        // handler or show a chooser.
        if (best != null)
            intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

        startActivity(intent);

    }


    /**
     * Finishes the host activity; getActivity() is only non-null while the fragment is attached,
     * so this must be called then.
     */
    public void callBack() {
        getActivity().finish();
    }

}
