package com.cyvoria.cgg.facerecognizer;

import android.util.Log;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.Core;

/**
 * Where face photos are kept, and the loading of OpenCV's native library.
 * <p>
 * Photos live under the app's files folder: {@code face/server/<userId>/<faceId>.png} holds each
 * registered face and faceprint as the server has it, {@code face/camera/<userId>/} the pictures
 * taken on this device before upload.
 */
public class FaceUtil {

    private static final String TAG = FaceUtil.class.getName();
    /**
     * Folder Debian's libopencv406-jni installs the JNI library to, on every architecture.
     */
    private static final String DEBIAN_JNI_DIR = "/usr/lib/jni";

    private static boolean libraryLoaded = false;

    private static File getFaceFolder() {
        return new File(EmployeeApplication.getInstance().getFilesDir(), "face");
    }

    public static File getServerFolder() {
        return new File(getFaceFolder(), "server");
    }

    public static File getCameraFolder() {
        return new File(getFaceFolder(), "camera");
    }

    /**
     * The stored photo of one face of the user, registered face or faceprint.
     */
    public static File getFacePhoto(UserInfo user, long faceId) {
        return new File(getServerFolder(), user.getId() + File.separator + faceId + ".png");
    }

    /**
     * Creates the user's photo folders, which the screens write into without creating them.
     */
    public static void setFacePath(UserInfo user) {
        File[] folders = {new File(getServerFolder(), String.valueOf(user.getId())),
                new File(getCameraFolder(), String.valueOf(user.getId()))};
        for (File folder : folders) {
            if (!folder.isDirectory() && !folder.mkdirs()) {
                Log.d(TAG, "Cannot create " + folder);
            }
        }
    }

    /**
     * Loads OpenCV's JNI library once per class loader and tells whether it is loaded. The file
     * is looked up on java.library.path and in Debian's JNI folder; when that file is already
     * bound to another class loader, a private copy of it is loaded instead.
     */
    public static synchronized boolean loadLibrary() {
        if (libraryLoaded) {
            return true;
        }
        String fileName = System.mapLibraryName(Core.NATIVE_LIBRARY_NAME);
        List<String> folders = new ArrayList<>(Arrays.asList(
                System.getProperty("java.library.path", "").split(File.pathSeparator)));
        folders.add(DEBIAN_JNI_DIR);
        try {
            for (String folder : folders) {
                File library = new File(folder, fileName);
                if (!folder.isEmpty() && library.isFile()) {
                    loadFile(library);
                    libraryLoaded = true;
                    return true;
                }
            }
            System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError | SecurityException | IOException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return libraryLoaded;
    }

    private static void loadFile(File library) throws IOException {
        try {
            System.load(library.getAbsolutePath());
        } catch (UnsatisfiedLinkError e) {
            // A JVM binds a library file to one class loader; a copy under another name is a
            // separate library to it.
            File copy = File.createTempFile(Core.NATIVE_LIBRARY_NAME, ".so");
            copy.deleteOnExit();
            try (InputStream in = new FileInputStream(library); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            System.load(copy.getAbsolutePath());
        }
    }
}
