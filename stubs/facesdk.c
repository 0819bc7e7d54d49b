/*
 * Stand-in for the native FaceSdk library, whose neural networks are not part of this project: it
 * implements the native methods of DetectEngine, QualityEngine, Pipeline and Settings plainly.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define PKG "net/talriria/facesdk/"
#define JNI(type, cls, method) JNIEXPORT type JNICALL Java_net_talriria_facesdk_##cls##_##method
#define LOG(...) if (logging) { fprintf(stderr, "FaceSdk: " __VA_ARGS__); fputc('\n', stderr); }
#define MIN(a, b) ((a) < (b) ? (a) : (b))
#define MAX(a, b) ((a) > (b) ? (a) : (b))

static int logging;

/* What is read off one image: the face box, x1 -1 when there is none, and the scores */
typedef struct {
    int x0, y0, x1, y1;
    float score, quality, liveness;
} Scan;

typedef jobject (*Maker)(JNIEnv *env, Scan *s);

static jfieldID field(JNIEnv *env, jobject object, const char *name, const char *sig) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, object), name, sig);
}

static jobject new_object(JNIEnv *env, const char *name, const char *sig, ...) {
    va_list args;
    va_start(args, sig);
    jclass cls = (*env)->FindClass(env, name);
    jobject object = (*env)->NewObjectV(env, cls, (*env)->GetMethodID(env, cls, "<init>", sig), args);
    va_end(args);
    return object;
}

static jobject refuse(JNIEnv *env, const char *message) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), message);
    return NULL;
}

/*
 * Returns 0 for an invalid image. grey = (r + g + b) / 3; the face is the box around the pixels
 * whose grey differs from the top-left one's by more than 32, quality the grey range, liveness the
 * mean of max(r, g, b) - min(r, g, b) in the face.
 */
static int scan(JNIEnv *env, jobject image, Scan *s) {
    if (!image) return 0;
    jbyteArray array = (*env)->GetObjectField(env, image, field(env, image, "data", "[B"));
    int w = (*env)->GetIntField(env, image, field(env, image, "width", "I"));
    int h = (*env)->GetIntField(env, image, field(env, image, "height", "I"));
    if (!array || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, array) != (jlong) w * h * 3) return 0;
    unsigned char *p = (unsigned char *) (*env)->GetByteArrayElements(env, array, NULL);
    int first = (p[0] + p[1] + p[2]) / 3, lo = 255, hi = 0, n = 0;
    *s = (Scan) {w, h, -1, -1};
    for (int i = 0; i < w * h; i++) {
        int grey = (p[3 * i] + p[3 * i + 1] + p[3 * i + 2]) / 3;
        lo = MIN(lo, grey);
        hi = MAX(hi, grey);
        if (abs(grey - first) > 32) {
            n++;
            s->x0 = MIN(s->x0, i % w);
            s->x1 = MAX(s->x1, i % w);
            s->y0 = MIN(s->y0, i / w);
            s->y1 = MAX(s->y1, i / w);
        }
    }
    s->quality = (hi - lo) / 255.f;
    double area = (s->x1 - s->x0 + 1.) * (s->y1 - s->y0 + 1), sum = 0;
    for (int y = s->y0; y <= s->y1; y++) {
        for (int x = s->x0; x <= s->x1; x++) {
            unsigned char *q = p + 3 * (y * w + x);
            sum += MAX(MAX(q[0], q[1]), q[2]) - MIN(MIN(q[0], q[1]), q[2]);
        }
    }
    if (n) {
        s->score = n / area;
        s->liveness = sum / 255 / area;
    }
    (*env)->ReleaseByteArrayElements(env, array, (jbyte *) p, JNI_ABORT);
    return 1;
}

static jobject boxes(JNIEnv *env, Scan *s) {
    int faces = s->x1 >= 0;
    jobjectArray array = (*env)->NewObjectArray(env, faces, (*env)->FindClass(env, PKG "BoundingBox"), NULL);
    if (faces) {
        jobject box = new_object(env, PKG "BoundingBox", "(IIII)V", s->x0, s->y0, s->x1 - s->x0 + 1, s->y1 - s->y0 + 1);
        (*env)->SetObjectArrayElement(env, array, 0, box);
    }
    return array;
}

static jobject detection(JNIEnv *env, Scan *s) {
    jfloatArray scores = (*env)->NewFloatArray(env, s->x1 >= 0);
    (*env)->SetFloatArrayRegion(env, scores, 0, s->x1 >= 0, &s->score);
    return new_object(env, PKG "DetectionResult", "([L" PKG "BoundingBox;[F)V", boxes(env, s), scores);
}

static jobject quality(JNIEnv *env, Scan *s) {
    return new_object(env, PKG "QualityResult", "(F)V", s->quality);
}

static jobject pipeline(JNIEnv *env, Scan *s) {
    return new_object(env, PKG "PipelineResult", "(FF)V", s->quality, s->liveness);
}

static jobject single(JNIEnv *env, const char *call, jobject image, Maker make) {
    LOG("%s", call);
    Scan s;
    return scan(env, image, &s) ? make(env, &s) : refuse(env, "invalid image");
}

static jobjectArray batch(JNIEnv *env, const char *call, jobjectArray images, Maker make) {
    jsize n = (*env)->GetArrayLength(env, images);
    LOG("%s of %d images", call, n);
    jobjectArray results = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, PKG "OptionalResult"), NULL);
    for (jsize i = 0; i < n; i++) {
        Scan s;
        int valid = scan(env, (*env)->GetObjectArrayElement(env, images, i), &s);
        jobject result = new_object(env, PKG "OptionalResult", "(Ljava/lang/Object;Ljava/lang/String;)V",
                                    valid ? make(env, &s) : NULL, valid ? NULL : (*env)->NewStringUTF(env, "invalid image"));
        (*env)->SetObjectArrayElement(env, results, i, result);
    }
    return results;
}

/* The handle is a copy of the engine's name; the config's data path must be a folder */
static jlong init(JNIEnv *env, jstring name, jobject config) {
    jstring path = config ? (*env)->GetObjectField(env, config, field(env, config, "dataPath", "Ljava/lang/String;")) : NULL;
    const char *dir = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    const char *chars = name ? (*env)->GetStringUTFChars(env, name, NULL) : "";
    struct stat st;
    char *handle = dir && stat(dir, &st) == 0 && S_ISDIR(st.st_mode) ? strdup(chars) : NULL;
    LOG("init %s with %s", chars, dir ? dir : "no data folder");
    if (dir) (*env)->ReleaseStringUTFChars(env, path, dir);
    if (name) (*env)->ReleaseStringUTFChars(env, name, chars);
    if (!handle) refuse(env, "data folder not found");
    return (jlong) (intptr_t) handle;
}

static void release(JNIEnv *env, jobject peer) {
    char *handle = (char *) (intptr_t) (*env)->GetLongField(env, peer, field(env, peer, "nativeAddress", "J"));
    LOG("release %s", handle ? handle : "(released)");
    free(handle);
}

#define ENGINE(cls) \
    JNI(jlong, cls, init)(JNIEnv *env, jclass c, jstring name, jobject config) { return init(env, name, config); } \
    JNI(void, cls, release)(JNIEnv *env, jobject self, jboolean isFinalize) { release(env, self); }

ENGINE(DetectEngine)
ENGINE(QualityEngine)
ENGINE(Pipeline)

#define SINGLE(cls, method, make) \
    JNI(jobject, cls, method)(JNIEnv *env, jobject self, jobject image) { return single(env, #method, image, make); }
#define BATCH(cls, method, make) \
    JNI(jobjectArray, cls, method)(JNIEnv *env, jobject self, jobjectArray images) { return batch(env, #method, images, make); }

SINGLE(DetectEngine, detect, detection)
SINGLE(DetectEngine, detectOnlyBoundingBox, boxes)
BATCH(DetectEngine, detectBatch, detection)
BATCH(DetectEngine, detectOnlyBoundingBoxBatch, boxes)
SINGLE(QualityEngine, checkQuality, quality)
BATCH(QualityEngine, checkQualityBatch, quality)

JNI(jobject, Pipeline, checkLiveness1)(JNIEnv *env, jobject self, jobject image, jobject meta) {
    return single(env, "checkLiveness", image, pipeline);
}

/* Quality and liveness of a scene are the means over its frames */
JNI(jobject, Pipeline, checkLiveness2)(JNIEnv *env, jobject self, jobject frames, jobject meta) {
    jobjectArray images = (*env)->GetObjectField(env, frames, field(env, frames, "images", "[L" PKG "Image;"));
    jsize n = (*env)->GetArrayLength(env, images);
    LOG("checkLiveness of %d frames", n);
    Scan mean = {0}, s;
    for (jsize i = 0; i < n; i++) {
        if (!scan(env, (*env)->GetObjectArrayElement(env, images, i), &s)) return refuse(env, "invalid image");
        mean.quality += s.quality / n;
        mean.liveness += s.liveness / n;
    }
    return pipeline(env, &mean);
}

JNI(jobjectArray, Pipeline, checkLivenessBatch1)(JNIEnv *env, jobject self, jobjectArray images, jobjectArray metas) {
    return batch(env, "checkLivenessBatch", images, pipeline);
}

JNI(void, Settings, setNumThreads)(JNIEnv *env, jclass cls, jint threads, jobject level) {
    jmethodID getCode = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, level), "getCode", "()I");
    LOG("setNumThreads %d, ThreadingLevel %d", threads, (*env)->CallIntMethod(env, level, getCode));
}

JNI(void, Settings, setEnableLogging)(JNIEnv *env, jclass cls, jboolean enable) {
    logging = enable;
}

#define SETTING(method, type) \
    JNI(void, Settings, method)(JNIEnv *env, jclass cls, type value) { LOG(#method " %d", value); }

SETTING(setOvNumThroughputStreams, jint)
SETTING(setOvBindThreads, jboolean)
SETTING(setOvMaxBatchSize, jint)
SETTING(setEnableFaceOcclusionDetection, jboolean)
SETTING(setEnableClosedEyesDetection, jboolean)
