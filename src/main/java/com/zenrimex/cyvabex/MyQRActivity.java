/*
 * Screen that shows the signed-in user's display name, avatar and validated id, together with a QR
 * code that encodes the invite URL. launch stores a "from" value, and onCreate copies it into
 * entryPoint, which decides what the scan button does. From entry point 0 the scanner needs the
 * camera permission. If the permission is missing it is requested with code 1008, and
 * onRequestPermissionsResult then either opens the scanner or shows a rationale.
 */
package com.zenrimex.cyvabex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.util.UsernameValidator;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.zxing.encode.QRCodeEncoder;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUeDb;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the user's name, avatar, CyvaBex id and a QR code of the invite URL. The scan button
 * behaves differently depending on the "from" extra.
 */
public class MyQRActivity extends BaseActivity {

    /**
     * 0 (also the default when the extra is absent) means the scan button opens the scanner; 1
     * means the button just closes this screen.
     */
    private int entryPoint;

    public static void launch(Context context, int from) {
        Intent i = new Intent(context, MyQRActivity.class);
        i.putExtra("from", from);
        context.startActivity(i);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_my_qr;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.My_qr_code);
    }

    @Override
    protected final String getPageName() {
        return MyQRActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entryPoint = getIntent().getIntExtra("from", 0);
        AvatarView ivAvatar = (AvatarView) findViewById(R.id.iv_avatar);
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        TextView tvCyvabexId = (TextView) findViewById(R.id.tv_cyvabex_id);
        ImageView ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        ProfileManager profileManager = ProfileManager.getInstance();
        String displayName = profileManager.getUserName();
        String iconUrl = profileManager.getThumbnailUrl();
        String cyvabexId = MtcUeDb.Mtc_UeDbGetUserName();
        // Cyvabex Id
        if (UsernameValidator.getInstance().validate(cyvabexId)) {
            tvCyvabexId.setVisibility(View.VISIBLE);
            tvCyvabexId.setText(cyvabexId);
        } else {
            tvCyvabexId.setVisibility(View.GONE);
        }
        // If the display name is null or empty, the stored user name is shown instead. The avatar
        // below uses the same fallback for its label.
        tvName.setText(TextUtils.isEmpty(displayName) ? MtcUeDb.Mtc_UeDbGetUserName() : displayName);
        ivAvatar.setAvatar(iconUrl, null, TextUtils.isEmpty(displayName) ? MtcUeDb.Mtc_UeDbGetUserName() : displayName);
        ViewBackgrounds.applyDefaultBackground(findViewById(R.id.iv_scan));
        try {
            String invite = InviteText.getInviteUrl();
            // The QR size comes from a dimension resource, and the code is square, so width and
            // height are equal.
            int QR_WIDTH = getResources().getDimensionPixelOffset(R.dimen.scan_qr_size);
            int QR_HEIGHT = QR_WIDTH;
            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // Margin 0 drops the quiet-zone border. Level H is ZXing's highest error correction,
            // which keeps the code readable when part of it is covered.
            hints.put(EncodeHintType.MARGIN, 0);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // An exception from building the URL or encoding it is only printed, and the image
            // view keeps whatever the layout gave it.
            BitMatrix matrix = writer.encode(invite, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            Bitmap bitmap = QRCodeEncoder.createQrBitmap(this, matrix, false);
            // When no bitmap comes back, the image view is likewise left unchanged.
            if (bitmap != null) {
                ivQrCode.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // 1008 is the request code that onScanQRcode uses for the camera permission, so a grant
        // here continues that click.
        switch (requestCode) {
            case 1008:
                if (PermissionHelper.isGranted(grantResults)) {
                    ScanQRActivity.start(this, 1);
                } else {
                    PermissionHelper.showCameraRationale(this);
                }
                break;
            default:
                break;
        }
        // The result is passed to the base class for every request code, after this class has
        // handled it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * With entry point 0, the scanner opens with mode 1 at once when the camera is already
     * allowed. Otherwise only the permission request is made, and the scanner opens later from
     * onRequestPermissionsResult. Entry point 1 finishes the activity, and any other value does
     * nothing.
     */
    public void onScanQRcode(View v) {
        if (entryPoint == 0) {
            boolean granted = true;
            if (!PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
                granted = false;
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA
                }, 1008);
            }
            if (granted) {
                ScanQRActivity.start(this, 1);
            }
        } else if (entryPoint == 1) {
            finish();
        }
    }
}
