/*
 * Runs the app's main screen: a drawer shell that swaps content fragments into the container view
 * and acts on drawer menu choices. onCreate applies the saved language choice before inflating the
 * layout, wires the toolbar toggle, fills the drawer header with the current Parse user's picture
 * and email through getImage, and shows the home fragment first. getImage also sets the pUser
 * field that the appointments branch of onNavigationItemSelected reads; onCreate calls it once and
 * the drawer calls it again on every open. Camera and gallery launches store a listener, and
 * onActivityResult routes results by request code.
 */
package com.lansaro.Activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaro.R;
import com.lansaro.fragments.EventFrament;
import com.lansaro.fragments.LibraryFrament;
import com.lansaro.fragments.MainScreenFrament;
import com.lansaro.fragments.MediaFragment;
import com.lansaro.fragments.SettingsFragment;
import com.lansaro.fragments.Testimonials;
import com.lansaro.framework.MyApplication;
import com.lansaro.helper.LocaleUtils;
import com.lansaro.helper.Utils;
import com.parse.ConfigCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import listener.PictureResultListener;

import view.UIView;

/**
 * Registers itself in onCreate as the drawer menu's listener, so every menu tap arrives in
 * onNavigationItemSelected.
 */
public class MainScreen extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Application singleton; onCreate stores this activity in it as mainScreen, and
     * onActivityResult reaches the settings fragment through it.
     */
    private MyApplication myApplication;
    /**
     * Current Parse user, reassigned on each getImage call; the appointments branch reads its
     * profileCompleted and appointmentPolicyAccepted flags.
     */
    ParseUser pUser;
    NavigationView navigationView;
    /**
     * Holds the URL of the user's image file once getImage finds one; otherwise it stays empty.
     */
    String imageUrl = "";
    byte[] byteImage = null;
    ImageView imgIcon;
    TextView txtEmail;
    private SharedPreferences prefs;
    DrawerLayout drawer;

    /**
     * Shared UI helper, used here to hide the keyboard and to create the appointments progress
     * dialog.
     */
    private UIView uiView = UIView.getInstance();
    /**
     * Shown when Appointments is tapped, and dismissed by the profile prompt's buttons, by the
     * policy redirect or by the config callback, depending on which branch runs.
     */
    ProgressDialog pDialog;

    /**
     * Request codes that onActivityResult matches against; they must differ from each other and
     * from 113, which is routed to the settings fragment.
     */
    public int CAMERA_REQUEST_CODE = 111;
    public int GALLERY_REQUEST_CODE = 112;
    /**
     * MediaStore row created just before the camera starts; onActivityResult queries it to find
     * the saved file's path.
     */
    private Uri mCapturedImageURI;
    /**
     * Overwritten by each takePictureFromCamera or takePictureFromGallery call, so only the latest
     * caller's listener is kept.
     */
    private PictureResultListener picktureResultListener;
 /**
  * Read from the "english" preference; true or a missing key selects English.
  */
 Boolean languageBoolean=true;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        myApplication = MyApplication.getInstance();
        myApplication.mainScreen = this;
        prefs                   = PreferenceManager.getDefaultSharedPreferences(this);
        languageBoolean    =   prefs.getBoolean("english",true);
        // Picks the locale code before setContentView inflates the layout: "en" when the
        // preference is true or absent, "fa" when it is false.
        if (languageBoolean) {
            LocaleUtils.initialize(this,"en");
            Log.e("LocaleUtils.ENGLISH", "true");
        }else{
            LocaleUtils.initialize(this,"fa");
            Log.e("LocaleUtils.FARSI", "true");
        }

        setContentView(R.layout.main_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Refreshes the cached user from the server in the background; the result is ignored, and
        // this screen goes on with the cached copy.
        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {

            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);


        // Ties the toolbar's drawer icon to the drawer; syncState makes the icon match whether the
        // drawer is open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        uiView.hideKeyboard(this);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list keeps each menu icon's own colors instead of tinting them.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        // The avatar and email views live in header 0, and they must be looked up before getImage
        // writes to them.
        View header = navigationView.getHeaderView(0);
        imgIcon = (ImageView) header.findViewById(R.id.imgIcon);
        txtEmail = (TextView) header.findViewById(R.id.txtEmail);

          // Any failure while storing the device token is swallowed, so startup goes on without
          // it.
          try{
            Utils.storeDeviceToken();
        }catch (Exception e){
            e.getMessage();
        }
        getImage();

        // The home fragment fills the container first, with an empty toolbar title.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, MainScreenFrament.newInstance(), null).commit();
        getSupportActionBar().setTitle("");

        // A second listener on the same drawer; opening the drawer re-runs getImage, so the header
        // and pUser follow the current user.
        ActionBarDrawerToggle toggle1 = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getImage();

            }
        };
        drawer.addDrawerListener(toggle1);

    }


    /**
     * Inserts a MediaStore row titled temp.jpg and passes its URI as EXTRA_OUTPUT, so the camera
     * writes the full image there; the URI is kept for onActivityResult.
     */
    public void takePictureFromCamera(Intent takePictureIntent, PictureResultListener PicResultListener) {

        this.picktureResultListener = PicResultListener;

        String fileName = "temp.jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);


    }

    /**
     * Starts whatever gallery intent the caller built, under GALLERY_REQUEST_CODE, after storing
     * the listener.
     */
    public void takePictureFromGallery(Intent galleryIntent, PictureResultListener PicResultListener) {

        this.picktureResultListener = PicResultListener;

        startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE);
    }


    /**
     * Public entry point for other screens to swap the content fragment; replace removes whatever
     * fragment the container held.
     */
    public void beginTransection(Fragment fragment, String title) {
        getSupportActionBar().setTitle(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, null).commit();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_event) {
            getSupportActionBar().setTitle(R.string.events);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, EventFrament.newInstance(), null).commit();
        } else if (id == R.id.nav_appointments) {

            // Example: profileCompleted true and appointmentPolicyAccepted false skips the first
            // block, dismisses the dialog in the second and opens the policy screen, and the third
            // block's inner check fails.
            pDialog = uiView.showProgressBar(this);
            // getBoolean() is false for a missing field too, so the prompt appears whenever the
            // profile is not marked completed.
            if (!pUser.getBoolean("profileCompleted")){
                DialogInterface.OnClickListener dialogClickListener = (new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int choice) {
                        pDialog.dismiss();
                        switch (choice) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(getApplicationContext(),
                                        EditProfile.class);
                                startActivity(intent);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }

                });
                new AlertDialog.Builder(this).setMessage(R.string.please_complete_your_profile_before_getting_appointment).setTitle(R.string.dear_user)
                        .setPositiveButton(R.string.open_my_profile, dialogClickListener)
                        .setNegativeButton(R.string.no, dialogClickListener).show();



            }
            // The policy screen opens when the profile is completed but appointmentPolicyAccepted
            // is missing or false.
            if (pUser.getBoolean("profileCompleted")){
                if (pUser.getBoolean("appointmentPolicyAccepted") == false) {
                    pDialog.dismiss();
                    Intent intent = new Intent(getApplicationContext(), TermConditionAppointment.class);
                    startActivity(intent);
                }
            }
            // Runs only when both flags are true. It reads the appointment link from the remote
            // Parse config key "AppointmentURL" and opens it with ACTION_VIEW.
            if (pUser.has("profileCompleted") && pUser.getBoolean("profileCompleted")) {

                if (pUser.has("appointmentPolicyAccepted") && pUser.getBoolean("appointmentPolicyAccepted") == true)  {
                    ParseConfig.getInBackground(new ConfigCallback() {
                        @Override
                        public void done(ParseConfig config, ParseException e) {
                            pDialog.dismiss();
                            if (e == null) {
                                try {
                                    // A missing key gives a null url, which makes Uri.parse throw
                                    // NullPointerException; a link that no app can open throws
                                    // from startActivity. Both cases show the retry toast.
                                    String url = config.getString("AppointmentURL");
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                } catch (NullPointerException e1) {
                                    Toast.makeText(MainScreen.this, R.string.please_try_again, Toast.LENGTH_LONG).show();
                                } catch (Exception e1) {
                                    Toast.makeText(MainScreen.this, R.string.please_try_again, Toast.LENGTH_LONG).show();
                                }


                            } else {
                                // A non-null exception means the config fetch failed, so the
                                // connection error toast is shown instead.
                                Toast.makeText(MainScreen.this, R.string.connection_error_please_try_again, Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }
            }
        } else if (id == R.id.nav_media) {
            getSupportActionBar().setTitle(R.string.media);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, MediaFragment.newInstance(), null).commit();
        } else if (id == R.id.nav_library) {
            try {
                getSupportActionBar().setTitle(R.string.saved_items);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, LibraryFrament.newInstance(), null).commit();
            } catch (Exception e1) {

            }

        } else if (id == R.id.nav_testimonials) {
            getSupportActionBar().setTitle(R.string.testimonials);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, Testimonials.newInstance(), null).commit();
        } else if (id == R.id.nav_settings) {
            getSupportActionBar().setTitle(R.string.settings);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, SettingsFragment.newInstance(), null).commit();

        } else if (id == R.id.nav_terms_conditions) {
            getSupportActionBar().setTitle(R.string.terms_and_conditions);

            // The terms document opens in an external viewer; the container keeps its current
            // fragment while the title changes.
            String url = "http://terms.example/Term.pdf";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else if (id == R.id.nav_logout) {
            // Nothing changes until the user confirms in dialogBox.
            getSupportActionBar().setTitle(R.string.log_out);
            dialogBox();
        }

        // Every branch ends here with the drawer closed; returning false means the tapped item is
        // not shown as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * Asks for logout confirmation. Yes logs out, opens SplashViewPager and finishes this
     * activity, so Back does not return to it; No only closes the dialog.
     */
    public void dialogBox() {
        DialogInterface.OnClickListener dialogClickListener = (new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ParseUser.getCurrentUser();
                        ParseUser.logOut();
                        Intent i = new Intent(MainScreen.this, SplashViewPager.class);
                        startActivity(i);
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        });
        new AlertDialog.Builder(this).setMessage(R.string.do_you_want_to_logout).setTitle(R.string.log_out_)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String s = "Profile" + ParseUser.getCurrentUser().getUsername();

        // Looks up the DATA column of the stored MediaStore URI to get the file path of the
        // captured photo, then decodes that file into a bitmap.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {

            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(mCapturedImageURI, projection, null, null, null);
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            String picturePath = cursor.getString(column_index_data);
            // convert file path to bitmap
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);


        } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == RESULT_OK) {


        } else if (requestCode == 113) {
            // Code 113 is handled without checking resultCode, so the settings callback runs even
            // when the launched screen was cancelled.
            myApplication.settingsFragment.callBack();


        }

    }

    /**
     * Reads the current user again; with no user, nothing in the header changes. The picture
     * downloads in the background, while the email is set at once.
     */
    public void getImage() {
        pUser = ParseUser.getCurrentUser();
        if (pUser != null) {
            if (pUser.has("image")) {
                // getUrl is read without a download; only getDataInBackground fetches the bytes.
                imageUrl = pUser.getParseFile("image").getUrl();
                try {
                    pUser.getParseFile("image").getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] data, ParseException e) {
                            if (e == null) {
                                try {
                                    // decodeByteArray returns null for bytes it cannot decode,
                                    // which leaves the icon empty instead of throwing.
                                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    imgIcon.setImageBitmap(bmp);
                                } catch (OutOfMemoryError e1) {
                                    // When the decoded image does not fit in memory, the icon is
                                    // hidden so the header still shows the email.
                                    imgIcon.setVisibility(View.GONE);
                                } catch (Exception e1) {
                                }
                            }
                        }
                    });
                } catch (Exception e1) {
                }
            }
            // Checks the "email" field before reading it, so the header text is left as it was for
            // users without one.
            if (pUser.has("email")) {
                txtEmail.setText(pUser.getEmail());
            }
        }
    }

}
