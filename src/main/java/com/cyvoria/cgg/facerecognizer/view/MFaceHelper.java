package com.cyvoria.cgg.facerecognizer.view;

import android.content.Context;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.FacePrint;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.facerecognizer.v2.StaffFace;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.facelib.OpenCVUtils;
import com.cyvoria.opencvlib.FaceImageScaler;
import com.cyvoria.opencvlib.face.recognize.LBPHFaceRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

/**
 * Finds faces with OpenCV's Haar cascade and measures them against the staff member's stored
 * faces, one LBPH recognizer per stored face.
 * <p>
 * Detection works on the frame scaled to {@link #DETECT_WIDTH} pixels wide, and the rectangles
 * it returns are in that scale: callers cut them from {@code OpenCVUtils.resize(frame, 480)}.
 * The map it returns holds "face_rect_original" (the detected square), "face_rect_crop" (the
 * square widened by a margin, cut to the frame) and "face_mat" (the gray face inside the square).
 * Matching gives the LBPH distance to each stored face: the lower, the closer.
 */
public class MFaceHelper {

    private static final String TAG = MFaceHelper.class.getName();
    private static final String CASCADE_FILE = "haarcascade_frontalface_alt2.xml";
    private static final int DETECT_WIDTH = 480;
    /**
     * Side of the square that LBPHFaceRecognizer.trainWithLabel scales faces to.
     */
    private static final int FACE_SIZE = 160;
    private static final float MIN_FACE_RATIO = 0.2f;
    private static final float CROP_MARGIN = 0.25f;
    private static final int LAST_REGISTERED_INDEX = 5;
    private static final int FACE_PRINT_INDEX = 6;

    private final CascadeClassifier faceDetector;
    private final List<StaffFace> staffFaces = new ArrayList<>();
    private final List<LBPHFaceRecognizer> recognizers = new ArrayList<>();
    private final List<StaffFace> badStaffFaces = new ArrayList<>();

    /**
     * Uses the signed-in user's registered faces and active faceprints whose photos are stored.
     */
    public MFaceHelper(Context context) throws IOException {
        this(context, loadStaffFaces(EmployeeApplication.getInstance().getUserInfo()));
    }

    public MFaceHelper(Context context, List<StaffFace> faces) throws IOException {
        if (!FaceUtil.loadLibrary()) {
            throw new IOException("OpenCV library is not loaded");
        }
        faceDetector = new CascadeClassifier(copyCascade(context).getAbsolutePath());
        if (faceDetector.empty()) {
            throw new IOException("Cannot load the face cascade");
        }
        for (StaffFace staffFace : faces) {
            train(staffFace);
        }
    }

    private static List<StaffFace> loadStaffFaces(UserInfo user) {
        List<StaffFace> faces = new ArrayList<>();
        if (user == null) {
            return faces;
        }
        for (int index = 1; index <= LAST_REGISTERED_INDEX; index++) {
            addStoredFace(faces, user, user.getFrPhotoId(index), index);
        }
        for (FacePrint facePrint : DataBaseService.getInstance().getFacePrintList(user)) {
            if (facePrint.isActive()) {
                addStoredFace(faces, user, facePrint.getFaceId(), FACE_PRINT_INDEX);
            }
        }
        return faces;
    }

    private static void addStoredFace(List<StaffFace> faces, UserInfo user, long faceId, int index) {
        File photo = FaceUtil.getFacePhoto(user, faceId);
        if (faceId != 0 && photo.isFile()) {
            StaffFace staffFace = new StaffFace();
            staffFace.setFaceId(faceId);
            staffFace.setFrPhotoIndex(index);
            staffFace.setPath(photo.getAbsolutePath());
            faces.add(staffFace);
        }
    }

    /**
     * Copies the cascade from the raw resource into the app's files, once.
     */
    private static File copyCascade(Context context) throws IOException {
        File cascade = new File(context.getFilesDir(), CASCADE_FILE);
        if (cascade.isFile() && cascade.length() > 0) {
            return cascade;
        }
        // Written under a private name first, since several screens build helpers at once.
        File partial = File.createTempFile(CASCADE_FILE, ".tmp", context.getFilesDir());
        try (InputStream in = context.getResources().openRawResource(R.raw.haarcascade_frontalface_alt2);
             OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        if (!partial.renameTo(cascade)) {
            throw new IOException("Cannot write " + cascade);
        }
        return cascade;
    }

    /**
     * Trains a recognizer on the face in the stored photo. A registered photo without a usable
     * face is listed as bad, so the user is asked to register it again.
     */
    private void train(StaffFace staffFace) {
        Mat photo = staffFace.getPath() == null ? new Mat()
                : Imgcodecs.imread(staffFace.getPath(), Imgcodecs.IMREAD_GRAYSCALE);
        ArrayMap<String, Object> face = photo.empty() ? null : detect(photo, false);
        photo.release();
        if (face == null) {
            Log.d(TAG, "No face in photo " + staffFace.getPath());
            if (staffFace.getFrPhotoIndex() <= LAST_REGISTERED_INDEX) {
                badStaffFaces.add(staffFace);
            }
            return;
        }
        Mat faceMat = (Mat) face.get("face_mat");
        LBPHFaceRecognizer recognizer = new LBPHFaceRecognizer();
        recognizer.trainWithLabel(faceMat, staffFace.getFaceId());
        faceMat.release();
        staffFaces.add(staffFace);
        recognizers.add(recognizer);
    }

    /**
     * True once the face detector is ready; matching needs at least one stored face besides.
     */
    public boolean isEnable() {
        return !faceDetector.empty();
    }

    /**
     * The face when the gray frame shows exactly one, else null.
     */
    public synchronized ArrayMap<String, Object> detectSingleFace(Mat gray) {
        return detect(gray, true);
    }

    /**
     * The largest face in the gray frame, or null when there is none.
     */
    public synchronized ArrayMap<String, Object> detectBiggestFace(Mat gray) {
        return detect(gray, false);
    }

    private ArrayMap<String, Object> detect(Mat gray, boolean single) {
        Mat small = OpenCVUtils.resize(OpenCVUtils.getGrayMat(gray.clone()), DETECT_WIDTH);
        Mat equalized = new Mat();
        Imgproc.equalizeHist(small, equalized);
        int minFace = Math.round(Math.min(small.cols(), small.rows()) * MIN_FACE_RATIO);
        MatOfRect found = new MatOfRect();
        faceDetector.detectMultiScale(equalized, found, 1.1, 3, 0, new Size(minFace, minFace), new Size());
        equalized.release();
        Rect[] faces = found.toArray();
        found.release();
        if (faces.length == 0 || (single && faces.length > 1)) {
            small.release();
            return null;
        }
        Rect biggest = faces[0];
        for (Rect rect : faces) {
            if (rect.area() > biggest.area()) {
                biggest = rect;
            }
        }
        int margin = Math.round(biggest.width * CROP_MARGIN);
        int x = Math.max(biggest.x - margin, 0);
        int y = Math.max(biggest.y - margin, 0);
        Rect crop = new Rect(x, y,
                Math.min(biggest.x + biggest.width + margin, small.cols()) - x,
                Math.min(biggest.y + biggest.height + margin, small.rows()) - y);
        ArrayMap<String, Object> result = new ArrayMap<>();
        result.put("face_rect_original", biggest);
        result.put("face_rect_crop", crop);
        result.put("face_mat", small.submat(biggest).clone());
        small.release();
        return result;
    }

    /**
     * LBPH distance from the face to every stored face, keyed by face id.
     */
    public synchronized ArrayMap<Integer, Double> predictMatchEvery(Mat face) {
        ArrayMap<Integer, Double> results = new ArrayMap<>();
        if (face == null || face.empty() || recognizers.isEmpty()) {
            return results;
        }
        Mat sample = FaceImageScaler.scale(face, FACE_SIZE);
        Imgproc.equalizeHist(sample, sample);
        int[] label = new int[1];
        double[] distance = new double[1];
        for (int i = 0; i < recognizers.size(); i++) {
            recognizers.get(i).predict(sample, label, distance);
            results.put((int) staffFaces.get(i).getFaceId(), distance[0]);
        }
        sample.release();
        return results;
    }

    /**
     * Registered faces (index 1 to 5) whose stored photo shows no usable face.
     */
    public List<StaffFace> getBadStaffFaces() {
        return new ArrayList<>(badStaffFaces);
    }
}
