/*
 * Stand-in for the native sensor calibration library that the calibration-library test main in
 * com.cydezo.talon.logxml loads with System.loadLibrary (a Windows DLL in the product). It reads
 * the sensor XML file it is given and reports how many samples it holds; it computes no
 * calibration. The build compiles it into the "native" folder of the build directory.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int initialized_ = 0;

JNIEXPORT jboolean JNICALL Java_com_cydezo_talon_logxml_HillcrestCalibrationDllTest_initializeNative(JNIEnv *env, jclass cls)
{
    initialized_ = 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_cydezo_talon_logxml_HillcrestCalibrationDllTest_terminateNative(JNIEnv *env, jclass cls)
{
    initialized_ = 0;
}

/* Returns the number of <sample elements in the file, or -1 if it cannot be read. */
JNIEXPORT jint JNICALL Java_com_cydezo_talon_logxml_HillcrestCalibrationDllTest_calibrateNative(JNIEnv *env, jclass cls, jstring filename)
{
    const char *name;
    const char *tag = "<sample";
    size_t matched = 0;
    int samples = 0;
    int c;
    FILE *f;

    if (!initialized_ || filename == NULL) {
        return -1;
    }
    name = (*env)->GetStringUTFChars(env, filename, NULL);
    f = fopen(name, "r");
    if (f == NULL) {
        fprintf(stderr, "calibrateNative: cannot read %s\n", name);
        (*env)->ReleaseStringUTFChars(env, filename, name);
        return -1;
    }
    while ((c = fgetc(f)) != EOF) {
        if (c == tag[matched]) {
            if (++matched == strlen(tag)) {
                c = fgetc(f);
                if (c == ' ' || c == '>' || c == '/' || c == '\t' || c == '\n' || c == '\r') {
                    samples++;
                }
                matched = 0;
            }
        } else {
            matched = (c == tag[0]) ? 1 : 0;
        }
    }
    fclose(f);
    printf("calibrateNative: %s: %d samples\n", name, samples);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, filename, name);
    return samples;
}
