/*
 * Decodes an in-memory AAC clip to raw PCM bytes with Android MediaCodec. decodeAacToPcm writes
 * the bytes to a temp file in the Activity's cache directory. A fresh instance then opens the file
 * with MediaExtractor, takes the first audio track's sample rate and channel count, and builds a
 * decoder format with a hand-made csd-0 from them. drainOutput then feeds samples in and collects
 * output until end of stream, and at its end releases the codec and extractor, which are instance
 * state shared by these steps. Callers get null on API below 16, wrong outParams, a missing
 * Activity, a failed write, an unlisted sample rate or no codec.
 */
package com.yy.webgame.runtime.none;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.cocos2dx.lib.Log;
import org.cocos2dx.lib.js.Cocos2dxHelper;

/**
 * 使用 MediaCodec 将 AAC 音频解码为 PCM 数据
 *
 */
public class AacDecoder {

    public static final String TAG="AACDecoder";

    // 超时时间 10ms
    public static final int TIMEOUT_US = 10000;

    /**
     * Both stay 0 when no audio track is found. createAacFormat then finds no table entry for 0,
     * and decoding returns null.
     */
    public int mSampleRate = 0;
    public int mChannelCount = 0;

    public MediaExtractor mExtractor;
    public MediaCodec mMediaCodec;

    /**
     * Reset to false at the start of decodeFile. The drain loop checks it before every pass.
     */
    public boolean mStopRequested;

    /**
     * @param helperId  传给 {@link Cocos2dxHelper} 用于获取 Activity 的 id
     * @param encodeData 编码后的 AAC 音频数据
     * @param outParams [0] 为该音频采样率, [1] 为通道数
     * @return PCM 数据
     */
    public static byte[] decodeAacToPcm(
            int helperId,
            byte[] encodeData,
            int[] outParams ) {
        // 限制为 API >= 16 {@link MediaCodec}
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return null;

        // outParams must have exactly two slots. They are written only when decoding runs, and
        // stay untouched on every earlier null return.
        if (outParams.length != 2) {
            Log.e(TAG, "decodeAACToPCM, outParams size is not 2");
            return null;
        }

        AacDecoder decoder = null;

        // 通过 Cocos2dxHelper 获取 Activity
        Activity act = Cocos2dxHelper.getActivity(helperId);
        if (act != null) {
            // 将 byte[] 音频数据写入临时文件, 供 MediaExtractor 读取
            String audioPath = act.getCacheDir().getAbsolutePath() + File.separator
                    + "aactmp.m4a";

            // The temp file name is constant and FileOutputStream truncates it, so each call
            // replaces the previous file's contents.
            if (writeTempFile(encodeData, audioPath)) {
                decoder = new AacDecoder();
                /* 通过 Decoder 解码数据 */
                byte[] data = decoder.decodeFile(audioPath);
                /* 返回采样率以及通道数 */
                outParams[0] = decoder.mSampleRate;
                // These are written even when decodeFile returned null after reading the track, so
                // they can hold real values beside a null result.
                outParams[1] = decoder.mChannelCount;

                return data;
            }
        }
        return null;
    }

    /**
     * 输出 PCM 数据
     */
    private byte[] decodeFile(String audioPath) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return null;

        mStopRequested = false;

        /* 获取对应采样率和声道类型, 通过在 audioPath 设置的 URI  */
        mExtractor = new MediaExtractor();
        try {
            // 此 AAC 文件为 .m4a 文件
            mExtractor.setDataSource(audioPath);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // Only the first track whose MIME starts with audio/ is selected; the break skips later
        // tracks.
        for (int i = 0; i < mExtractor.getTrackCount(); i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);
            String mime=format.getString(MediaFormat.KEY_MIME);
            if(!mime.startsWith("audio/")) {
                continue;
            }

            mExtractor.selectTrack(i);
            Log.d(TAG, "format : " + format);

            // 通过 csd-0 获取解码配置
            ByteBuffer csd = format.getByteBuffer("csd-0");
            for (int j = 0; j < csd.capacity(); ++j) {
                Log.i(TAG, "csd : " + csd.array()[j]);
            }

            mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            mChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            break;
        }

        // 按采样率和声道数手动构造解码用的 MediaFormat
        MediaFormat format = createAacFormat(2, mSampleRate, mChannelCount);
        if(format==null) {
            mExtractor.release();
            return null;
        }

        try {
            mMediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            mMediaCodec.configure(format, null, null, 0);
        } catch (IOException e) {
            Log.e(TAG, "MediaCodec.createDecoderByType failed", e);
        }
        // Null here means createDecoderByType threw and the exception was only logged.
        if(mMediaCodec==null) {
            Log.e(TAG, "Can't find video info!");
            mExtractor.release();
            return null;
        }
        // The codec must be started before drainOutput asks it for buffers.
        mMediaCodec.start();

        return drainOutput();
    }

    /**
     * Builds the two-byte AudioSpecificConfig. For profile 2, 44100 Hz and 2 channels the index is
     * 4, giving 2<<3|4>>1 = 0x12 and (4<<7&0x80)|2<<3 = 0x10. For 48000 Hz the index is 3, giving
     * 0x11 and 0x90, because the low index bit moves into bit 7.
     */
    private MediaFormat createAacFormat(int profile, int sampleRate, int channelCount) {
        // 限制为 API >= 16 {@link MediaCodec}
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return null;

        // MPEG-4 Audio 采样率索引表
        int kSamplingFreq[] = { 96000, 88200, 64000, 48000,
                44100, 32000, 24000, 22050,
                16000, 12000, 11025, 8000};

        MediaFormat mediaFormat=new MediaFormat();

        mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);



        int i;
        for(i = 0; i < kSamplingFreq.length; i++) {
            if(kSamplingFreq[i] == sampleRate) {
                Log.d(TAG, "kSamplingFreq " + kSamplingFreq[i] + " i : " + i);
                break;
            }
        }

        if(i == kSamplingFreq.length) {
            return null;
        }

        // AudioSpecificConfig: 5 bit 编码类型, 4 bit 采样率索引, 4 bit 声道配置
        ByteBuffer buffer=ByteBuffer.allocate(2);

        // First byte: the 5-bit profile in the top bits, and the index's upper three bits below
        // it.
        buffer.put((byte) (profile << 3 | i >> 1));
        buffer.position(1);
        // Second byte: the index's lowest bit in bit 7 and the channel count in bits 6 to 3, so
        // the count must fit in four bits.
        buffer.put((byte) ((i << 7 & 0x80) | channelCount << 3));
        // Flip sets the limit to 2 and the position to 0 so the codec reads both bytes.
        buffer.flip();
        mediaFormat.setByteBuffer("csd-0", buffer);
        for(int j=0; j<buffer.capacity(); ++j) {
            Log.i(TAG, "csd : " + buffer.array()[j]);
        }
        return mediaFormat;
    }

    /**
     * 在此函数中，InputBuffer 不断地封送数据进 Decoder 进行解码
     * OutputBuffer 输出数据。
     * @return pcm 数据
     */
    private byte[] drainOutput(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return null;

        // 将编码后的 input 数据通过 MediaCodec 解码成 PCM 数据

        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        // Legacy buffer arrays, indexed by the ids the dequeue calls return. outputBuffers is
        // fetched again when the codec reports that they changed.
        ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();

        MediaCodec.BufferInfo outputBufferInfo = new MediaCodec.BufferInfo();

        // Starts at 1 MiB and grows as needed; the whole PCM result is held in memory.
        ByteArrayOutputStream oStream=new ByteArrayOutputStream(1024*1024);

        // Each pass feeds at most one input buffer and dequeues at most one output buffer, each
        // waiting up to TIMEOUT_US. Once the end of input was queued, only output is dequeued.
        boolean inputEndQueued = false;
        while (!mStopRequested) {
            //获取需要存入数据的 InputBuffers 下标
            int inputBufIndex = inputEndQueued ? -1 : mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
            // No free input buffer within the timeout: output is still dequeued, which frees one.
            if (inputBufIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
                // 读取文件中存储的 AAC 数据，存储在 inputBuffer 中
                int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
                if (sampleSize < 0) {
                    Log.d(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                    // End of input is signalled by an empty buffer that carries the end-of-stream
                    // flag.
                    mMediaCodec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputEndQueued = true;
                } else {
                    mMediaCodec.queueInputBuffer(inputBufIndex, 0, sampleSize, mExtractor.getSampleTime(), 0);
                    // Moves the extractor to the next sample so the next pass reads new data.
                    mExtractor.advance();
                }
            }

            int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(outputBufferInfo, TIMEOUT_US);

            switch (outputBufferIndex) {
                // 原始输出格式发生变化时
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat outputFormat = mMediaCodec.getOutputFormat();
                    Log.d(TAG, "New format " + outputFormat);
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    Log.d(TAG, "dequeueOutputBuffer timed out!");
                    break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                    outputBuffers = mMediaCodec.getOutputBuffers();
                    break;
                default:
                    // A non-negative index names a filled output buffer, whose size bytes are
                    // appended to the stream.
                    ByteBuffer outBuf = outputBuffers[outputBufferIndex];

                    byte[] bb=new byte[outputBufferInfo.size];
                    outBuf.get(bb);

                    outBuf.clear();

                    oStream.write(bb, 0, bb.length);
                    
                    // Returning the buffer lets the codec reuse it. Without this the codec would
                    // run out of output buffers.
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    break;
            }

            // All decoder output handled?
            if ((outputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM" );
                break;
            }
        }
        // release codec and extractor
        mMediaCodec.stop();
        mMediaCodec.release();
        mMediaCodec=null;
        mExtractor.release();
        mExtractor=null;

        Log.d(TAG, "decode aac succeed!, oStream size: "+oStream.size());

        // Returns an empty array if the decoder produced no output.
        return oStream.toByteArray();
    }

    private void requestStop() {
        this.mStopRequested=true;
    }

    /**
     * Returns true only after the data is written, flushed and closed. An IOException is logged
     * and gives false, and the finally block closes the stream on every path.
     */
    public static boolean writeTempFile(byte[] data, String tempFilePath) {
        boolean bRet=false;
        FileOutputStream oStream=null;

        try {
            File destFile=new File(tempFilePath);
            oStream=new FileOutputStream(destFile);

            boolean bExistFile=true;
            if(!destFile.exists()) {
                bExistFile=destFile.createNewFile();
            }

            if(bExistFile) {
                oStream.write(data);
                oStream.flush();
                oStream.close();

                Log.i(TAG, "save temp file succeed!");
                bRet=true;
            }
            else {
                Log.e(TAG, "create file failed!");
            }
        }
        catch(IOException e) {
            Log.e(TAG,  "writeDataFile failed!", e);
        }
        finally {
            if(oStream!=null) {
                // Close the streams
                try {
                    oStream.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bRet;
    }
}
