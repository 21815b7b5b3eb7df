/*
 * Turns 250 Hz samples into participation scores. pushSamples validates each batch, fills a
 * 250-slot ring and, after every 250 new samples, has computeScore judge the newest full window.
 * Spikes and high variance repeat the last score; otherwise the 8–12 Hz share of 2–30 Hz power
 * from computeOccipitalAlphaRatio is compared with a baseline learned from the first 30 accepted
 * windows. The fall below that baseline passes through a sigmoid and smoothing, status records
 * each outcome, and reset clears everything.
 */
package engagement;

import java.util.Arrays;

public final class EogBaselineProcessor {
    private static final int WINDOW_LENGTH = 250;
    /**
     * writeIndex is the next slot to write, and so it is also the oldest sample once the ring is
     * full.
     */
    public final float[] samples = new float[WINDOW_LENGTH];
    public int writeIndex;
    public long sampleCount;
    public int stepCount;
    public float baselineLevel;
    public float baselineVariance;
    public boolean baselineReady;
    public float ratioSum;
    public float varianceSum;
    public int baselineCount;
    public int holdCount;
    public float smoothedScore = 50f;
    public float lastScore = 50f;
    public String status = "INIT";

    public synchronized ParticipationScore pushSamples(float[] values, float sampleRate) {
        // NaN needs its own test, since Math.abs(NaN - 250) > 0.5 is false.
        if (Float.isNaN(sampleRate) || Float.isInfinite(sampleRate) || Math.abs(sampleRate - 250f) > 0.5f) {
            reset("UNSUPPORTED_SAMPLE_RATE");
            return null;
        }

        if (values == null || values.length == 0) {
            status = "EMPTY_SAMPLES";
            return null;
        }

        // All values are checked before any is stored, so one bad value discards the whole batch
        // and the learned baseline.
        for (float value : values) {
            if (Float.isNaN(value) || Float.isInfinite(value)) {
                reset("INVALID_SAMPLE");
                return null;
            }
        }

        ParticipationScore latest = null;
        boolean scored = false;

        for (float value : values) {
            samples[writeIndex] = value;
            writeIndex = (writeIndex + 1) % WINDOW_LENGTH;
            sampleCount++;
            stepCount++;

            // Scores every 250 samples without overlap: 600 samples from empty are scored at
            // samples 250 and 500, and only the second score is returned.
            if (sampleCount >= WINDOW_LENGTH && stepCount >= WINDOW_LENGTH) {
                stepCount -= WINDOW_LENGTH;
                latest = computeScore();
                scored = true;
            }
        }

        if (!scored) {
            status = sampleCount < WINDOW_LENGTH ? "WAITING_WINDOW" : "WAITING_STEP";
        }

        return latest;
    }

    public ParticipationScore computeScore() {
        float[] frame = new float[WINDOW_LENGTH];
        // Starting at writeIndex unrolls the ring oldest first.
        for (int i = 0; i < WINDOW_LENGTH; i++) {
            frame[i] = samples[(writeIndex + i) % WINDOW_LENGTH];
        }

        float mean = 0f;
        for (float value : frame) {
            mean += value;
        }
        mean /= WINDOW_LENGTH;

        float[] input = new float[WINDOW_LENGTH];
        for (int i = 0; i < WINDOW_LENGTH; i++) {
            input[i] = frame[i] - mean;
        }

        for (float value : input) {
            if (Math.abs(value) > 150f) {
                holdCount = 0;
                status = baselineReady ? "EOG_SPIKE_HOLD" : "EOG_SPIKE_BEFORE_BASELINE";
                // Before the baseline is ready, a spike yields null rather than a held score.
                return baselineReady ? new ParticipationScore(lastScore) : null;
            }
        }

        float meanAfterMedian = 0f;
        for (float value : input) {
            meanAfterMedian += value;
        }
        meanAfterMedian /= WINDOW_LENGTH;

        float zeroMeanVariance = 0f;
        for (int i = 0; i < WINDOW_LENGTH; i++) {
            float centered = input[i] - meanAfterMedian;
            zeroMeanVariance += centered * centered;
        }
        zeroMeanVariance /= WINDOW_LENGTH;

        // Read before baselineCount grows, so the variance gate and the adaptation start only
        // after 30 windows, not on the 30th.
        boolean baselineCandidate = baselineCount >= 30;
        if (baselineCandidate && zeroMeanVariance > baselineVariance * 4f) {
            holdCount = 0;
            status = "HIGH_VARIANCE_HOLD";
            return new ParticipationScore(lastScore);
        }

        float ratio = computeOccipitalAlphaRatio(input);
        if (baselineCount < 30) {
            ratioSum += ratio;
            varianceSum += zeroMeanVariance;
            baselineCount++;
            // The baseline is usable after five windows and stays fixed through window 29; window
            // 30 replaces it with the 30-window averages.
            if (!baselineReady && baselineCount >= 5) {
                baselineLevel = ratioSum / baselineCount;
                baselineVariance = varianceSum / baselineCount;
                baselineReady = true;
            }
            if (baselineCount == 30) {
                baselineLevel = ratioSum / 30f;
                baselineVariance = varianceSum / 30f;
            }
        }

        if (!baselineReady) {
            status = "BASELINE_COLLECTING";
            return null;
        }

        if (baselineCandidate) {
            // After 20 consecutive windows under 80% of the baseline variance, the baseline moves
            // 5% toward the ratio: a baseline of 0.30 with a ratio of 0.20 becomes 0.295.
            if (zeroMeanVariance < baselineVariance * 0.8f) {
                holdCount++;
                if (holdCount >= 20) {
                    baselineLevel = baselineLevel * 0.95f + ratio * 0.05f;
                    holdCount = 0;
                }
            } else {
                holdCount = 0;
            }
        }

        float drop = baselineLevel > 0f ? (baselineLevel - ratio) / baselineLevel : 0f;
        // Gives 50 at no change; a drop of 0.2 gives 100 / (1 + e^-1) ≈ 73.1.
        float sigmoid = (float) (100.0 / (1.0 + Math.exp(drop * -5.0f)));
        float learnedScore = sigmoid * 0.1f;
        // From 50 with a sigmoid of 73.1, the score becomes 45 + 7.31 = 52.31.
        smoothedScore = 0.9f * smoothedScore + learnedScore;
        lastScore = smoothedScore;
        status = "READY";
        return new ParticipationScore(smoothedScore);
    }

    /**
     * Also drops the learned baseline and restores the smoothed score of 50.
     */
    public void reset(String reason) {
        Arrays.fill(samples, 0f);
        writeIndex = 0;
        sampleCount = 0;
        stepCount = 0;
        baselineLevel = 0f;
        baselineVariance = 0f;
        baselineReady = false;
        ratioSum = 0f;
        varianceSum = 0f;
        baselineCount = 0;
        smoothedScore = 50f;
        lastScore = 50f;
        holdCount = 0;
        status = reason;
    }

    /**
     * 返回加汉宁窗后 2–30 Hz 频段功率中 8–12 Hz 所占的比例。
     */
    private static float computeOccipitalAlphaRatio(float[] input) {
        // The 250 samples are zero-padded to 256 for the radix-2 FFT, which makes the bins 250/256
        // ≈ 0.977 Hz apart.
        int fftSize = 256;
        float[] re = new float[fftSize];
        float[] im = new float[fftSize];
        int length = Math.min(input.length, fftSize);
        for (int i = 0; i < length; i++) {
            float hann = 0.5f * (1f - (float) Math.cos(2.0 * Math.PI * i / (length - 1)));
            re[i] = input[i] * hann;
        }
        // Bit-reversal permutation; the i < j test swaps each pair once.
        for (int i = 1, j = 0; i < fftSize; i++) {
            int bit = fftSize >> 1;
            while ((j & bit) != 0) {
                j ^= bit;
                bit >>= 1;
            }
            j ^= bit;
            if (i < j) {
                float tr = re[i];
                re[i] = re[j];
                re[j] = tr;
                float ti = im[i];
                im[i] = im[j];
                im[j] = ti;
            }
        }
        // Butterfly stages of size 2 to 256 rotate the twiddle w by multiplication instead of
        // calling cos and sin for each element.
        for (int len = 2; len <= fftSize; len <<= 1) {
            double ang = -2.0 * Math.PI / len;
            float wlenRe = (float) Math.cos(ang);
            float wlenIm = (float) Math.sin(ang);
            for (int i = 0; i < fftSize; i += len) {
                float wRe = 1f;
                float wIm = 0f;
                for (int j = 0; j < len / 2; j++) {
                    int u = i + j;
                    int v = i + j + len / 2;
                    float uRe = re[u];
                    float uIm = im[u];
                    float vRe = re[v] * wRe - im[v] * wIm;
                    float vIm = re[v] * wIm + im[v] * wRe;
                    re[v] = uRe - vRe;
                    im[v] = uIm - vIm;
                    re[u] = uRe + vRe;
                    im[u] = uIm + vIm;
                    // Keeps the old wRe, which the new wIm still needs.
                    float nextWRe = wRe * wlenRe - wIm * wlenIm;
                    wIm = wRe * wlenIm + wIm * wlenRe;
                    wRe = nextWRe;
                }
            }
        }
        float total = 0f;
        float alpha = 0f;
        for (int bin = 0; bin < fftSize / 2 + 1; bin++) {
            float freq = bin * (WINDOW_LENGTH / (float) fftSize);
            // Bins 3 to 30 (2.93 to 29.30 Hz) form the total.
            if (freq < 2f || freq > 30f) {
                continue;
            }
            float power = re[bin] * re[bin] + im[bin] * im[bin];
            total += power;
            // Bins 9 to 12 (8.79 to 11.72 Hz) count as alpha.
            if (freq >= 8f && freq <= 12f) {
                alpha += power;
            }
        }
        // An all-zero window yields 0, not NaN.
        final float ratio = total > 0f ? alpha / total : 0f;
        return ratio;
    }
}
