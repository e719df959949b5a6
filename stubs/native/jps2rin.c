/* Stand-in for the JPS to RINEX converter library "jps2rin" (JNI of JPS2RinMainActivity.jps2rnx); not the
 * converter. It reads the option lines the screen builds (-i file, -n name, -o folder, -V version index,
 * -G/-R/-E/-W systems left out, -DCM decimation, -ANT "id;height;..."), scans the GREIS messages of the
 * file (2 id characters, 3 hex digits of length, body) and writes <folder>/<name>.<yy>O: a RINEX 2
 * observation header (marker = name, approximate position from the first PG or PO message, time of the
 * first epoch) and one epoch line per "~~" time message with the satellites of its SI message; no
 * observation values. Returns 0, or 2 when the input can't be read, 3 when the output can't be written,
 * 4 when the log holds no epoch (no time message). */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct scan {
    int year, month, day, have_pos, have_time, nsat, dcm;
    long tod, first_tod;
    double xyz[3];
    char sats[64][4], skip[8];
};

static double get_f8(const unsigned char *p) { double d; memcpy(&d, p, 8); return d; }

static int msg_len(const unsigned char *h)
{
    int len = 0;
    for (int i = 0; i < 2; i++)
        if (h[i] < '0' || h[i] > '~')
            return -1;
    for (int i = 2; i < 5; i++) {
        int c = h[i], d = c >= '0' && c <= '9' ? c - '0' : c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1;
        if (d < 0)
            return -1;
        len = len * 16 + d;
    }
    return len;
}

static void flush_epoch(struct scan *s, FILE *out)
{
    if (!s->have_time || (s->dcm > 0 && s->tod % (s->dcm * 1000L) != 0))
        return;
    fprintf(out, " %02d %2d %2d %2d %2d%11.7f  0%3d", s->year % 100, s->month, s->day, (int) (s->tod / 3600000),
            (int) (s->tod / 60000 % 60), s->tod % 60000 / 1000.0, s->nsat);
    for (int i = 0; i < s->nsat; i++)
        fprintf(out, "%s%s", i > 0 && i % 12 == 0 ? "\n                                " : "", s->sats[i]);
    fprintf(out, "\n");
}

/* out == NULL: collects date, first position and first time; otherwise writes the epoch lines. */
static void scan_file(const unsigned char *b, long n, struct scan *s, FILE *out)
{
    for (long i = 0; i + 5 <= n;) {
        int len = msg_len(b + i);
        if (len < 0 || i + 5 + len > n) {
            i++;
            continue;
        }
        const unsigned char *body = b + i + 5;
        if (!memcmp(b + i, "RD", 2) && len >= 5 && !s->year) {
            s->year = body[0] | body[1] << 8;
            s->month = body[2];
            s->day = body[3];
        } else if (!memcmp(b + i, "~~", 2) && len >= 5) {
            if (out)
                flush_epoch(s, out);
            s->tod = body[0] | body[1] << 8 | body[2] << 16 | (long) body[3] << 24;
            s->nsat = 0;
            if (!s->have_time)
                s->first_tod = s->tod;
            s->have_time = 1;
        } else if (!memcmp(b + i, "PG", 2) && len >= 25 && !s->have_pos) {
            double lat = get_f8(body), lon = get_f8(body + 8), h = get_f8(body + 16);
            double a = 6378137.0, f = 1 / 298.257223563, e2 = f * (2 - f);
            double nr = a / sqrt(1 - e2 * sin(lat) * sin(lat));
            s->xyz[0] = (nr + h) * cos(lat) * cos(lon);
            s->xyz[1] = (nr + h) * cos(lat) * sin(lon);
            s->xyz[2] = (nr * (1 - e2) + h) * sin(lat);
            s->have_pos = 1;
        } else if (!memcmp(b + i, "PO", 2) && len >= 25 && !s->have_pos) {
            for (int k = 0; k < 3; k++)
                s->xyz[k] = get_f8(body + 8 * k);
            s->have_pos = 1;
        } else if (!memcmp(b + i, "SI", 2) && out) {
            s->nsat = 0;
            for (int k = 0; k < len - 1 && s->nsat < 64; k++) {
                int usi = body[k];
                char sys = usi >= 1 && usi <= 37 ? 'G' : usi >= 38 && usi <= 70 ? 'R' : usi >= 71 && usi <= 119 ? 'E' : usi >= 120 && usi <= 142 ? 'S' : 0;
                int prn = sys == 'G' ? usi : sys == 'R' ? usi - 37 : sys == 'E' ? usi - 70 : usi - 100;
                if (sys && !strchr(s->skip, sys))
                    sprintf(s->sats[s->nsat++], "%c%02d", sys, prn);
            }
        }
        i += 5 + len;
    }
    if (out)
        flush_epoch(s, out);
}

JNIEXPORT jint JNICALL Java_com_eldenia_jps2rin_JPS2RinMainActivity_jps2rnx(JNIEnv *env, jobject self, jstring options)
{
    const char *opts = (*env)->GetStringUTFChars(env, options, NULL);
    char *text = strdup(opts), *in = NULL, *name = "", *dir = ".", *ant = "", *v;
    (*env)->ReleaseStringUTFChars(env, options, opts);
    struct scan s = { 0 };
    int version = 1, result = 0;
    double ant_h = 0;
    for (char *o = strtok(text, "\n"); o; o = strtok(NULL, "\n")) {
        if (!strcmp(o, "-G") || !strcmp(o, "-R") || !strcmp(o, "-E") || !strcmp(o, "-W"))
            strncat(s.skip, o[1] == 'W' ? "S" : o + 1, 1);
        else if (!strcmp(o, "-CO") || !strcmp(o, "-Z") || !(v = strtok(NULL, "\n")))
            continue;
        else if (!strcmp(o, "-i"))
            in = v;
        else if (!strcmp(o, "-n"))
            name = v;
        else if (!strcmp(o, "-o"))
            dir = v;
        else if (!strcmp(o, "-V"))
            version = atoi(v);
        else if (!strcmp(o, "-DCM"))
            s.dcm = atoi(v);
        else if (!strcmp(o, "-ANT")) {
            ant = v;
            char *semi = strchr(v, ';');
            if (semi) {
                *semi = 0;
                ant_h = atof(semi + 1);
            }
        }
    }

    FILE *f = in ? fopen(in, "rb") : NULL;
    unsigned char *buf = NULL;
    long n = 0;
    if (f && !fseek(f, 0, SEEK_END) && (n = ftell(f)) >= 0 && !fseek(f, 0, SEEK_SET) && (buf = malloc(n + 1)) != NULL)
        n = (long) fread(buf, 1, n, f);
    if (f)
        fclose(f);
    if (!buf) {
        free(text);
        return 2;
    }

    scan_file(buf, n, &s, NULL);
    if (!s.have_time) {
        free(buf);
        free(text);
        return 4;
    }
    char path[4096];
    snprintf(path, sizeof path, "%s/%s.%02dO", dir, name, s.year % 100);
    FILE *out = fopen(path, "w");
    if (!out) {
        result = 3;
    } else {
        fprintf(out, "%9.2f%11s%-20s%-20s%s\n", version == 0 ? 2.10 : version == 2 ? 2.12 : 2.11, "", "OBSERVATION DATA", "M (MIXED)", "RINEX VERSION / TYPE");
        fprintf(out, "%-20s%-40s%s\n", "JPS2RIN STAND-IN", "", "PGM / RUN BY / DATE");
        fprintf(out, "%-60s%s\n", name, "MARKER NAME");
        fprintf(out, "%-20s%-40s%s\n", "", ant, "ANT # / TYPE");
        fprintf(out, "%14.4f%14.4f%14.4f%18s%s\n", s.xyz[0], s.xyz[1], s.xyz[2], "", "APPROX POSITION XYZ");
        fprintf(out, "%14.4f%14.4f%14.4f%18s%s\n", ant_h, 0.0, 0.0, "", "ANTENNA: DELTA H/E/N");
        fprintf(out, "%6d%54s%s\n", 0, "", "# / TYPES OF OBSERV");
        if (s.have_time)
            fprintf(out, "%6d%6d%6d%6d%6d%13.7f%5s%-3s%9s%s\n", s.year, s.month, s.day, (int) (s.first_tod / 3600000),
                    (int) (s.first_tod / 60000 % 60), s.first_tod % 60000 / 1000.0, "", "GPS", "", "TIME OF FIRST OBS");
        fprintf(out, "%60s%s\n", "", "END OF HEADER");
        s.have_time = 0;
        scan_file(buf, n, &s, out);
        if (fclose(out))
            result = 3;
    }
    free(buf);
    free(text);
    return result;
}
