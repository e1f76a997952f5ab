/* The natives of classes.Livemp3Conversion over Debian's LAME: raw 16-bit mono 16 kHz
 * big-endian PCM (as DataOutputStream.writeShort writes it) to MP3. */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

#define IN_RATE 16000
#define CHUNK 4096

/* initEncoder keeps the settings; every encodeFile runs a fresh encoder with them. */
static int channels, outRate, bitRate, mpegMode, quality, ready;

JNIEXPORT void JNICALL Java_com_calvirel_mylynel_classes_Livemp3Conversion_initEncoder(JNIEnv *env,
		jobject self, jint numChannels, jint sampleRate, jint brate, jint mode, jint q)
{
	channels = numChannels;
	outRate = sampleRate;
	bitRate = brate;
	mpegMode = mode;
	quality = q;
	ready = 1;
}

JNIEXPORT void JNICALL Java_com_calvirel_mylynel_classes_Livemp3Conversion_destroyEncoder(JNIEnv *env, jobject self)
{
	ready = 0;
}

static int encode(FILE *in, FILE *out)
{
	unsigned char raw[CHUNK * 2];
	short pcm[CHUNK];
	unsigned char mp3[CHUNK * 5 / 4 + 7200];
	size_t n, i;
	int len, err = 0;
	lame_t lame = lame_init();

	if (lame == NULL)
		return -3;
	lame_set_num_channels(lame, channels);
	lame_set_in_samplerate(lame, IN_RATE);
	lame_set_out_samplerate(lame, outRate);
	lame_set_brate(lame, bitRate);
	lame_set_mode(lame, (MPEG_mode) mpegMode);
	lame_set_quality(lame, quality);
	if (lame_init_params(lame) < 0) {
		lame_close(lame);
		return -4;
	}
	while (!err && (n = fread(raw, 2, CHUNK, in)) > 0) {
		for (i = 0; i < n; i++)
			pcm[i] = (short) (raw[2 * i] << 8 | raw[2 * i + 1]);
		/* the recording is mono: the same samples feed both channels when two are asked for */
		len = lame_encode_buffer(lame, pcm, pcm, (int) n, mp3, sizeof mp3);
		err = len < 0 || fwrite(mp3, 1, len, out) != (size_t) len;
	}
	len = lame_encode_flush(lame, mp3, sizeof mp3);
	err = err || len < 0 || fwrite(mp3, 1, len, out) != (size_t) len;
	if (!err)
		lame_mp3_tags_fid(lame, out);	/* fills the Info frame: length and encoder delay */
	lame_close(lame);
	return err ? -5 : 0;
}

/* 0 when the MP3 is written, negative when the encoder is not set up or a file fails. */
JNIEXPORT jint JNICALL Java_com_calvirel_mylynel_classes_Livemp3Conversion_encodeFile(JNIEnv *env,
		jobject self, jstring source, jstring target)
{
	const char *src, *dst;
	FILE *in, *out = NULL;
	int result;

	if (!ready || source == NULL || target == NULL)
		return -1;
	src = (*env)->GetStringUTFChars(env, source, NULL);
	dst = (*env)->GetStringUTFChars(env, target, NULL);
	in = fopen(src, "rb");
	if (in != NULL && (out = fopen(dst, "w+b")) != NULL)
		result = encode(in, out);
	else
		result = -2;
	if (out != NULL && fclose(out) != 0)
		result = -5;
	if (in != NULL)
		fclose(in);
	(*env)->ReleaseStringUTFChars(env, source, src);
	(*env)->ReleaseStringUTFChars(env, target, dst);
	return result;
}
