/*
 * JNI side of com.welvevio.kqzcdriver.utils.NativeUtils.
 *
 * s2 signs a request: the lowercase hex MD5 of its arguments joined in order, the int mode argument
 * written as decimal text. s1 checks a response: its last argument must equal the hex MD5 of the
 * first five joined in order. The MD5 itself is computed by the project's Java
 * com.welvevio.kqzcdriver.utils.MD5Utils.md5Hex(String), called back through JNI, so both sides
 * hash exactly the same bytes. No secret is embedded here.
 *
 * Strings are joined as UTF-16 code units (GetStringRegion / NewString), so any Java text survives
 * unchanged. A null string argument is joined as "null", as Java's + would do.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libnativelib.so src/main/c/nativelib.c
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MD5_UTILS_CLASS "com/welvevio/kqzcdriver/utils/MD5Utils"

static const jchar NULL_TEXT[] = { 'n', 'u', 'l', 'l' };

static void throw_new(JNIEnv *env, const char *class_name, const char *message) {
    jclass cls = (*env)->FindClass(env, class_name);
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
        (*env)->DeleteLocalRef(env, cls);
    }
}

/*
 * Joins the strings in order, followed by the ASCII text tail (may be NULL), into a new Java
 * String. Returns NULL with an exception pending on failure.
 */
static jstring join(JNIEnv *env, jstring *parts, int count, const char *tail) {
    jsize total = 0;
    size_t tail_len = tail != NULL ? strlen(tail) : 0;
    int i;

    for (i = 0; i < count; i++) {
        total += parts[i] != NULL ? (*env)->GetStringLength(env, parts[i]) : 4;
    }
    total += (jsize) tail_len;

    jchar *buf = (jchar *) malloc(sizeof(jchar) * (size_t) (total > 0 ? total : 1));
    if (buf == NULL) {
        throw_new(env, "java/lang/OutOfMemoryError", "nativelib: join");
        return NULL;
    }

    jsize pos = 0;
    for (i = 0; i < count; i++) {
        if (parts[i] == NULL) {
            memcpy(buf + pos, NULL_TEXT, sizeof(NULL_TEXT));
            pos += 4;
        } else {
            jsize len = (*env)->GetStringLength(env, parts[i]);
            (*env)->GetStringRegion(env, parts[i], 0, len, buf + pos);
            pos += len;
        }
    }
    for (i = 0; i < (int) tail_len; i++) {
        buf[pos++] = (jchar) (unsigned char) tail[i];
    }

    jstring result = (*env)->NewString(env, buf, pos);
    free(buf);
    return result;
}

/* MD5Utils.md5Hex(text). Returns NULL if it threw (exception left pending) or returned null. */
static jstring md5_hex(JNIEnv *env, jstring text) {
    jclass cls = (*env)->FindClass(env, MD5_UTILS_CLASS);
    if (cls == NULL) {
        return NULL;
    }
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "md5Hex",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    if (mid == NULL) {
        (*env)->DeleteLocalRef(env, cls);
        return NULL;
    }
    jstring hex = (jstring) (*env)->CallStaticObjectMethod(env, cls, mid, text);
    (*env)->DeleteLocalRef(env, cls);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return hex;
}

/* Content equality of two Java strings; false if either is null. */
static jboolean same_text(JNIEnv *env, jstring a, jstring b) {
    if (a == NULL || b == NULL) {
        return JNI_FALSE;
    }
    jsize len = (*env)->GetStringLength(env, a);
    if (len != (*env)->GetStringLength(env, b)) {
        return JNI_FALSE;
    }
    if (len == 0) {
        return JNI_TRUE;
    }
    jchar *ca = (jchar *) malloc(sizeof(jchar) * (size_t) len);
    jchar *cb = (jchar *) malloc(sizeof(jchar) * (size_t) len);
    jboolean equal = JNI_FALSE;
    if (ca != NULL && cb != NULL) {
        (*env)->GetStringRegion(env, a, 0, len, ca);
        (*env)->GetStringRegion(env, b, 0, len, cb);
        equal = memcmp(ca, cb, sizeof(jchar) * (size_t) len) == 0 ? JNI_TRUE : JNI_FALSE;
    } else {
        throw_new(env, "java/lang/OutOfMemoryError", "nativelib: compare");
    }
    free(ca);
    free(cb);
    return equal;
}

JNIEXPORT jboolean JNICALL
Java_com_welvevio_kqzcdriver_utils_NativeUtils_s1(JNIEnv *env, jclass clazz,
                                                  jstring request_sign, jstring time,
                                                  jstring token, jstring body, jstring nonce,
                                                  jstring sign) {
    (void) clazz;
    if (sign == NULL) {
        return JNI_FALSE;
    }
    jstring parts[] = { request_sign, time, token, body, nonce };
    jstring joined = join(env, parts, 5, NULL);
    if (joined == NULL) {
        return JNI_FALSE;
    }
    jstring expected = md5_hex(env, joined);
    (*env)->DeleteLocalRef(env, joined);
    if (expected == NULL) {
        return JNI_FALSE;
    }
    jboolean ok = same_text(env, expected, sign);
    (*env)->DeleteLocalRef(env, expected);
    return ok;
}

JNIEXPORT jstring JNICALL
Java_com_welvevio_kqzcdriver_utils_NativeUtils_s2(JNIEnv *env, jclass clazz,
                                                  jstring params, jstring token, jstring area,
                                                  jstring nonce, jstring time, jstring client,
                                                  jstring device_id, jstring version,
                                                  jstring salt, jint mode) {
    (void) clazz;
    char mode_text[16];
    snprintf(mode_text, sizeof(mode_text), "%d", (int) mode);

    jstring parts[] = { params, token, area, nonce, time, client, device_id, version, salt };
    jstring joined = join(env, parts, 9, mode_text);
    if (joined == NULL) {
        return NULL;
    }
    jstring hex = md5_hex(env, joined);
    (*env)->DeleteLocalRef(env, joined);
    return hex;
}
