/* Stand-in for the station's calibration library "jserver" (JNI of JMateCSModel): handles of open
 * connections, and an identity calibration that only changes units between the station's readings
 * (arcseconds, millimetres) and the classic ones (degrees, metres). Not the maker's calibration. */
#include <jni.h>

#define MAX_HANDLES 16
static int open_handles[MAX_HANDLES];

static int is_open(jint h) { return h > 0 && h <= MAX_HANDLES && open_handles[h - 1]; }

static jint convert(JNIEnv *env, jint h, jdouble a, jdouble b, jdouble c, jdoubleArray out, double angle, double dist)
{
    if (!is_open(h) || out == NULL || (*env)->GetArrayLength(env, out) < 3)
        return 0;
    jdouble r[3] = { a * angle, b * angle, c * dist };
    (*env)->SetDoubleArrayRegion(env, out, 0, 3, r);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_eldenia_jmate_communication_JMateCSModel_connectToJServer(JNIEnv *env, jobject self, jstring server)
{
    for (int i = 0; i < MAX_HANDLES; i++) {
        if (!open_handles[i]) {
            open_handles[i] = 1;
            return i + 1;
        }
    }
    return -1;
}

/* arcseconds, arcseconds, millimetres -> degrees, degrees, metres */
JNIEXPORT jint JNICALL Java_com_eldenia_jmate_communication_JMateCSModel_convertToClassic(JNIEnv *env, jobject self, jint h, jdouble ha, jdouble va, jdouble d, jdoubleArray out)
{
    return convert(env, h, ha, va, d, out, 1.0 / 3600.0, 1.0 / 1000.0);
}

/* degrees, degrees, metres -> arcseconds, arcseconds, millimetres */
JNIEXPORT jint JNICALL Java_com_eldenia_jmate_communication_JMateCSModel_convertToDevice(JNIEnv *env, jobject self, jint h, jdouble ha, jdouble va, jdouble d, jdoubleArray out)
{
    return convert(env, h, ha, va, d, out, 3600.0, 1000.0);
}

JNIEXPORT void JNICALL Java_com_eldenia_jmate_communication_JMateCSModel_disconnectFromServer(JNIEnv *env, jobject self, jint h)
{
    if (is_open(h))
        open_handles[h - 1] = 0;
}
