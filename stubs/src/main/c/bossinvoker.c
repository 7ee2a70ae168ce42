/*
 * 替身：JNI 后台库 libbossinvoker（原为经本地客户端调用 Tuxedo 服务的库），
 * 供 com.ralsarex.syscomp.mwji.impl.BossInvoker.JNIcInvFunc 使用，由 stubs 模块的构建用 gcc 编译。
 * 请求 "服务名?NAME=value&NAME=value"，应答 "NAME=value&NAME=value"。
 * 与 Tuxedo 域替身一样只提供 TOUPPER（把各值转为大写）；其他服务抛出 RuntimeException（TPENOENT 6）。
 * 服务地址 svrAddr 在替身中只用于错误信息。
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_com_ralsarex_syscomp_mwji_impl_BossInvoker_JNIcInvFunc(JNIEnv *env, jclass cls, jstring param, jstring svrAddr)
{
    const char *req = (*env)->GetStringUTFChars(env, param, NULL);
    const char *query = strchr(req, '?');
    size_t svclen = query ? (size_t) (query - req) : strlen(req);
    jstring result = NULL;

    if (svclen != strlen("TOUPPER") || strncmp(req, "TOUPPER", svclen) != 0) {
        const char *addr = (*env)->GetStringUTFChars(env, svrAddr, NULL);
        char msg[512];
        snprintf(msg, sizeof msg, "TPENOENT(6): 服务 %.*s 不存在 [%s]", (int) svclen, req, addr);
        (*env)->ReleaseStringUTFChars(env, svrAddr, addr);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), msg);
    } else {
        char *rsp = strdup(query ? query + 1 : "");
        int in_value = 0;
        for (char *p = rsp; *p; p++) {
            if (*p == '&')
                in_value = 0;
            else if (in_value)
                *p = toupper((unsigned char) *p);
            else if (*p == '=')
                in_value = 1;
        }
        result = (*env)->NewStringUTF(env, rsp);
        free(rsp);
    }
    (*env)->ReleaseStringUTFChars(env, param, req);
    return result;
}
