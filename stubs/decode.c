/*
 * Stand-in for the native "Decode" library (libDecode.so) that com.eltanix.jni loads.
 * Only the members the SDK calls are here:
 *  - Speex: hands on to Debian's libspeex (encode one frame, decode a run of frames).
 *  - HawkDecoderJni: a plain stand-in speech engine, not the vendor's recognizer. It keeps an
 *    energy envelope of each reference recording listed in decoder.conf and answers the text of
 *    the reference whose envelope is nearest to the received audio ("_F" without audio or
 *    references). Tags (the uploaded names) are accepted and not used for recognition.
 *  - ContactMatch: corrects text to the uploaded contacts and songs (edit distance one).
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>

/* ---------------------------------------------------------------- Speex */

static void *spx_encoder;
static SpeexBits spx_bits;
static const SpeexMode *spx_mode;
static int spx_quality, spx_frame_size, spx_frame_bytes;

static int encode_frame(void *state, SpeexBits *bits, const spx_int16_t *pcm, char *out, int max)
{
    speex_bits_reset(bits);
    speex_encode_int(state, (spx_int16_t *)pcm, bits);
    return speex_bits_write(bits, out, max);
}

static void *new_encoder(void)
{
    void *state = speex_encoder_init(spx_mode);
    speex_encoder_ctl(state, SPEEX_SET_QUALITY, &spx_quality);
    return state;
}

JNIEXPORT void JNICALL Java_com_eltanix_jni_Speex_init(JNIEnv *env, jclass cls, jint rate, jint level)
{
    if (spx_encoder) {
        speex_encoder_destroy(spx_encoder);
        speex_bits_destroy(&spx_bits);
    }
    spx_mode = rate == 16 ? &speex_wb_mode : &speex_nb_mode;
    spx_quality = level;
    spx_encoder = new_encoder();
    speex_encoder_ctl(spx_encoder, SPEEX_GET_FRAME_SIZE, &spx_frame_size);
    speex_bits_init(&spx_bits);
    /* the byte size of one frame at these settings, measured on a silent frame */
    void *probe = new_encoder();
    SpeexBits bits;
    spx_int16_t silence[640] = {0};
    char out[256];
    speex_bits_init(&bits);
    spx_frame_bytes = encode_frame(probe, &bits, silence, out, sizeof out);
    speex_bits_destroy(&bits);
    speex_encoder_destroy(probe);
}

/* Encodes one frame (320 samples at 16 kHz) and returns the bytes written. */
JNIEXPORT jint JNICALL Java_com_eltanix_jni_Speex_encode2(JNIEnv *env, jclass cls, jbyteArray in, jbyteArray out)
{
    if (!spx_encoder || (*env)->GetArrayLength(env, in) < spx_frame_size * 2)
        return 0;
    spx_int16_t pcm[640];
    char buf[256];
    (*env)->GetByteArrayRegion(env, in, 0, spx_frame_size * 2, (jbyte *)pcm);
    int n = encode_frame(spx_encoder, &spx_bits, pcm, buf, sizeof buf);
    if (n > (*env)->GetArrayLength(env, out))
        n = (*env)->GetArrayLength(env, out);
    (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *)buf);
    return n;
}

/* Decodes the whole frames in the first len bytes of in; returns the PCM byte count. */
JNIEXPORT jint JNICALL Java_com_eltanix_jni_Speex_decode(JNIEnv *env, jclass cls, jbyteArray in, jint len, jbyteArray out)
{
    if (!spx_mode || spx_frame_bytes <= 0 || len <= 0)
        return 0;
    jbyte *data = (*env)->GetByteArrayElements(env, in, NULL);
    int capacity = (*env)->GetArrayLength(env, out);
    void *state = speex_decoder_init(spx_mode);
    SpeexBits bits;
    speex_bits_init(&bits);
    spx_int16_t pcm[640];
    int written = 0;
    for (int pos = 0; pos + spx_frame_bytes <= len && written + spx_frame_size * 2 <= capacity;
         pos += spx_frame_bytes) {
        speex_bits_read_from(&bits, (char *)data + pos, spx_frame_bytes);
        speex_decode_int(state, &bits, pcm);
        (*env)->SetByteArrayRegion(env, out, written, spx_frame_size * 2, (jbyte *)pcm);
        written += spx_frame_size * 2;
    }
    speex_bits_destroy(&bits);
    speex_decoder_destroy(state);
    (*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
    return written;
}

/* ------------------------------------------------------- stand-in engine */

#define FRAME 320   /* 20 ms at 16 kHz */
#define POINTS 32

typedef struct {
    char *text;
    double env[POINTS];
} Reference;

typedef struct {
    Reference *refs;
    int count;
} Resource;

typedef struct {
    Resource *res;
    short *audio;
    long len, cap;
} Decoder;

/* The energy envelope: mean |sample| per frame, quiet ends trimmed, 32 points, peak = 1. */
static int envelope(const short *pcm, long samples, double *env)
{
    long frames = samples / FRAME;
    if (frames <= 0)
        return 0;
    double *energy = malloc(frames * sizeof(double)), peak = 0;
    for (long f = 0; f < frames; f++) {
        double sum = 0;
        for (int i = 0; i < FRAME; i++)
            sum += abs(pcm[f * FRAME + i]);
        energy[f] = sum / FRAME;
        if (energy[f] > peak)
            peak = energy[f];
    }
    if (peak <= 0) {
        free(energy);
        return 0;
    }
    long first = 0, last = frames - 1;
    while (energy[first] < peak * 0.1)
        first++;
    while (energy[last] < peak * 0.1)
        last--;
    long span = last - first + 1;
    for (int p = 0; p < POINTS; p++)
        env[p] = energy[first + p * span / POINTS] / peak;
    free(energy);
    return 1;
}

static short *read_pcm(const char *path, long *samples)
{
    FILE *f = fopen(path, "rb");
    if (!f)
        return NULL;
    fseek(f, 0, SEEK_END);
    long bytes = ftell(f);
    fseek(f, 0, SEEK_SET);
    short *pcm = malloc(bytes + 2);
    *samples = fread(pcm, 1, bytes, f) / 2;
    fclose(f);
    return pcm;
}

JNIEXPORT jlong JNICALL Java_com_eltanix_jni_HawkDecoderJni_initDecoder(JNIEnv *env, jobject obj, jstring conf)
{
    const char *path = (*env)->GetStringUTFChars(env, conf, NULL);
    FILE *f = fopen(path, "r");
    Resource *res = NULL;
    if (f) {
        res = calloc(1, sizeof(Resource));
        const char *slash = strrchr(path, '/');
        int dirlen = slash ? (int)(slash - path + 1) : 0;
        char line[1024], file[2048];
        while (fgets(line, sizeof line, f)) {
            line[strcspn(line, "\r\n")] = 0;
            char *tab = strchr(line, '\t');
            if (line[0] == '#' || !tab)
                continue;
            *tab = 0;
            snprintf(file, sizeof file, "%.*s%s", dirlen, path, line);
            long samples;
            short *pcm = read_pcm(file, &samples);
            Reference ref;
            if (!pcm || !envelope(pcm, samples, ref.env)) {
                fprintf(stderr, "decode stand-in: unusable reference %s\n", file);
                free(pcm);
                continue;
            }
            free(pcm);
            ref.text = strdup(tab + 1);
            res->refs = realloc(res->refs, (res->count + 1) * sizeof(Reference));
            res->refs[res->count++] = ref;
        }
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, conf, path);
    return (jlong)(intptr_t)res;
}

JNIEXPORT jlong JNICALL Java_com_eltanix_jni_HawkDecoderJni_createDecoderWithSampleRate(JNIEnv *env, jobject obj, jlong res, jint rate, jint channels)
{
    Decoder *d = calloc(1, sizeof(Decoder));
    d->res = (Resource *)(intptr_t)res;
    return (jlong)(intptr_t)d;
}

JNIEXPORT void JNICALL Java_com_eltanix_jni_HawkDecoderJni_destroyDecoder(JNIEnv *env, jobject obj, jlong handle)
{
    Decoder *d = (Decoder *)(intptr_t)handle;
    if (d) {
        free(d->audio);
        free(d);
    }
}

static jint clear_audio(jlong handle)
{
    Decoder *d = (Decoder *)(intptr_t)handle;
    if (!d)
        return -1;
    d->len = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_HawkDecoderJni_startDecoder(JNIEnv *env, jobject obj, jlong handle)
{
    return clear_audio(handle);
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_HawkDecoderJni_startDecoderWithScene(JNIEnv *env, jobject obj, jlong handle, jstring scene)
{
    return clear_audio(handle);
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_HawkDecoderJni_addStartupScene(JNIEnv *env, jobject obj, jlong handle, jstring scene)
{
    return clear_audio(handle);
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_HawkDecoderJni_processData(JNIEnv *env, jobject obj, jlong handle, jbyteArray buff, jint length)
{
    Decoder *d = (Decoder *)(intptr_t)handle;
    if (!d || length < 0 || length > (*env)->GetArrayLength(env, buff))
        return -1;
    long samples = length / 2;
    if (d->len + samples > d->cap) {
        d->cap = (d->len + samples) * 2;
        d->audio = realloc(d->audio, d->cap * sizeof(short));
    }
    (*env)->GetByteArrayRegion(env, buff, 0, samples * 2, (jbyte *)(d->audio + d->len));
    d->len += samples;
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_eltanix_jni_HawkDecoderJni_apiCreateResult(JNIEnv *env, jobject obj)
{
    return (jlong)(intptr_t)calloc(1, 1);
}

static void set_result(JNIEnv *env, jobject result, const char *text)
{
    jclass cls = (*env)->GetObjectClass(env, result);
    jmethodID setText = (*env)->GetMethodID(env, cls, "setText", "(Ljava/lang/String;)V");
    jmethodID setError = (*env)->GetMethodID(env, cls, "setError", "(I)V");
    (*env)->CallVoidMethod(env, result, setText, (*env)->NewStringUTF(env, text));
    (*env)->CallVoidMethod(env, result, setError, 0);
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_HawkDecoderJni_getResult(JNIEnv *env, jobject obj, jlong handle, jlong resultHandle, jobject result)
{
    Decoder *d = (Decoder *)(intptr_t)handle;
    if (!d)
        return -1;
    double env_in[POINTS];
    const char *text = "_F";
    if (d->res && d->res->count > 0 && envelope(d->audio, d->len, env_in)) {
        double best = INFINITY;
        for (int r = 0; r < d->res->count; r++) {
            double diff = 0;
            for (int p = 0; p < POINTS; p++)
                diff += fabs(env_in[p] - d->res->refs[r].env[p]);
            if (diff < best) {
                best = diff;
                text = d->res->refs[r].text;
            }
        }
    }
    set_result(env, result, text);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_HawkDecoderJni_initTagRes(JNIEnv *env, jobject obj, jlong handle)
{
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_eltanix_jni_HawkDecoderJni_createTagInst(JNIEnv *env, jobject obj, jlong res, jstring tag, jstring info, jfloat score)
{
    return (jlong)(intptr_t)calloc(1, 1);
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_HawkDecoderJni_addTagContext(JNIEnv *env, jobject obj, jlong handle, jstring tag, jstring context)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_HawkDecoderJni_addTextAsTag(JNIEnv *env, jobject obj, jlong handle, jstring text, jfloat score, jint pos)
{
    return handle && text ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_HawkDecoderJni_processTag(JNIEnv *env, jobject obj, jlong handle)
{
    return handle ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_HawkDecoderJni_destoryTagInst(JNIEnv *env, jobject obj, jlong handle)
{
    if (!handle)
        return -1;
    free((void *)(intptr_t)handle);
    return 0;
}

/* --------------------------------------------------------- ContactMatch */

typedef struct {
    jchar *s;
    int len;
} Entry;

static Entry *entries[3];  /* [1] contacts, [2] songs */
static int entry_count[3];
static pthread_mutex_t match_lock = PTHREAD_MUTEX_INITIALIZER;

/* Edit distance, in characters, up to a bound of 2. */
static int distance(const jchar *a, int la, const jchar *b, int lb)
{
    if (abs(la - lb) > 1)
        return 2;
    int *prev = malloc((lb + 1) * sizeof(int)), *cur = malloc((lb + 1) * sizeof(int));
    for (int j = 0; j <= lb; j++)
        prev[j] = j;
    for (int i = 1; i <= la; i++) {
        cur[0] = i;
        for (int j = 1; j <= lb; j++) {
            int best = prev[j - 1] + (a[i - 1] != b[j - 1]);
            if (prev[j] + 1 < best)
                best = prev[j] + 1;
            if (cur[j - 1] + 1 < best)
                best = cur[j - 1] + 1;
            cur[j] = best;
        }
        int *t = prev;
        prev = cur;
        cur = t;
    }
    int d = prev[lb];
    free(prev);
    free(cur);
    return d;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_ContactMatch_init(JNIEnv *env, jobject obj, jstring file)
{
    pthread_mutex_lock(&match_lock);
    for (int k = 1; k <= 2; k++) {
        for (int i = 0; i < entry_count[k]; i++)
            free(entries[k][i].s);
        entry_count[k] = 0;
    }
    pthread_mutex_unlock(&match_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_ContactMatch_add(JNIEnv *env, jobject obj, jstring text, jint kind)
{
    if (!text || kind < 1 || kind > 2)
        return -1;
    Entry e;
    e.len = (*env)->GetStringLength(env, text);
    e.s = malloc((e.len + 1) * sizeof(jchar));
    (*env)->GetStringRegion(env, text, 0, e.len, e.s);
    pthread_mutex_lock(&match_lock);
    entries[kind] = realloc(entries[kind], (entry_count[kind] + 1) * sizeof(Entry));
    entries[kind][entry_count[kind]++] = e;
    pthread_mutex_unlock(&match_lock);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_eltanix_jni_ContactMatch_update(JNIEnv *env, jobject obj, jstring text, jint mode)
{
    if (!text)
        return NULL;
    int len = (*env)->GetStringLength(env, text);
    jchar *s = malloc((len + 1) * sizeof(jchar));
    (*env)->GetStringRegion(env, text, 0, len, s);
    jchar *out = NULL;
    int outlen = 0;
    pthread_mutex_lock(&match_lock);
    if (mode == 4 || mode == 2) {
        /* the whole text against the contacts (4) or the songs (2) */
        Entry *list = entries[mode == 4 ? 1 : 2];
        int n = entry_count[mode == 4 ? 1 : 2], best = 2;
        for (int i = 0; i < n; i++) {
            int d = distance(s, len, list[i].s, list[i].len);
            if (d < best) {
                best = d;
                out = list[i].s;
                outlen = list[i].len;
            }
        }
        if (out) {
            jstring r = (*env)->NewString(env, out, outlen);
            pthread_mutex_unlock(&match_lock);
            free(s);
            return r;
        }
    } else if (mode == 1) {
        /* each run that differs from a contact in at most one character becomes that contact */
        out = malloc((len + 1) * sizeof(jchar));
        for (int i = 0; i < len;) {
            int matched = 0;
            for (int c = 0; c < entry_count[1] && !matched; c++) {
                Entry *e = &entries[1][c];
                if (e->len < 2 || i + e->len > len)
                    continue;
                int diff = 0;
                for (int j = 0; j < e->len && diff <= 1; j++)
                    diff += s[i + j] != e->s[j];
                if (diff <= 1) {
                    memcpy(out + outlen, e->s, e->len * sizeof(jchar));
                    outlen += e->len;
                    i += e->len;
                    matched = 1;
                }
            }
            if (!matched)
                out[outlen++] = s[i++];
        }
        jstring r = (*env)->NewString(env, out, outlen);
        pthread_mutex_unlock(&match_lock);
        free(out);
        free(s);
        return r;
    }
    pthread_mutex_unlock(&match_lock);
    free(s);
    return text;
}
