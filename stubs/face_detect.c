/*
 * Stand-in for libface_detect, the vendor's face-detection engine, which can't be had here.
 * It implements only the natives of com.pingan.paeauth.algorithm.CallFaceDetect that the SDK
 * calls, with plain image rules written from those callers: every answer comes from the input.
 *
 * Images are rows x cols floats, row by row. Face pixels are values of 20 and up; faces are the
 * runs of neighbouring columns holding a face pixel, and the box of the first run is the face.
 */
#include <jni.h>
#include <math.h>
#include <sys/stat.h>

#define FACE_PIXEL 20.0f
#define FN(name) JNICALL Java_com_pingan_paeauth_algorithm_CallFaceDetect_##name

/* A face: its box in an image of rows x cols, its eye band spread and its mouth band mean. */
struct face {
    int x, y, w, h, rows, cols;
    float eye_spread, mouth_mean;
};

/* The current face: the last face found. */
static int has_face;
static struct face current;
/* Tracking state, forgotten by initial_Global. */
static int has_centre, lost_frames, has_baseline, seen_left, seen_right;
static float centre_x, centre_y, mouth_baseline;

static int clamp(int v, int lo, int hi) { return v < lo ? lo : (v > hi ? hi : v); }

/* Mean and standard deviation of img inside rows [r0, r1) and columns [c0, c1). */
static void band_stats(const float *img, int cols, int r0, int r1, int c0, int c1, float *mean, float *sd) {
    double sum = 0, sq = 0;
    long n = 0;
    for (int r = r0; r < r1; r++)
        for (int c = c0; c < c1; c++, n++) {
            double v = img[(long) r * cols + c];
            sum += v;
            sq += v * v;
        }
    double m = n ? sum / n : 0;
    *mean = (float) m;
    *sd = (float) (n ? sqrt(fmax(sq / n - m * m, 0)) : 0);
}

/* Counts the faces in a Java image and, when there is one, fills f with the first. */
static int find_faces(JNIEnv *env, jfloatArray image, int rows, int cols, struct face *f) {
    jfloat *img = (*env)->GetFloatArrayElements(env, image, NULL);
    int count = 0, first = -1, last = -1, in_run = 0;
    for (int c = 0; c < cols; c++) {
        int face = 0;
        for (int r = 0; r < rows && !face; r++)
            face = img[(long) r * cols + c] >= FACE_PIXEL;
        if (face && !in_run && ++count == 1) first = c;
        if (face && count == 1) last = c;
        in_run = face;
    }
    if (count > 0) {
        int top = -1, bottom = -1;
        for (int r = 0; r < rows; r++)
            for (int c = first; c <= last; c++)
                if (img[(long) r * cols + c] >= FACE_PIXEL) {
                    if (top < 0) top = r;
                    bottom = r;
                    break;
                }
        f->x = first;
        f->y = top;
        f->w = last - first + 1;
        f->h = bottom - top + 1;
        f->rows = rows;
        f->cols = cols;
        float unused;
        band_stats(img, cols, top + f->h * 20 / 100, top + f->h * 45 / 100, first, last + 1, &unused, &f->eye_spread);
        band_stats(img, cols, top + f->h * 65 / 100, top + f->h * 90 / 100, first, last + 1, &f->mouth_mean, &unused);
    }
    (*env)->ReleaseFloatArrayElements(env, image, img, JNI_ABORT);
    return count;
}

static jintArray int_array(JNIEnv *env, const jint *values, int n) {
    jintArray out = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, out, 0, n, values);
    return out;
}

JNIEXPORT jint FN(LMS_1Init)(JNIEnv *env, jobject self, jstring path) {
    if (path == NULL) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    struct stat st;
    int found = stat(p, &st) == 0;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return found ? 0 : -1;
}

JNIEXPORT void FN(initial_1Global)(JNIEnv *env, jobject self) {
    has_centre = lost_frames = has_baseline = seen_left = seen_right = 0;
}

JNIEXPORT jintArray FN(LMS_1GetFaceRect)(JNIEnv *env, jobject self, jfloatArray image, jint rows, jint cols) {
    struct face f;
    jint out[5] = {0};
    out[0] = find_faces(env, image, rows, cols, &f);
    if (out[0] > 0) {
        has_face = 1;
        current = f;
        out[1] = f.x; out[2] = f.y; out[3] = f.w + f.h; out[4] = f.w - f.h;
    }
    return int_array(env, out, 5);
}

JNIEXPORT jintArray FN(LMS_1TrackFaceRect)(JNIEnv *env, jobject self, jfloatArray image, jint rows, jint cols) {
    struct face f;
    jint out[5] = {0};
    if (find_faces(env, image, rows, cols, &f) == 1) {
        has_face = 1;
        current = f;
        out[0] = 1; out[1] = f.x; out[2] = f.y; out[3] = f.x + f.w - 1; out[4] = f.y + f.h - 1;
    }
    return int_array(env, out, 5);
}

/* Mean of the box, or with blur set, mean of |img[r][c+1] - img[r][c]| / 255 inside it. */
static float box_measure(JNIEnv *env, jfloatArray image, int rows, int cols, int x, int y, int w, int h, int blur) {
    jfloat *img = (*env)->GetFloatArrayElements(env, image, NULL);
    int c0 = clamp(x, 0, cols), c1 = clamp(x + w, 0, cols), r0 = clamp(y, 0, rows), r1 = clamp(y + h, 0, rows);
    double sum = 0;
    long n = 0;
    for (int r = r0; r < r1; r++)
        for (int c = c0; c < c1 - blur; c++, n++) {
            const float *p = img + (long) r * cols + c;
            sum += blur ? fabsf(p[1] - p[0]) / 255.0f : p[0];
        }
    (*env)->ReleaseFloatArrayElements(env, image, img, JNI_ABORT);
    return n ? (float) (sum / n) : 0.0f;
}

JNIEXPORT jfloat FN(Brightness)(JNIEnv *env, jobject self, jfloatArray image, jint rows, jint cols,
                                jint x, jint y, jint w, jint h) {
    return box_measure(env, image, rows, cols, x, y, w, h, 0);
}

JNIEXPORT jfloat FN(getMotionBlurness)(JNIEnv *env, jobject self, jfloatArray image, jint rows, jint cols,
                                       jint x, jint y, jint w, jint h) {
    return box_measure(env, image, rows, cols, x, y, w, h, 1);
}

JNIEXPORT jint FN(EyesActiveDetector)(JNIEnv *env, jobject self, jfloat threshold, jfloatArray out) {
    jfloat openness = current.eye_spread / 128.0f;
    (*env)->SetFloatArrayRegion(env, out, 0, 1, &openness);
    return openness < threshold ? 1 : 0;
}

JNIEXPORT jintArray FN(Get_1Pose_1Detect)(JNIEnv *env, jobject self, jfloatArray ignored) {
    jint out[4] = {1, 0, 0, 0};
    if (has_face) {
        float half_cols = current.cols / 2.0f, half_rows = current.rows / 2.0f;
        float yaw = 45.0f * (current.x + current.w / 2.0f - half_cols) / half_cols;
        float pitch = 45.0f * (current.y + current.h / 2.0f - half_rows) / half_rows;
        out[0] = 0;
        out[1] = (jint) (yaw * 100);
        out[2] = (jint) ((pitch + 8) * 100);
    }
    return int_array(env, out, 4);
}

JNIEXPORT jint FN(VelocityEstimate)(JNIEnv *env, jobject self, jint x0, jint y0, jint x1, jint y1,
                                    jfloat from_time, jfloat to_time, jfloat speed_x, jfloat speed_y,
                                    jint max_jump, jfloat vision_speed_threshold) {
    if (x0 == 0 && y0 == 0 && x1 == 0 && y1 == 0) return 0;
    float cx = (x0 + x1) / 2.0f, cy = (y0 + y1) / 2.0f;
    int jumped = has_centre && hypotf(cx - centre_x, cy - centre_y) > max_jump;
    has_centre = 1;
    centre_x = cx;
    centre_y = cy;
    return jumped;
}

JNIEXPORT jint FN(NoncontinuityAttack)(JNIEnv *env, jobject self, jint state) {
    lost_frames = state == 1 ? 0 : lost_frames + 1;
    return lost_frames >= 5 ? 1 : 0;
}

JNIEXPORT jint FN(MouthActiveDetector)(JNIEnv *env, jobject self, jfloat threshold, jfloatArray feature) {
    if (!has_baseline) {
        has_baseline = 1;
        mouth_baseline = current.mouth_mean;
    }
    jfloat motion = fabsf(current.mouth_mean - mouth_baseline) / 255.0f;
    (*env)->SetFloatArrayRegion(env, feature, 0, 1, &motion);
    return motion >= threshold ? 1 : 0;
}

JNIEXPORT jint FN(HeadActiveDetector)(JNIEnv *env, jobject self, jfloat yaw, jfloat pitch, jfloat roll) {
    if (yaw <= -10) seen_left = 1;
    if (yaw >= 10) seen_right = 1;
    return seen_left && seen_right ? 0 : 1;
}
