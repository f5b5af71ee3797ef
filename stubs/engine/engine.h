/* Helpers of the engine stand-in (see engine.c). */
#ifndef ENGINE_STUB_H
#define ENGINE_STUB_H
#include <jni.h>
#include <stddef.h>

typedef struct {
    char small[512];
    char *buf;
    size_t len, cap;
    int args;
} call_t;

void ec_begin(call_t *c, const char *cls, const char *method);
void ec_long(call_t *c, long long v);
void ec_double(call_t *c, double v);
void ec_bool(call_t *c, int v);
void ec_string(JNIEnv *env, call_t *c, jstring s);
void ec_object(JNIEnv *env, call_t *c, jobject o, int is_array);
void ec_end(JNIEnv *env, call_t *c);

jlong ev_long(JNIEnv *env, const char *cls, const char *method);
jdouble ev_double(JNIEnv *env, const char *cls, const char *method);
jboolean ev_bool(JNIEnv *env, const char *cls, const char *method);
jstring ev_string(JNIEnv *env, const char *cls, const char *method);
jbyteArray ev_bytes(JNIEnv *env, const char *cls, const char *method);
#endif
