/*
 * Stand-in for the app's native library (libdrateto-1.0.so, named by the so_name and so_ver strings),
 * loaded by com.drateto.jni.RunMain.Load. It implements the methods of com.drateto.jni.DratetoJni that the
 * Java side calls (through RunMain, from CryptUtil), as reversible pairs with a key of its own:
 *   g / it : XOR_Encrypt / XOR_Decrypt, an XOR key stream (its own inverse);
 *   c / e  : Encrypt_cbc / Decrypt_cbc, XTEA in CBC mode with PKCS#7 padding.
 * The key arguments are ignored: the callers pass the data itself as the key.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static const uint32_t KEY[4] = {0x44726174u, 0x65746f4bu, 0x65793230u, 0x31395374u};
static const uint8_t IV[8] = {0x13, 0x57, 0x9b, 0xdf, 0x24, 0x68, 0xac, 0xe0};

static void xtea_enc(uint32_t v[2]) {
    uint32_t v0 = v[0], v1 = v[1], sum = 0, delta = 0x9E3779B9u;
    for (int i = 0; i < 32; i++) {
        v0 += (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + KEY[sum & 3]);
        sum += delta;
        v1 += (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + KEY[(sum >> 11) & 3]);
    }
    v[0] = v0; v[1] = v1;
}

static void xtea_dec(uint32_t v[2]) {
    uint32_t v0 = v[0], v1 = v[1], delta = 0x9E3779B9u, sum = delta * 32;
    for (int i = 0; i < 32; i++) {
        v1 -= (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + KEY[(sum >> 11) & 3]);
        sum -= delta;
        v0 -= (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + KEY[sum & 3]);
    }
    v[0] = v0; v[1] = v1;
}

static void load_block(const uint8_t *b, uint32_t v[2]) {
    v[0] = (uint32_t)b[0] << 24 | (uint32_t)b[1] << 16 | (uint32_t)b[2] << 8 | b[3];
    v[1] = (uint32_t)b[4] << 24 | (uint32_t)b[5] << 16 | (uint32_t)b[6] << 8 | b[7];
}

static void store_block(const uint32_t v[2], uint8_t *b) {
    for (int i = 0; i < 4; i++) {
        b[i] = (uint8_t)(v[0] >> (24 - 8 * i));
        b[4 + i] = (uint8_t)(v[1] >> (24 - 8 * i));
    }
}

static jbyteArray to_java(JNIEnv *env, const uint8_t *data, jsize len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *)data);
    return out;
}

static uint8_t *from_java(JNIEnv *env, jbyteArray in, jsize *len) {
    if (in == NULL) return NULL;
    *len = (*env)->GetArrayLength(env, in);
    uint8_t *buf = malloc(*len + 8);
    (*env)->GetByteArrayRegion(env, in, 0, *len, (jbyte *)buf);
    return buf;
}

static jbyteArray xor_stream(JNIEnv *env, jbyteArray in) {
    jsize len;
    uint8_t *buf = from_java(env, in, &len);
    if (buf == NULL) return NULL;
    uint32_t state = 0x2545F491u;
    for (jsize i = 0; i < len; i++) {
        state ^= state << 13; state ^= state >> 17; state ^= state << 5;
        buf[i] ^= (uint8_t)(state ^ KEY[i & 3]);
    }
    jbyteArray out = to_java(env, buf, len);
    free(buf);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_drateto_jni_DratetoJni_g(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key, jint mode) {
    return xor_stream(env, data);
}

JNIEXPORT jbyteArray JNICALL Java_com_drateto_jni_DratetoJni_it(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key, jint mode) {
    return xor_stream(env, data);
}

JNIEXPORT jbyteArray JNICALL Java_com_drateto_jni_DratetoJni_c(JNIEnv *env, jclass cls, jbyteArray plain, jbyteArray iv) {
    jsize len;
    uint8_t *buf = from_java(env, plain, &len);
    if (buf == NULL) return NULL;
    jsize pad = 8 - len % 8, total = len + pad;
    memset(buf + len, pad, pad);
    uint8_t prev[8];
    memcpy(prev, IV, 8);
    for (jsize off = 0; off < total; off += 8) {
        uint32_t v[2];
        for (int i = 0; i < 8; i++) buf[off + i] ^= prev[i];
        load_block(buf + off, v);
        xtea_enc(v);
        store_block(v, buf + off);
        memcpy(prev, buf + off, 8);
    }
    jbyteArray out = to_java(env, buf, total);
    free(buf);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_drateto_jni_DratetoJni_e(JNIEnv *env, jclass cls, jbyteArray cipher, jbyteArray key) {
    jsize len;
    uint8_t *buf = from_java(env, cipher, &len);
    if (buf == NULL) return NULL;
    if (len == 0 || len % 8 != 0) { free(buf); return to_java(env, (const uint8_t *)"", 0); }
    uint8_t prev[8], cur[8];
    memcpy(prev, IV, 8);
    for (jsize off = 0; off < len; off += 8) {
        uint32_t v[2];
        memcpy(cur, buf + off, 8);
        load_block(buf + off, v);
        xtea_dec(v);
        store_block(v, buf + off);
        for (int i = 0; i < 8; i++) buf[off + i] ^= prev[i];
        memcpy(prev, cur, 8);
    }
    jsize pad = buf[len - 1];
    if (pad < 1 || pad > 8) pad = 0;
    jbyteArray out = to_java(env, buf, len - pad);
    free(buf);
    return out;
}
