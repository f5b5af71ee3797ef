/*
 * Stand-in for the game engine (the C++ game, libmonsterstrike.so), which is not rebuilt.
 * It implements every `native` method that the project's Java declares: the build generates
 * one small JNI function per method (EngineStubGenerator.java) over the helpers below.
 * A call from Java prints one line, "engine: Class.method(arguments)", on System.out.
 * A value that Java asks of the engine comes from a setting: the system property
 * "engine.<method>" (or "engine.<Class>.<method>"), else the same key, less "engine.",
 * in the properties file named by the system property "engine.settings".
 * With no setting, the engine answers 0, false or null.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "engine.h"

static void ec_append(call_t *c, const char *s, size_t n) {
    if (c->len + n + 1 > c->cap) {
        size_t cap = (c->len + n + 1) * 2;
        char *b = realloc(c->buf == c->small ? NULL : c->buf, cap);
        if (!b) return;
        if (c->buf == c->small) memcpy(b, c->small, c->len);
        c->buf = b;
        c->cap = cap;
    }
    memcpy(c->buf + c->len, s, n);
    c->len += n;
    c->buf[c->len] = 0;
}

static void ec_puts(call_t *c, const char *s) { ec_append(c, s, strlen(s)); }

static void ec_sep(call_t *c) { if (c->args++ > 0) ec_puts(c, ", "); }

void ec_begin(call_t *c, const char *cls, const char *method) {
    c->buf = c->small;
    c->cap = sizeof(c->small);
    c->len = 0;
    c->args = 0;
    c->small[0] = 0;
    ec_puts(c, "engine: ");
    ec_puts(c, cls);
    ec_puts(c, ".");
    ec_puts(c, method);
    ec_puts(c, "(");
}

void ec_long(call_t *c, long long v) {
    char s[32];
    ec_sep(c);
    snprintf(s, sizeof s, "%lld", v);
    ec_puts(c, s);
}

void ec_double(call_t *c, double v) {
    char s[64];
    ec_sep(c);
    snprintf(s, sizeof s, "%g", v);
    ec_puts(c, s);
}

void ec_bool(call_t *c, int v) { ec_sep(c); ec_puts(c, v ? "true" : "false"); }

void ec_string(JNIEnv *env, call_t *c, jstring s) {
    ec_sep(c);
    if (s == NULL) { ec_puts(c, "null"); return; }
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    ec_puts(c, "\"");
    if (u) { ec_puts(c, u); (*env)->ReleaseStringUTFChars(env, s, u); }
    ec_puts(c, "\"");
}

/* Any other object: arrays by their length, other objects by String.valueOf. */
void ec_object(JNIEnv *env, call_t *c, jobject o, int is_array) {
    if (o == NULL) { ec_sep(c); ec_puts(c, "null"); return; }
    if (is_array) {
        char s[48];
        ec_sep(c);
        snprintf(s, sizeof s, "array[%d]", (int) (*env)->GetArrayLength(env, (jarray) o));
        ec_puts(c, s);
        return;
    }
    jclass str = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, str, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (jstring) (*env)->CallStaticObjectMethod(env, str, valueOf, o);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); text = NULL; }
    ec_string(env, c, text);
}

void ec_end(JNIEnv *env, call_t *c) {
    ec_puts(c, ")");
    jthrowable pending = (*env)->ExceptionOccurred(env);
    if (pending) (*env)->ExceptionClear(env);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass ps = (*env)->FindClass(env, "java/io/PrintStream");
    jmethodID println = (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V");
    jstring line = (*env)->NewStringUTF(env, c->buf);
    (*env)->CallVoidMethod(env, out, println, line);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (c->buf != c->small) free(c->buf);
    c->buf = c->small;
    if (pending) (*env)->Throw(env, pending);
}

static jstring system_property(JNIEnv *env, const char *key) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring k = (*env)->NewStringUTF(env, key);
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, k);
}

/* Looks key up in the settings file; returns a malloc'd value or NULL. */
static char *settings_file_value(JNIEnv *env, const char *key) {
    jstring path = system_property(env, "engine.settings");
    if (path == NULL) return NULL;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "r");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!f) return NULL;
    char line[4096];
    char *found = NULL;
    size_t klen = strlen(key);
    while (!found && fgets(line, sizeof line, f)) {
        if (line[0] == '#' || strncmp(line, key, klen) != 0 || line[klen] != '=') continue;
        char *v = line + klen + 1;
        v[strcspn(v, "\r\n")] = 0;
        found = strdup(v);
    }
    fclose(f);
    return found;
}

/* The setting for cls.method, or for method alone; a malloc'd string or NULL. */
static char *setting(JNIEnv *env, const char *cls, const char *method) {
    char keys[2][512];
    snprintf(keys[0], sizeof keys[0], "%s.%s", cls, method);
    snprintf(keys[1], sizeof keys[1], "%s", method);
    for (int i = 0; i < 2; i++) {
        char prop[600];
        snprintf(prop, sizeof prop, "engine.%s", keys[i]);
        jstring v = system_property(env, prop);
        if (v != NULL) {
            const char *u = (*env)->GetStringUTFChars(env, v, NULL);
            char *r = strdup(u);
            (*env)->ReleaseStringUTFChars(env, v, u);
            return r;
        }
    }
    for (int i = 0; i < 2; i++) {
        char *r = settings_file_value(env, keys[i]);
        if (r) return r;
    }
    return NULL;
}

jlong ev_long(JNIEnv *env, const char *cls, const char *method) {
    char *v = setting(env, cls, method);
    jlong r = v ? strtoll(v, NULL, 10) : 0;
    free(v);
    return r;
}

jdouble ev_double(JNIEnv *env, const char *cls, const char *method) {
    char *v = setting(env, cls, method);
    jdouble r = v ? strtod(v, NULL) : 0;
    free(v);
    return r;
}

jboolean ev_bool(JNIEnv *env, const char *cls, const char *method) {
    char *v = setting(env, cls, method);
    jboolean r = v && (strcmp(v, "true") == 0 || strcmp(v, "1") == 0);
    free(v);
    return r;
}

jstring ev_string(JNIEnv *env, const char *cls, const char *method) {
    char *v = setting(env, cls, method);
    jstring r = v ? (*env)->NewStringUTF(env, v) : NULL;
    free(v);
    return r;
}

jbyteArray ev_bytes(JNIEnv *env, const char *cls, const char *method) {
    char *v = setting(env, cls, method);
    if (!v) return NULL;
    jsize n = (jsize) strlen(v);
    jbyteArray r = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, r, 0, n, (const jbyte *) v);
    free(v);
    return r;
}
