/*
 * Stand-in for the game engine's native library (libuniverse.so): it only receives the Context and
 * AssetManager that Helper.nativeSetContext hands over, keeps global references to both and prints
 * one line saying the engine context was set.
 */
#include <jni.h>
#include <stdio.h>

static jobject g_context = NULL;
static jobject g_asset_manager = NULL;

JNIEXPORT void JNICALL Java_com_renvanex_libuniverse_Helper_nativeSetContext(JNIEnv *env, jclass clazz,
        jobject context, jobject assetManager) {
    if (g_context != NULL) {
        (*env)->DeleteGlobalRef(env, g_context);
    }
    if (g_asset_manager != NULL) {
        (*env)->DeleteGlobalRef(env, g_asset_manager);
    }
    g_context = (*env)->NewGlobalRef(env, context);
    g_asset_manager = (*env)->NewGlobalRef(env, assetManager);
    printf("universe: engine context set\n");
    fflush(stdout);
}
