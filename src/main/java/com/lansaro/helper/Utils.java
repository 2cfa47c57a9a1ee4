package com.lansaro.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.lansaro.fragments.AppConfig;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Device registration and file helpers.
 */
public class Utils {

    // While false, the purchase and registration screens ask for the password first.
    public static boolean passwordVarified;

    /**
     * Saves this device's installation for the signed-in user on the app's push channel.
     */
    public static void storeDeviceToken() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("user", ParseUser.getCurrentUser());
        installation.addUnique("channels", AppConfig.PARSE_CHANNEL);
        installation.saveInBackground();
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * The bytes behind uri, or null when it can't be read.
     */
    public static byte[] getByteArrayFromUri(Context context, Uri uri) {
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            copyStream(input, output);
            return output.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A new .jpg file on external storage for the picture of the request with this code.
     */
    public static File getOutputMediaFile(int requestCode) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Lansaro");
        dir.mkdirs();
        return new File(dir, "IMG_" + requestCode + "_" + System.currentTimeMillis() + ".jpg");
    }
}
