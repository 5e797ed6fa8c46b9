/*
 * Stand-in for the native library ObserverUninstall (a device-level uninstall watcher, which
 * can't be had here). It keeps what it is given: init() records the package and its callbacks
 * and answers 0; updateData() keeps the data for a package that init() saw and answers 0, or
 * answers -1 for a package that init() never saw. It watches nothing.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_PACKAGES 16

static char *packages[MAX_PACKAGES];
static char *data[MAX_PACKAGES];
static int count;

static char *copy(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *result = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return result;
}

static int find(const char *package) {
    for (int i = 0; i < count; i++) {
        if (package != NULL && strcmp(packages[i], package) == 0) return i;
    }
    return -1;
}

JNIEXPORT jint JNICALL Java_com_lanlanix_test_jniclass_ObserverUninstall_init(
        JNIEnv *env, jobject self, jstring onSuccess, jstring onUpdate, jstring packageName) {
    char *package = copy(env, packageName);
    if (package == NULL) return -1;
    if (find(package) >= 0) {
        free(package);
        return 0;
    }
    if (count == MAX_PACKAGES) {
        free(package);
        return -1;
    }
    packages[count] = package;
    data[count] = copy(env, onUpdate);
    count++;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lanlanix_test_jniclass_ObserverUninstall_updateData(
        JNIEnv *env, jobject self, jstring newData, jstring packageName, jstring onSuccess) {
    char *package = copy(env, packageName);
    int i = find(package);
    free(package);
    if (i < 0) return -1;
    free(data[i]);
    data[i] = copy(env, newData);
    return 0;
}
