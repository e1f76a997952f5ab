/* LiveOggEncoder.pcmToOgg over libvorbisenc: raw 16-bit mono 16 kHz big-endian PCM
 * (as DataOutputStream.writeShort writes it) to Ogg Vorbis. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <vorbis/vorbisenc.h>

#define RATE 16000
#define CHUNK 1024

static int writePages(ogg_stream_state *os, FILE *out, int flush)
{
	ogg_page og;

	while (flush ? ogg_stream_flush(os, &og) : ogg_stream_pageout(os, &og))
		if (fwrite(og.header, 1, og.header_len, out) != (size_t) og.header_len
				|| fwrite(og.body, 1, og.body_len, out) != (size_t) og.body_len)
			return -1;
	return 0;
}

static int encode(FILE *in, FILE *out)
{
	vorbis_info vi;
	vorbis_comment vc;
	vorbis_dsp_state vd;
	vorbis_block vb;
	ogg_stream_state os;
	ogg_packet op, header, comments, codebooks;
	unsigned char raw[CHUNK * 2];
	float **buffer;
	size_t n, i;
	int err;

	vorbis_info_init(&vi);
	if (vorbis_encode_init_vbr(&vi, 1, RATE, 0.4f) != 0) {
		vorbis_info_clear(&vi);
		return -3;
	}
	vorbis_comment_init(&vc);
	vorbis_analysis_init(&vd, &vi);
	vorbis_block_init(&vd, &vb);
	ogg_stream_init(&os, rand());
	vorbis_analysis_headerout(&vd, &vc, &header, &comments, &codebooks);
	ogg_stream_packetin(&os, &header);
	ogg_stream_packetin(&os, &comments);
	ogg_stream_packetin(&os, &codebooks);
	err = writePages(&os, out, 1);

	do {
		n = fread(raw, 2, CHUNK, in);
		if (n == 0) {
			vorbis_analysis_wrote(&vd, 0);	/* end of stream */
		} else {
			buffer = vorbis_analysis_buffer(&vd, (int) n);
			for (i = 0; i < n; i++)
				buffer[0][i] = (short) (raw[2 * i] << 8 | raw[2 * i + 1]) / 32768.f;
			vorbis_analysis_wrote(&vd, (int) n);
		}
		while (!err && vorbis_analysis_blockout(&vd, &vb) == 1) {
			vorbis_analysis(&vb, NULL);
			vorbis_bitrate_addblock(&vb);
			while (!err && vorbis_bitrate_flushpacket(&vd, &op)) {
				ogg_stream_packetin(&os, &op);
				err = writePages(&os, out, 0);
			}
		}
	} while (!err && n > 0);
	err = err || writePages(&os, out, 1);
	ogg_stream_clear(&os);
	vorbis_block_clear(&vb);
	vorbis_dsp_clear(&vd);
	vorbis_comment_clear(&vc);
	vorbis_info_clear(&vi);
	return err ? -4 : 0;
}

/* 0 when the Ogg file is written, negative when a file can't be opened or written. */
JNIEXPORT jint JNICALL Java_com_calvirel_mylynel_LiveOggEncoder_pcmToOgg(JNIEnv *env, jclass cls,
		jstring pcmPath, jstring oggPath)
{
	const char *src, *dst;
	FILE *in, *out = NULL;
	int result;

	if (pcmPath == NULL || oggPath == NULL)
		return -1;
	src = (*env)->GetStringUTFChars(env, pcmPath, NULL);
	dst = (*env)->GetStringUTFChars(env, oggPath, NULL);
	in = fopen(src, "rb");
	if (in != NULL && (out = fopen(dst, "wb")) != NULL)
		result = encode(in, out);
	else
		result = -2;
	if (out != NULL && fclose(out) != 0)
		result = -4;
	if (in != NULL)
		fclose(in);
	(*env)->ReleaseStringUTFChars(env, pcmPath, src);
	(*env)->ReleaseStringUTFChars(env, oggPath, dst);
	return result;
}
