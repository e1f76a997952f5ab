/* The signal processing behind SpeakingRateVoicingFragment's natives: the share of voiced
 * speech and the speaking rate of a recording. */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define MIN_SPEECH_RMS 300.0	/* about -40 dBFS: quieter frames hold no speech */

/* A frame is voiced when it is loud, crosses zero seldom and repeats itself at a pitch
 * period between 2.5 ms (400 Hz) and 1/60 s (60 Hz). */
static int voiced(const double *x, int n, int rate, double rms, double loudest)
{
	int i, lag, crossings = 0;
	double best = 0;

	if (rms < MIN_SPEECH_RMS || rms < loudest / 10)
		return 0;
	for (i = 1; i < n; i++)
		crossings += (x[i - 1] < 0) != (x[i] < 0);
	if (crossings > n / 5)
		return 0;
	for (lag = rate / 400; lag <= rate / 60 && lag < n / 2; lag++) {
		double xy = 0, xx = 0, yy = 0, r;
		for (i = 0; i + lag < n; i++) {
			xy += x[i] * x[i + lag];
			xx += x[i] * x[i];
			yy += x[i + lag] * x[i + lag];
		}
		r = xx > 0 && yy > 0 ? xy / sqrt(xx * yy) : 0;
		if (r > best)
			best = r;
	}
	return best > 0.5;
}

/* result[0] = percentage (0 to 100) of the recording's 30 ms frames that are voiced. */
JNIEXPORT void JNICALL Java_com_calvirel_mylynel_SpeakingRateVoicingFragment_voicing(JNIEnv *env,
		jobject self, jshortArray samples, jint length, jdoubleArray result, jint sampleRate)
{
	int rate = sampleRate > 0 ? sampleRate : 16000, size = rate * 3 / 100;
	int frames, f, i, count = 0;
	jshort *s = (*env)->GetShortArrayElements(env, samples, NULL);
	double *x = malloc(sizeof(double) * size), *rms, loudest = 0, mean, share = 0;

	if (length > (*env)->GetArrayLength(env, samples))
		length = (*env)->GetArrayLength(env, samples);
	frames = size > 0 ? length / size : 0;
	rms = malloc(sizeof(double) * (frames + 1));
	for (f = 0; f < frames; f++) {
		double sum = 0;
		for (i = 0; i < size; i++)
			sum += (double) s[f * size + i] * s[f * size + i];
		rms[f] = sqrt(sum / size);
		if (rms[f] > loudest)
			loudest = rms[f];
	}
	for (f = 0; f < frames; f++) {
		for (mean = 0, i = 0; i < size; i++)
			mean += s[f * size + i];
		for (mean /= size, i = 0; i < size; i++)
			x[i] = s[f * size + i] - mean;
		count += voiced(x, size, rate, rms[f], loudest);
	}
	if (frames > 0)
		share = 100.0 * count / frames;
	(*env)->ReleaseShortArrayElements(env, samples, s, JNI_ABORT);
	(*env)->SetDoubleArrayRegion(env, result, 0, 1, &share);
	free(x);
	free(rms);
}

/* samples[0] = syllables per minute: peaks of the smoothed energy envelope (10 ms steps),
 * each rising from a dip below 60 % of its neighbour, at least 100 ms apart, per minute of
 * recording. False when there is too little signal to count. */
JNIEXPORT jboolean JNICALL Java_com_calvirel_mylynel_SpeakingRateVoicingFragment_getMrate(JNIEnv *env,
		jobject self, jfloatArray samples, jint count, jfloat sampleRate)
{
	int hop = (int) (sampleRate / 100), frames, k, i, j, peaks = 0, last = -100;
	jfloat *s, rateOut;
	double *env0, *env1, loudest = 0, peak = 0, dip;

	if (hop <= 0 || count > (*env)->GetArrayLength(env, samples))
		return JNI_FALSE;
	frames = count / hop - 1;
	if (frames < 50)	/* under half a second */
		return JNI_FALSE;
	s = (*env)->GetFloatArrayElements(env, samples, NULL);
	env0 = calloc(frames, sizeof(double));
	env1 = calloc(frames, sizeof(double));
	for (k = 0; k < frames; k++) {	/* RMS over 20 ms windows */
		for (i = k * hop; i < (k + 2) * hop; i++)
			env0[k] += (double) s[i] * s[i];
		env0[k] = sqrt(env0[k] / (2 * hop));
	}
	for (j = 0; j < 2; j++) {	/* two 50 ms moving averages */
		double *from = j ? env1 : env0, *to = j ? env0 : env1;
		for (k = 0; k < frames; k++) {
			double sum = 0;
			int n = 0;
			for (i = k - 2; i <= k + 2; i++)
				if (i >= 0 && i < frames) {
					sum += from[i];
					n++;
				}
			to[k] = sum / n;
		}
	}
	for (k = 0; k < frames; k++)
		if (env0[k] > loudest)
			loudest = env0[k];
	dip = env0[0];	/* the first peak too must rise from a dip */
	for (k = 1; k + 1 < frames && loudest > 0; k++) {
		double e = env0[k];
		if (e < dip)
			dip = e;
		if (e < loudest / 4 || e < env0[k - 1] || e <= env0[k + 1])
			continue;
		if (dip < 0.6 * (peaks > 0 && peak < e ? peak : e) && k - last >= 10) {
			peaks++;
			last = k;
			peak = dip = e;
		} else if (e > peak) {	/* a higher top of the same syllable */
			peak = dip = e;
		}
	}
	rateOut = (jfloat) (peaks * 60.0 * sampleRate / count);
	(*env)->ReleaseFloatArrayElements(env, samples, s, JNI_ABORT);
	if (peaks > 0)
		(*env)->SetFloatArrayRegion(env, samples, 0, 1, &rateOut);
	free(env0);
	free(env1);
	return peaks > 0 ? JNI_TRUE : JNI_FALSE;
}
