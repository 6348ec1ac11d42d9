package com.simple.apps.backup.contacts.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.simple.apps.backup.contacts.R;

/**
 * Static helpers that build and show AlertDialogs. Every call shows a new dialog at once.
 */
public class DialogUtil {
    // 이미지 가져오기
    public static final int PICK_IMAGE_FROM_CAMERA = 0; // 카메라에서 이미지 가져오기
    public static final int PICK_IMAGE_FROM_ALBUM = 1; // 갤러리에서 이미지 가져오기
    public static final int CROP_IMAGE_FROM_CAMERA = 2; // 카메라에서 가져온 이미지 업데이트
    public static final int PICK_VIDEO_FROM_ALBUM = 3; // 갤러리에서 비디오 가져오기
    public static final int PICK_AUDIO_FROM_ALBUM = 4; // 갤러리에서 오디오 가져오기
    public static final int PICK_GIF_IMAGE_FROM_ALBUM = 5; // 갤러리에서 GIF 이미지 가져오기
    public static final int PICK_MULTI_IMAGE_FROM_ALBUM = 6; // 갤러리에서 이미지 여러장 가져오기


    // AlertDialog 알림창 출력하기
    public static void showMsg(Context context, int msg_id, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.popup_title_noti);
        builder.setMessage(msg_id);
        // Not cancelable, so only OK closes it. A null listener just dismisses the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_name_ok, listener);
        builder.show();
    }

    // 다이얼로그 창을 화면에 출력합니다.
    public static void showDialog(Context context, int title_id, int msg_id) {
        showDialog(context, title_id, msg_id, null, null);
    }

    // 다이얼로그 창을 화면에 출력합니다.
    public static void showDialog(Context context, int title_id, int msg_id, DialogInterface.OnClickListener ok_listener) {
        showDialog(context, title_id, msg_id, ok_listener, null);
    }

    // 다이얼로그 창을 화면에 출력합니다.
    public static void showDialog(Context context, int title_id, int msg_id, DialogInterface.OnClickListener ok_listener,
                                  DialogInterface.OnClickListener cancel_listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title_id);
        builder.setMessage(msg_id);
        builder.setPositiveButton(R.string.btn_name_ok, ok_listener);

        // The Cancel button appears only when ok_listener is set, even if cancel_listener is null;
        // then Cancel just dismisses. The two shorter overloads therefore show OK alone.
        if(ok_listener != null) {
            builder.setNegativeButton(R.string.btn_name_cancel, cancel_listener);
        }
        builder.show();
    }

    // 다이얼로그 창을 화면에 출력합니다.
    public static void showDialog(Context context, int itemsId, int title_id,
                                  int checkedItem, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title_id);
        // A checkedItem of -1 preselects nothing. The listener fires on each tap, and the dialog
        // stays open until that listener or Cancel dismisses it.
        builder.setSingleChoiceItems(itemsId, checkedItem, listener);

        // 취소
        builder.setNegativeButton(R.string.btn_name_cancel, null);
        builder.show();
    }

    // 팝업 창을 통해서 저장할 이미지 없을 때
    public static void showImagePicker(final Context context) {
        showImagePicker(context, null);
    }

    // 팝업 창을 통해서 저장할 이미지가 있을 때
    public static void showImagePicker(final Context context, final String fileName) {
    }


}
