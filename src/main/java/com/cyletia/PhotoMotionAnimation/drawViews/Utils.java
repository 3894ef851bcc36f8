/*
 * Static helpers for compositing bitmaps with masks, decoding and encoding PNGs, requesting
 * permissions, creating storage folders, picking a decode sample size and reading image
 * orientation. getMaskedPart and getUnmaskedPart are complements of each other: one keeps the
 * pixels under the mask's opaque area and the other erases them. SavingMotion uses both to split a
 * background into a part that moves and a part that stays still. Both rely on two static Paints
 * whose transfer modes are set once in the static block.
 */
package com.cyletia.PhotoMotionAnimation.drawViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyletia.PhotoMotionAnimation.MotionActivity;
import com.cyletia.PhotoMotionAnimation.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
    /**
     * These two paints are shared by every call.
     */
    private static final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * DST_IN keeps the destination only where the mask is drawn, scaled by the mask's alpha.
     */
    private static final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // DST_OUT erases the destination in proportion to the source's alpha, so half-transparent
        // mask pixels only partly erase.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setFilterBitmap(true);
    }

    /**
     * Returns the bitmap's pixels under the mask's opaque area, with both drawn at the origin. With
     * no mask it returns a fully transparent bitmap of the bitmap's size.
     */
    public static Bitmap getMaskedPart(Bitmap bitmap, Bitmap mask,Bitmap.Config config) {
        // The output takes the bitmap's size; a mask of a different size affects only the region
        // where the two overlap.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),config);
        Canvas canvas = new Canvas(output);

        if(mask != null){
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            canvas.drawBitmap(mask, 0.0f, 0.0f, maskPaint);
        }
        return output;
    }

    public static Bitmap decodeBitmap(byte[] bytes) {
        // The whole byte array is decoded.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    public static Bitmap getUnmaskedPart(Bitmap backgroundbitmap, Bitmap foregroundbitmap, Bitmap.Config config) {
        // A mutable copy in the requested config; without a mask it is returned unchanged.
        Bitmap bitmap = backgroundbitmap.copy(config,true);
        if(foregroundbitmap != null){

            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(backgroundbitmap, 0.0f, 0.0f, null);
            canvas.drawBitmap(foregroundbitmap, 0.0f, 0.0f, clearPaint);
        }
        return bitmap;
    }


    /**
     * openGallery runs only when every permission is already granted, and an empty array counts as
     * granted. If any permission wants a rationale, the request waits for the dialog's ok button.
     * Returning false means a request is pending, not that access was denied.
     */
    public static boolean checkPermissions(Activity activity, String[] permissions, String title, String message, int requestCode, MotionActivity.GalleryListener customInterface) {
        boolean permissionAccepted = true;
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionAccepted = false;
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                showRationale = true;
            }
        }
        if (permissionAccepted) {
            customInterface.openGallery();
        } else if (showRationale) {
            new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
            }).create().show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return permissionAccepted;
    }


    public static byte[] toPng(Bitmap bitmap, int compress) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the compress quality value.
        bitmap.compress(Bitmap.CompressFormat.PNG, compress, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static Drawable getDrawable(Context context, int resourceId, int tintColor) {
        Drawable drawable = context.getDrawable(resourceId);
        // The tint is applied only when the resource resolves to a drawable; otherwise null is
        // returned.
        if (drawable != null) {
            drawable.setTint(tintColor);
        }
        return drawable;
    }


    public static File getPicturesFolder(Context context, String folder) {
        // The folder lives in the app's own external pictures directory. mkdirs returns false when
        // the folder already exists, and the File is returned either way.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folder);
        System.out.println(file.mkdirs());
        return file;
    }

    public static File getStorageFolder(String folder) {
        File file = new File(Environment.getExternalStorageDirectory(), folder);
        // A failed mkdirs is only logged, and the File is still returned.
        if (!file.exists() && !file.mkdirs()) {
            Log.i("INFO", "Directory not created");
        }
        return file;
    }

    /**
     * outWidth and outHeight must already be filled in. Example: 4000x3000 with a 1000x1000
     * request gives halves of 2000x1500. The loop raises the sample size to 2, then stops because
     * 1500 / 2 = 750 is under 1000. The result is always a power of two that keeps both decoded
     * sides at or above the request.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static int getOrientation(Uri imageUri, Context context) {
        String[] projection = new String[]{"orientation"};
        Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
        // -1 is returned both when the query yields no cursor and when the cursor has no rows.
        if (cursor == null) {
            return -1;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }
        int orientation = cursor.getInt(cursor.getColumnIndex(projection[0]));
        cursor.close();
        return orientation;
    }



    /**
     * name is used as the file's base name inside the images folder. A path Uri is returned even
     * when writing failed.
     */
    public static Uri savePng(Context context, Bitmap bmp, String name) {
        // The folder name comes from a string resource. The Uri is parsed from the plain path, so
        // it carries no file scheme.
        File directory = getPicturesFolder(context, context.getResources().getString(R.string.images_folder));
        File fileOut = new File(directory, name + ".png");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(fileOut);
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                // The stream is closed only on the success path.
                fileOutputStream.close();
                return Uri.parse(fileOut.getPath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return Uri.parse(fileOut.getPath());
            } catch (IOException e3) {
                e3.printStackTrace();
                return Uri.parse(fileOut.getPath());
            }
        } catch (FileNotFoundException e4) {
            e4.printStackTrace();
            return Uri.parse(fileOut.getPath());
        }
    }
}
