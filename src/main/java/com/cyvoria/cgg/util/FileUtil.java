package com.cyvoria.cgg.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.data.Face;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists kept as JSON text files in the app's private files, and the user's stored face photos
 * (FaceUtil's server folder, {userId}/{faceId}.png, one per photo slot 1 to 5).
 */
public class FileUtil {

    private static final String TAG = FileUtil.class.getName();
    private static final int PHOTO_SLOTS = 5;
    /**
     * The text files older versions queued records in; their content moves to the database on
     * upgrade.
     */
    private static final String[] TXT_FILES = {
            Config.PUNCH_CARD, Config.PUNCH_CARD_FAIL,
            Config.OUTDOOR_PUNCH_CARD, Config.OUTDOOR_PUNCH_CARD_FAIL,
            Config.JOB_PUNCH_CARD, Config.JOB_PUNCH_CARD_FAIL,
            Config.JOB_REMARKS, Config.JOB_REMARKS_FAIL,
            Config.JOB_CLIENT_SIGN, Config.JOB_CLIENT_SIGN_FAIL
    };

    private FileUtil() {
    }

    /**
     * The list stored in the file, read as type (e.g. a TypeToken of ArrayList of the item class);
     * an empty list when the file is missing or unreadable.
     */
    public static <T> ArrayList<T> readObjectListFromFile(String fileName, Context context, Type type) {
        if (!new File(context.getFilesDir(), fileName).exists()) {
            return new ArrayList<>();
        }
        try (Reader reader = new InputStreamReader(context.openFileInput(fileName), StandardCharsets.UTF_8)) {
            ArrayList<T> list = new Gson().fromJson(reader, type);
            return list == null ? new ArrayList<>() : list;
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            return new ArrayList<>();
        }
    }

    public static void writeObject2File(String fileName, Object object, Context context) {
        try (Writer writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE),
                StandardCharsets.UTF_8)) {
            new Gson().toJson(object, writer);
        } catch (IOException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    public static void deleteTXTFile(Context context) {
        for (String fileName : TXT_FILES) {
            context.deleteFile(fileName);
        }
    }

    private static File getFacePhotoFile(UserInfo user, long faceId) {
        return new File(FaceUtil.getServerFolder(), user.getId() + File.separator + faceId + ".png");
    }

    public static boolean hasFacePhoto(UserInfo user, long faceId) {
        return user != null && faceId != 0 && getFacePhotoFile(user, faceId).isFile();
    }

    /**
     * How many of the user's photo slots hold a stored photo.
     */
    public static int getRegisterPhotoCount(UserInfo user) {
        int count = 0;
        if (user != null) {
            for (int i = 1; i <= PHOTO_SLOTS; i++) {
                if (hasFacePhoto(user, user.getFrPhotoId(i))) {
                    count++;
                }
            }
        }
        return count;
    }

    public static boolean hasPhoto(UserInfo user) {
        return getRegisterPhotoCount(user) > 0;
    }

    /**
     * One Face per slot, keyed "1" to "5"; a slot with a stored photo carries its path and bitmap.
     */
    public static List<Face> getAllFace(UserInfo user) {
        List<Face> faces = new ArrayList<>();
        if (user == null) {
            return faces;
        }
        for (int i = 1; i <= PHOTO_SLOTS; i++) {
            long faceId = user.getFrPhotoId(i);
            Face face = new Face();
            face.setKey(String.valueOf(i));
            face.setFaceId(faceId);
            if (hasFacePhoto(user, faceId)) {
                String path = getFacePhotoFile(user, faceId).getAbsolutePath();
                face.setPath(path);
                face.setBitmap(BitmapFactory.decodeFile(path));
                face.setHasRegister(true);
            }
            faces.add(face);
        }
        return faces;
    }
}
