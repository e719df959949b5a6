/* Stand-in for the J-Tip's native calibration library (libsmarttip), which is not here: the JNI
 * entry SmartTipCalibration.doSmartTipCalibration(dataFile, resultFile). It reads the "x<TAB>y<TAB>z"
 * samples, fits an axis-aligned ellipsoid a x2 + b y2 + c z2 + d x + e y + f z = 1 by least squares, and
 * writes what the Java side reads: the three offsets (the centre), one a line, then the three rows of a
 * diagonal matrix that scales each axis to the mean radius. Returns 1 on success, 0 when the samples
 * don't fix an ellipsoid (fewer than 9, or a singular or non-ellipsoid fit). */
#include <jni.h>
#include <math.h>
#include <stdio.h>

static int solve6(double a[6][7], double x[6])
{
    for (int c = 0; c < 6; c++) {
        int p = c;
        for (int r = c + 1; r < 6; r++)
            if (fabs(a[r][c]) > fabs(a[p][c])) p = r;
        if (fabs(a[p][c]) < 1e-30) return 0;
        for (int k = 0; k < 7; k++) { double t = a[c][k]; a[c][k] = a[p][k]; a[p][k] = t; }
        for (int r = 0; r < 6; r++) {
            if (r == c) continue;
            double f = a[r][c] / a[c][c];
            for (int k = c; k < 7; k++) a[r][k] -= f * a[c][k];
        }
    }
    for (int c = 0; c < 6; c++) x[c] = a[c][6] / a[c][c];
    return 1;
}

static int calibrate(const char *dataPath, const char *resultPath)
{
    FILE *in = fopen(dataPath, "r");
    if (!in) return 0;
    /* data scaled by the first sample's size keeps the normal equations well conditioned */
    double m[6][7] = {{0}}, x, y, z, scale = 0;
    int n = 0;
    while (fscanf(in, "%lf %lf %lf", &x, &y, &z) == 3) {
        if (scale == 0) scale = sqrt(x * x + y * y + z * z) + 1;
        x /= scale; y /= scale; z /= scale;
        double row[6] = {x * x, y * y, z * z, x, y, z};
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) m[i][j] += row[i] * row[j];
            m[i][6] += row[i];
        }
        n++;
    }
    fclose(in);
    double p[6];
    if (n < 9 || !solve6(m, p) || p[0] <= 0 || p[1] <= 0 || p[2] <= 0) return 0;
    double c[3], r[3], g = 1;
    for (int i = 0; i < 3; i++) {
        c[i] = -p[3 + i] / (2 * p[i]);
        g += p[i] * c[i] * c[i];
    }
    if (g <= 0) return 0;
    for (int i = 0; i < 3; i++) r[i] = sqrt(g / p[i]) * scale;
    double mean = (r[0] + r[1] + r[2]) / 3;
    FILE *out = fopen(resultPath, "w");
    if (!out) return 0;
    for (int i = 0; i < 3; i++) fprintf(out, "%.6f\n", c[i] * scale);
    for (int i = 0; i < 3; i++)
        fprintf(out, "%.9f %.9f %.9f\n", i == 0 ? mean / r[0] : 0.0, i == 1 ? mean / r[1] : 0.0, i == 2 ? mean / r[2] : 0.0);
    fclose(out);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_eldenia_smarttip_SmartTipCalibration_doSmartTipCalibration(
        JNIEnv *env, jobject self, jstring dataFile, jstring resultFile)
{
    const char *data = (*env)->GetStringUTFChars(env, dataFile, NULL);
    const char *result = (*env)->GetStringUTFChars(env, resultFile, NULL);
    int ok = calibrate(data, result);
    (*env)->ReleaseStringUTFChars(env, dataFile, data);
    (*env)->ReleaseStringUTFChars(env, resultFile, result);
    return ok;
}
