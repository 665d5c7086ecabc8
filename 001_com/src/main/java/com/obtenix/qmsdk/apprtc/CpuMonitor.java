package com.obtenix.qmsdk.apprtc;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 通话中的CPU监控: 从 /proc/stat 取整机CPU占用率(%), 从 cpufreq 取当前频率占最高频率的比例.
 * 两次采样至少间隔 1 秒, 一秒内的多次查询返回同一次采样的值.
 */
public class CpuMonitor {
    private static final long MIN_SAMPLE_INTERVAL_MS = 1000;
    private long lastSampleTime;
    private long lastTotal;
    private long lastIdle;
    private int current;
    private int usageSum;
    private int usageCount;
    private double freqScaleSum;
    private int freqCount;

    public CpuMonitor(Activity activity) {
    }

    public synchronized int getCpuUsageCurrent() {
        sample();
        return current;
    }

    public synchronized int getCpuUsageAverage() {
        sample();
        return usageCount == 0 ? 0 : usageSum / usageCount;
    }

    /**
     * Average ratio of the current to the maximum frequency of cpu0, in percent.
     */
    public synchronized int getFrequencyScaleAverage() {
        sample();
        return freqCount == 0 ? 0 : (int) Math.round(freqScaleSum * 100 / freqCount);
    }

    /**
     * Drops the collected samples; the next query starts a new average.
     */
    public synchronized void pause() {
        lastSampleTime = 0;
        lastTotal = 0;
        lastIdle = 0;
        current = 0;
        usageSum = 0;
        usageCount = 0;
        freqScaleSum = 0;
        freqCount = 0;
    }

    private void sample() {
        long now = System.currentTimeMillis();
        if (now - lastSampleTime < MIN_SAMPLE_INTERVAL_MS) {
            return;
        }
        lastSampleTime = now;
        String line = readLine("/proc/stat");
        if (line != null && line.startsWith("cpu ")) {
            String[] f = line.trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < f.length; i++) {
                total += Long.parseLong(f[i]);
            }
            // idle + iowait
            long idle = Long.parseLong(f[4]) + (f.length > 5 ? Long.parseLong(f[5]) : 0);
            if (lastTotal > 0 && total > lastTotal) {
                current = (int) (100 * (total - lastTotal - (idle - lastIdle)) / (total - lastTotal));
                usageSum += current;
                usageCount++;
            }
            lastTotal = total;
            lastIdle = idle;
        }
        String cur = readLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
        String max = readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        if (cur != null && max != null && Long.parseLong(max.trim()) > 0) {
            freqScaleSum += (double) Long.parseLong(cur.trim()) / Long.parseLong(max.trim());
            freqCount++;
        }
    }

    private static String readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
