/*
 * Lets the user edit the cached profile (avatar, nickname, gender and birthday), which is read
 * from the object saved under "userinfos" and shown in the views. A new avatar goes through a
 * chain of activity results: a gallery pick or camera capture feeds cropImage, and its output file
 * is decoded, uploaded and shown. On Android 6.0 and later the source is opened only after a
 * runtime permission request, resumed through pendingAction. Gender and birthday are picked in
 * dialogs that write straight into their labels, and the commit button sends those label texts
 * with the nickname to the server. Each successful reply updates the shared UserInfo, saves it
 * under the same key and sends a broadcast action.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.http.ItemBankApi;
import com.dorrevio.itembank.model.CommonResponse;
import com.dorrevio.itembank.model.UserInfo;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.InstallationUtil;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.CircleImageView;
import com.dorrevio.itembank.widget.FontTextView;
import com.dorrevio.itembank.widget.WheelView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 个人资料编辑页面
 */
public class EditDataFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes that tell gallery, camera and crop results apart in onActivityResult; the
     * first two also mark which source pendingAction should open.
     */
    private static final int REQUEST_PICK_IMAGE = 0x000000;
    private static final int REQUEST_CAPTURE = 0x000001;
    private static final int REQUEST_CROP = 0x000002;

    private RelativeLayout avatarLayout;     //头像布局
    private CircleImageView avatarView;      //头像
    private TextView nicknameText;           //昵称
    private EditText nicknameEdit;
    private RelativeLayout genderLayout;     //性别布局
    private TextView genderText;             //性别
    private RelativeLayout birthdayLayout;   //生日布局
    private TextView birthdayText;           //生日

    private Button commitButton;

    /**
     * Read in initData and changed in place by the upload and submit callbacks before being saved
     * again.
     */
    private UserInfo userInfo;             //用户资料
    /**
     * Where the camera writes its photo; set by openCamera, and onActivityResult passes this URI,
     * not the result intent, to cropImage.
     */
    private Uri cameraUri;
    /**
     * File URI of the crop output, given a new name by each cropImage call; showAvatar decodes its
     * path and uploadAvatar sends the same path.
     */
    private Uri cropUri;

    /**
     * Image source to open once permissions are granted; -1 until the avatar dialog sets it.
     */
    private int pendingAction = -1;
    /**
     * Wheel position preselected when the gender dialog opens; starts at 0 and changes only when
     * that dialog's OK is pressed, so it is not taken from the stored sex.
     */
    private int genderIndex = 0;

    @Override
    protected String getTitle() {
        return getString(R.string.edit_data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_data;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        avatarLayout = (RelativeLayout) rootView.findViewById(R.id.modify_avatar);
        avatarView = (CircleImageView) rootView.findViewById(R.id.edit_data_avatar);
        nicknameText = (TextView) rootView.findViewById(R.id.tv_nickname);
        nicknameEdit = (EditText) rootView.findViewById(R.id.nickname);
        genderLayout = (RelativeLayout) rootView.findViewById(R.id.modify_gender);
        genderText = (TextView) rootView.findViewById(R.id.gender);
        birthdayLayout = (RelativeLayout) rootView.findViewById(R.id.modify_birthday);
        birthdayText = (TextView) rootView.findViewById(R.id.birthday);

        commitButton = (Button) rootView.findViewById(R.id.edit_data_commit);
    }

    @Override
    protected void initExtras() {
    }

    @Override
    protected void initData() {
        // The cached profile must already exist, since its fields are read at once; an empty field
        // leaves the view's layout text in place.
        userInfo = (UserInfo) appSettings.readObject(getActivity(), "userinfos");
        if (!TextUtils.isEmpty(userInfo.getIcon())) {
            // The stored icon is a path relative to the API base URL; the login drawable shows
            // while loading and on error, and dontAnimate turns off Glide's load animation.
            Glide.with(getActivity()).load(ItemBankApi.TK_BASE_URL + userInfo.getIcon())
                    .placeholder(R.drawable.user_login).error(R.drawable.user_login).dontAnimate().into(avatarView);
        }
        if (!TextUtils.isEmpty(userInfo.getTruename())) {
            nicknameText.setText(userInfo.getTruename());
            nicknameEdit.setText(userInfo.getTruename());
        }
        // A sex of "0" or a birthday of "0000-00-00" is handled like an empty value, so the label
        // keeps its layout text.
        if (!TextUtils.isEmpty(userInfo.getSex()) && !"0".equals(userInfo.getSex())) {
            genderText.setText(userInfo.getSex());
        }
        if (!TextUtils.isEmpty(userInfo.getBday()) && !"0000-00-00".equals(userInfo.getBday())) {
            birthdayText.setText(userInfo.getBday());
        }
    }

    @Override
    protected void initListeners() {
        avatarLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
    }

    @Override
    public void onPermissionGranted() {
            super.onPermissionGranted();
        // Carries on with the source the avatar dialog recorded before asking for permissions.
        if (pendingAction == REQUEST_PICK_IMAGE) {
            pickFromGallery();
        } else if (pendingAction == REQUEST_CAPTURE) {
            openCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result except cancel is handled: a pick or capture leads into cropImage, and the
        // crop result leads into showAvatar.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    // A gallery pick returns the chosen image URI in the result intent.
                    cropImage(data.getData());
                    break;
                case REQUEST_CAPTURE:
                    // The camera wrote to the URI given as EXTRA_OUTPUT, so that stored URI is
                    // cropped.
                    cropImage(cameraUri);
                    break;
                case REQUEST_CROP:
                    if (cropUri != null) {
                        showAvatar();
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_nickname:
                // Swaps the label for the edit box, puts the cursor after the existing text and
                // toggles the soft keyboard.
                nicknameText.setVisibility(View.GONE);
                nicknameEdit.setVisibility(View.VISIBLE);
                nicknameEdit.requestFocus();
                nicknameEdit.setSelection(nicknameEdit.getText().length());
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.modify_avatar:
                showAvatarDialog();
                break;
            case R.id.modify_gender:
                showGenderDialog();
                break;
            case R.id.modify_birthday:
                showBirthdayPicker();
                break;
            case R.id.edit_data_commit:
                // An empty nickname stops here; otherwise the label takes the edited text and
                // submitProfile runs its own checks on all three fields.
                if (TextUtils.isEmpty(nicknameEdit.getText())) {
                    ToastUtil.showToast(getActivity(), getString(R.string.input_nickname));
                } else {
                    nicknameText.setText(nicknameEdit.getText());
                    nicknameText.setVisibility(View.VISIBLE);
                    nicknameEdit.setVisibility(View.GONE);
                    submitProfile();
                }
                break;
        }
    }

    // 性别选择对话框
    private void showGenderDialog() {
        View wheelView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
        FontTextView title = (FontTextView) wheelView.findViewById(R.id.dialog_title);
        title.setText(R.string.select_gender);

        final WheelView wheel = (WheelView) wheelView.findViewById(R.id.wheel_view_wv);
        wheel.setOffset(1);
        // Two fixed entries, so genderIndex 0 selects man and 1 selects woman.
        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.man));
        items.add(getString(R.string.woman));

        wheel.setItems(items);
        wheel.setSeletion(genderIndex);
        // Not cancellable and with only a positive button, so the dialog closes only through OK,
        // which copies the chosen text and index.
        AlertDialog.Builder wheelDialog = new AlertDialog.Builder(getActivity())
                .setView(wheelView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        genderText.setText(wheel.getSeletedItem());
                        genderIndex = wheel.getSeletedIndex();
                    }
                }).setCancelable(false);
        wheelDialog.show();
    }

    private void pickFromGallery() {
        // Asks a gallery app for any image from shared external media; the answer comes back under
        // REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private void openCamera() {
        File outputImage;

        // Above Android 10 the photo goes into a folder named after the package in external
        // storage, which deleteCacheFiles later clears; otherwise into the app cache directory.
        // The fixed name means each capture overwrites the last.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + getActivity().getPackageName());
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            outputImage = new File(mediaStorageDir, "Photo.jpg");
        } else {
            outputImage = new File(InstallationUtil.getCacheDir(getActivity()), "Photo.jpg");
        }

        Intent it = new Intent();
        // From Android 7.0 a FileProvider content URI is passed with read access granted; earlier
        // versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //第二参数是在manifest.xml定义 provider的authorities属性
            cameraUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", outputImage);

            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            cameraUri = Uri.fromFile(outputImage);
        }
        it.setAction("android.media.action.IMAGE_CAPTURE"); // action is capture
        it.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(it, REQUEST_CAPTURE);
    }

    /**
     * Constructs an intent for image cropping.
     */
    private void cropImage(Uri inputUri) {

        // Asks for a square JPEG written to a file instead of returned in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // Output side in pixels chosen from screen width: 1080 gives 1000, 720 gives 500, 400
        // gives 300 and 250 gives 150; a width of exactly 1000 or 500 takes the first branch it
        // matches, so 1000 or 500.
        int size = 150;
        int wSize = AppUtils.getScreenWidth(getActivity());
        if (wSize >= 1000) {
            size = 1000;
        }else if (wSize >= 500 && wSize <= 1000) {
            size = 500;
        }else if (wSize >= 300 && wSize <= 500) {
            size = 300;
        }else {
            size = 150;
        }

        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);

        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);

        // The millisecond timestamp gives each crop output its own file name, unlike the camera's
        // fixed Photo.jpg.
        Date now = new Date(System.currentTimeMillis());

        File outputImage;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + getActivity().getPackageName());
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            outputImage = new File(mediaStorageDir, "Avatar" + now.getTime() + ".jpg");
        } else {
            outputImage = new File(InstallationUtil.getCacheDir(getActivity()), "Avatar" + now.getTime() + ".jpg");
        }

        // A file URI in every SDK branch, because showAvatar and uploadAvatar read it back through
        // getPath.
        cropUri = Uri.fromFile(outputImage);

        // Lets the crop activity read the input image, which from Android 7.0 may be a
        // FileProvider URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Decodes the cropped file, starts the upload and then shows the bitmap. If the file cannot be
     * opened or decoded, nothing is uploaded.
     */
    private void showAvatar() {

        if (!cropUri.getPath().equals("")) {
            Bitmap cameraBitmap;
            try {
                // The stream is closed before the bitmap is checked, so a failed decode still
                // releases the file.
                FileInputStream in = new FileInputStream(cropUri.getPath());
                cameraBitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (cameraBitmap == null) {
                    return;
                }
                // The upload starts before the view changes and sends the file at cropUri, not the
                // decoded bitmap.
                uploadAvatar();
                avatarView.setImageBitmap(cameraBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 上传头像
    private void uploadAvatar() {
        Response.Listener<CommonResponse> l = new Response.Listener<CommonResponse>() {
            @Override
            public void onResponse(CommonResponse response) {
                // The reply can arrive after the fragment is gone, so the callback stops before
                // touching the activity or views.
                if (isFragmentUnavailable()) return;

                if (response.getResultCode() == 200) {
                    // On code 200 the result holds the new icon path, which is stored and saved;
                    // any other code shows the result text as the message.
                    userInfo.setIcon(response.getResult().toString());
                    appSettings.saveObject(getActivity(), "userinfos", userInfo);
                    Intent intent = new Intent("action_update_avatar");
                    getActivity().sendBroadcast(intent);

                    // Above Android 10 the camera and crop files sit in the external package
                    // folder, so it is emptied once the upload succeeds.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        deleteCacheFiles();
                    }

                    ToastUtil.showToast(getActivity(), getString(R.string.upload_avatar_success));
                } else {
                    ToastUtil.showToast(getActivity(), response.getResult().toString());
                }
            }
        };

        AppInstance.getInstance().getApi().uploadIcon(userInfo.getUsername(), cropUri.getPath(), l, errorListener);
    }

    // 提交个人资料给服务器
    private void submitProfile() {
        if (TextUtils.isEmpty(nicknameEdit.getText().toString())) {
            ToastUtil.showToast(getActivity(), getString(R.string.set_nickname));
            return;
        }
        // Labels that are empty or still show the R.string.setting text count as unset.
        if (TextUtils.isEmpty(genderText.getText().toString()) || genderText.getText().toString().equals(getString(R.string.setting))) {
            ToastUtil.showToast(getActivity(), getString(R.string.set_gender));
            return;
        }
        if (TextUtils.isEmpty(birthdayText.getText().toString()) || birthdayText.getText().toString().equals(getString(R.string.setting))) {
            ToastUtil.showToast(getActivity(), getString(R.string.set_birthday));
            return;
        }
        Response.Listener<CommonResponse> l = new Response.Listener<CommonResponse>() {
            @Override
            public void onResponse(CommonResponse response) {
                if (isFragmentUnavailable()) return;

                if (response.getResultCode() == 200) {
                    // The profile takes the view texts as they read when the reply arrives, not
                    // when the request was sent.
                    userInfo.setTruename(nicknameEdit.getText().toString());
                    userInfo.setSex(genderText.getText().toString());
                    userInfo.setBday(birthdayText.getText().toString());
                    appSettings.saveObject(getActivity(), "userinfos", userInfo);
                    Intent intent = new Intent("action_update_name");
                    getActivity().sendBroadcast(intent);
                    ToastUtil.showToast(getActivity(), getString(R.string.upload_info_success));
                } else {
                    ToastUtil.showToast(getActivity(), response.getResult().toString());
                }
            }
        };

        // Sends the stored username with the nickname, birthday and gender exactly as the views
        // show them.
        AppInstance.getInstance().getApi().updateMemberData(userInfo.getUsername(), nicknameEdit.getText().toString(),
                birthdayText.getText().toString(), genderText.getText().toString(), l, errorListener);
    }

    // 删除缓存
    private void deleteCacheFiles() {
        // Deletes only plain files directly inside the package folder, then the folder;
        // File.delete leaves a folder that still holds subfolders.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + getActivity().getPackageName());
        if (mediaStorageDir.exists() && mediaStorageDir.isDirectory()) {
            File[] files = mediaStorageDir.listFiles();

            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
            mediaStorageDir.delete();
        }
    }

    // 头像选择对话框
    private void showAvatarDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.modify_avatar)
                .setItems(new String[]{"相册", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // From Android 6.0 permissions are asked at run time, so the
                                // choice is kept in pendingAction and carried on by
                                // onPermissionGranted; older versions open the source at once.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    pendingAction = REQUEST_PICK_IMAGE;
                                    requestPermissionsIfNeeded(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            getString(R.string.phone_state_permission_not_write));
                                }else{
                                    pickFromGallery();
                                }
                                break;
                            case 1:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    pendingAction = REQUEST_CAPTURE;
                                    // The camera asks for camera and storage access; the gallery
                                    // asks for storage only.
                                    requestPermissionsIfNeeded(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            getString(R.string.phone_state_permission_not_camera));
                                }else{
                                    openCamera();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    private void showBirthdayPicker() {
        // The picker opens on today's date, and the same Calendar is the bound for the check in
        // the callback.
        final Calendar c = Calendar.getInstance();
        new DatePickerDialog(getActivity(),
                AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at 0, so monthOfYear 2 becomes "03" and
                        // dayOfMonth 5 becomes "05", giving a yyyy-MM-dd text; the check compares
                        // year, then month, then day.
                        String m = (monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1);
                        String d = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
                        // 生日不能是今天或以后的日期
                        if (year > c.get(Calendar.YEAR)
                                || (year == c.get(Calendar.YEAR) && (monthOfYear > c.get(Calendar.MONTH)
                                || (monthOfYear == c.get(Calendar.MONTH) && dayOfMonth >= c.get(Calendar.DAY_OF_MONTH))))) {
                            ToastUtil.showToast(getActivity(), getString(R.string.select_right_time));
                        }else{
                            // Only a past date reaches the label; a rejected pick leaves the
                            // previous value.
                            birthdayText.setText(year + "-" + m + "-" + d);
                        }
                    }
                },
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
