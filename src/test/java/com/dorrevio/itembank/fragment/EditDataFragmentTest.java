/*
 * Robolectric tests for the profile-editing screen reached from the Me tab. They cover editing the
 * nickname, gender and birthday and committing them, replacing the avatar by picking a gallery
 * image and then cropping it, and starting the camera for a new photo. editData logs in and opens
 * the screen, and each test then works it through clicks, dialogs and results fed back through
 * Robolectric's shadows. Assertions check both the views and the UserInfo that stored() reads back
 * from preferences under "userinfos". pickAndCrop replays the two activity results the avatar flow
 * expects, the pick first and the crop second.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.model.UserInfo;
import com.dorrevio.itembank.util.PreferenceHelper;
import com.dorrevio.itembank.widget.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EditDataFragmentTest extends AccountTestBase {

    /**
     * Logs in, opens the main activity on tab index 3 and taps its login header, then returns the
     * activity that tap started.
     */
    private Activity editData() throws Exception {
        login(USER, PASSWORD);
        startMain(3);
        click(main, R.id.loginContainer);
        return next(main);
    }

    /**
     * Reads the profile as it was persisted, so assertions see what the commit saved rather than
     * what the views show.
     */
    private UserInfo stored() {
        return (UserInfo) PreferenceHelper.getInstance().readObject(ItemBank.getContext(), "userinfos");
    }

    @Test
    public void profileIsSavedAndTheMeTabShowsTheNewNickname() throws Exception {
        Activity edit = editData();
        click(edit, R.id.tv_nickname);
        type(edit, R.id.nickname, "小张");

        click(edit, R.id.modify_gender);
        AlertDialog genderDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        WheelView wheel = (WheelView) genderDialog.findViewById(R.id.wheel_view_wv);
        // Scrolls the wheel down by one row's height, which moves the selection from the first
        // entry to the second; the assertion below expects that entry to be "女".
        wheel.scrollTo(0, ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
        genderDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work so the dialog's result reaches the gender view before
        // it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("女", text(edit, R.id.gender));

        click(edit, R.id.modify_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A date in the future is refused with a toast, so the test has to reopen the dialog to
        // make a valid pick.
        picker.updateDate(2100, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        expectToast("请选择今天以前的日期");
        click(edit, R.id.modify_birthday);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 2 appears as 03 in the expected
        // 1990-03-05.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1990-03-05", text(edit, R.id.birthday));

        click(edit, R.id.edit_data_commit);
        expectToast("资料修改成功");
        // The nickname is read from the main activity's view, showing that the commit reaches the
        // Me tab as well as storage.
        assertEquals("小张", text(main, R.id.login));
        assertEquals("女", stored().getSex());
        assertEquals("1990-03-05", stored().getBday());
    }

    @Test
    public void aPickedAndCroppedPictureIsUploadedAsTheAvatar() throws Exception {
        // Storage permission is granted before the screen opens, so the avatar flow does not stop
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity edit = editData();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 bitmap compressed to PNG gives real image bytes for the crop step to hand back.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        pickAndCrop(edit, png.toByteArray());

        expectToast("头像上传成功");
        // The uploaded file is fetched from the stub server at "tk/" plus the stored icon name,
        // and it must match the cropped bytes exactly.
        assertArrayEquals(png.toByteArray(), read(new URL(server.url() + "tk/" + stored().getIcon())));
        // The Me tab shows the picture Glide fetched from the stub server (the placeholder is no GlideBitmapDrawable).
        ImageView avatar = main.findViewById(R.id.avatar);
        waitFor(() -> avatar.getDrawable().getCurrent() instanceof GlideBitmapDrawable);

        // A crop that leaves no picture uploads nothing (the decoder reads it as a device does).
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Remembers the icon name before the empty crop; the assertion below expects it unchanged.
        String icon = stored().getIcon();
        pickAndCrop(edit, new byte[0]);
        // Flushes the main looper so any upload the empty crop might start has run before the
        // check.
        shadowOf(getMainLooper()).idle();
        assertEquals(icon, stored().getIcon());
    }

    /** Picks a gallery picture for the avatar; the crop app writes the bytes to the file it was given. */
    private void pickAndCrop(Activity edit, byte[] cropped) throws Exception {
        click(edit, R.id.modify_avatar);
        // Item 0 of the avatar dialog is the gallery choice; the camera test uses item 1.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the pick with a media content Uri, which makes the screen go on to start the
        // crop intent checked next.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // EXTRA_OUTPUT on the crop intent is a file Uri, so its path can be opened directly for
        // writing.
        FileOutputStream out = new FileOutputStream(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        out.write(cropped);
        out.close();
        // The crop result carries no data intent, so the screen has to read the picture from the
        // file it named.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void takingAPhotoHandsTheCameraAContentUriForThePackagesFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity edit = editData();
        click(edit, R.id.modify_avatar);
        // Item 1 of the avatar dialog chooses the camera.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture target is a content Uri under the package's fileprovider authority, not a
        // file Uri, and it points at Photo.jpg in the package's folder.
        assertEquals("content://com.dorrevio.itembank.fileprovider/external/com.dorrevio.itembank/Photo.jpg",
                String.valueOf(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
    }

    /**
     * Reads the whole response body into memory in 4 KB chunks; the loop ends when read returns -1
     * at end of stream.
     */
    private static byte[] read(URL url) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = url.openStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
