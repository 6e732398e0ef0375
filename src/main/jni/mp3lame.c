/*
 * JNI glue for com.cyvonia.recorder.Mp3Encoder on LAME (libmp3lame). One encoder at a time; a
 * lock keeps close() from freeing it while another thread encodes.
 */
#include <jni.h>
#include <lame/lame.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>

#define FILE_BUFFER_SAMPLES 8192

static lame_global_flags *gf = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void close_encoder(void)
{
	if (gf != NULL) {
		lame_close(gf);
		gf = NULL;
	}
}

static void open_encoder(int channels, int in_rate, int out_rate, int bitrate, int mode, int quality)
{
	pthread_mutex_lock(&lock);
	close_encoder();
	gf = lame_init();
	lame_set_num_channels(gf, channels);
	lame_set_in_samplerate(gf, in_rate);
	if (out_rate > 0) {
		lame_set_out_samplerate(gf, out_rate);
	}
	lame_set_brate(gf, bitrate);
	lame_set_mode(gf, (MPEG_mode) mode);
	lame_set_quality(gf, quality);
	if (lame_init_params(gf) < 0) {
		close_encoder();
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_cyvonia_recorder_Mp3Encoder_open1(JNIEnv *env, jobject obj,
		jint channels, jint in_rate, jint bitrate, jint mode, jint quality)
{
	open_encoder(channels, in_rate, 0, bitrate, mode, quality);
}

JNIEXPORT void JNICALL Java_com_cyvonia_recorder_Mp3Encoder_open2(JNIEnv *env, jobject obj,
		jint channels, jint in_rate, jint out_rate, jint bitrate, jint mode, jint quality)
{
	open_encoder(channels, in_rate, out_rate, bitrate, mode, quality);
}

JNIEXPORT jint JNICALL Java_com_cyvonia_recorder_Mp3Encoder_encode(JNIEnv *env, jobject obj,
		jshortArray left, jshortArray right, jint samples, jbyteArray mp3buf)
{
	int result = -1;
	jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
	jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	jsize size = (*env)->GetArrayLength(env, mp3buf);

	pthread_mutex_lock(&lock);
	if (gf != NULL) {
		result = lame_encode_buffer(gf, l, r, samples, (unsigned char *) out, size);
	}
	pthread_mutex_unlock(&lock);

	(*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return result;
}

JNIEXPORT jint JNICALL Java_com_cyvonia_recorder_Mp3Encoder_flush(JNIEnv *env, jobject obj,
		jbyteArray mp3buf)
{
	int result = -1;
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	jsize size = (*env)->GetArrayLength(env, mp3buf);

	pthread_mutex_lock(&lock);
	if (gf != NULL) {
		result = lame_encode_flush(gf, (unsigned char *) out, size);
	}
	pthread_mutex_unlock(&lock);

	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return result;
}

JNIEXPORT void JNICALL Java_com_cyvonia_recorder_Mp3Encoder_close(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&lock);
	close_encoder();
	pthread_mutex_unlock(&lock);
}

/* Encodes a raw 16-bit PCM file (interleaved when the encoder takes two channels) into an MP3
 * file with the settings open gave. Returns 0, or a negative value on failure. */
JNIEXPORT jint JNICALL Java_com_cyvonia_recorder_Mp3Encoder_encodeFile(JNIEnv *env, jobject obj,
		jstring source_path, jstring target_path)
{
	const char *source_name = (*env)->GetStringUTFChars(env, source_path, NULL);
	const char *target_name = (*env)->GetStringUTFChars(env, target_path, NULL);
	FILE *source = fopen(source_name, "rb");
	FILE *target = source != NULL ? fopen(target_name, "wb") : NULL;
	int result = -1;

	pthread_mutex_lock(&lock);
	if (gf != NULL && target != NULL) {
		int channels = lame_get_num_channels(gf);
		short pcm[FILE_BUFFER_SAMPLES * 2];
		int mp3_size = FILE_BUFFER_SAMPLES * 5 / 4 + 7200;
		unsigned char *mp3 = malloc(mp3_size);
		size_t read;
		int written = 0;

		while (written >= 0 && (read = fread(pcm, sizeof(short) * channels, FILE_BUFFER_SAMPLES, source)) > 0) {
			written = channels == 2
					? lame_encode_buffer_interleaved(gf, pcm, read, mp3, mp3_size)
					: lame_encode_buffer(gf, pcm, pcm, read, mp3, mp3_size);
			if (written > 0) {
				fwrite(mp3, 1, written, target);
			}
		}
		if (written >= 0) {
			written = lame_encode_flush(gf, mp3, mp3_size);
		}
		if (written >= 0) {
			fwrite(mp3, 1, written, target);
			result = 0;
		}
		free(mp3);
	}
	pthread_mutex_unlock(&lock);

	if (target != NULL) {
		fclose(target);
	}
	if (source != NULL) {
		fclose(source);
	}
	(*env)->ReleaseStringUTFChars(env, source_path, source_name);
	(*env)->ReleaseStringUTFChars(env, target_path, target_name);
	return result;
}
