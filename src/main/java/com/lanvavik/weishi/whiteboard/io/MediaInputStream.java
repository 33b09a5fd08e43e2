/*
 * Decodes a binary stream of length-prefixed records. readPacket reads a 16-byte little-endian
 * header (int type, int payload length, long timestamp) through readInt and readLong, then uses
 * readBytes to pull exactly the payload, which becomes a parsed JSON action or raw audio bytes, or
 * is skipped. readQuestionPic reads a different record layout from the same underlying stream.
 * Every call consumes bytes in sequence, so each read must start on a record boundary.
 */
package com.lanvavik.weishi.whiteboard.io;

import com.google.gson.JsonSyntaxException;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.whiteboard.io.data.ActionJsonData;
import com.lanvavik.weishi.whiteboard.io.data.AudioData;
import com.lanvavik.weishi.whiteboard.io.data.BaseData;
import com.lanvavik.weishi.whiteboard.rtdata.GsonHelper;
import com.lanvavik.weishi.whiteboard.rtdata.WebSocketOnlineData;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class MediaInputStream extends FilterInputStream {

    /**
     * Only its length is used, as a cap on the initial capacity of readBytes' output buffer.
     */
    byte[] buffer = new byte[102400];

    public MediaInputStream(InputStream stream) {
        super(stream);
    }

    private int readInt() throws IOException {
        int addupLen = 0;
        int count = 4;
        byte[] intBuf = new byte[count];

        while (addupLen < count) {
            // Keeps reading because a single read may return fewer than the four bytes requested.
            addupLen += in.read(intBuf, addupLen, count - addupLen);

            if (addupLen == -1) {
                throw new EOFException();
            }
        }

        // Little-endian order: the bytes 01 00 00 00 yield 1.
        ByteBuffer wrap = ByteBuffer.wrap(intBuf).order(ByteOrder.LITTLE_ENDIAN);
        wrap.put(intBuf);
        wrap.flip();

        return wrap.getInt();
    }

    private long readLong() throws IOException {
        int addupLen = 0;
        int count = 8;
        byte[] longBuf = new byte[count];

        while (addupLen < count) {
            addupLen += in.read(longBuf, addupLen, count - addupLen);

            if (addupLen == -1) {
                throw new EOFException();
            }
        }

        ByteBuffer wrap = ByteBuffer.wrap(longBuf).order(ByteOrder.LITTLE_ENDIAN);
        wrap.put(longBuf);
        wrap.flip();

        return wrap.getLong();
    }

    private byte[] readBytes(int length) throws IOException {
        if (length < 0) {
            throw new IOException("invalid length: " + length);
        }

        // Reads in chunks of at most 8192 bytes. A 300000-byte payload starts with a 102400-byte
        // buffer that grows, and needs at least 37 reads. A length of 0 returns an empty array
        // without reading.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buffer.length));
        byte[] chunk = new byte[Math.min(length, 8192)];
        int remaining = length;

        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));

            // End of stream partway through a payload is an error, never a partial result.
            if (n == -1) {
                throw new EOFException();
            }

            out.write(chunk, 0, n);
            remaining -= n;
        }

        return out.toByteArray();
    }

    /**
     * Returns null on EOF in the header or in a JSON payload. EOF inside an audio payload becomes
     * a plain IOException instead. Unparsable JSON still returns ActionJsonData with data unset.
     * For other types the payload is read and discarded and a bare BaseData is returned.
     */
    public BaseData readPacket() throws IOException {
        BaseData baseData;

        try {
            baseData = new BaseData();
            baseData.type = readInt();
            baseData.len = readInt();
            baseData.timestamp = readLong();

            Logger.debug("MediaInputStream", "type:" + baseData.type + " len:" + baseData.len + " timestamp:" + baseData.timestamp);

            switch (baseData.type) {
                case 1:
                    // The whole payload is consumed before parsing, so a bad JSON body does not
                    // misalign the next header.
                    byte[] jsonBuf = readBytes(baseData.len);

                    ActionJsonData jsonData = new ActionJsonData(baseData);

                    String json;

                    try {
                        json = new String(jsonBuf, "UTF-8");
                        jsonData.data = (WebSocketOnlineData) GsonHelper.customGson.fromJson(json, WebSocketOnlineData.class);
                    } catch (JsonSyntaxException e) {
                        Logger.errorWithException("MediaInputStream", "catch exception when parse json", e);
                    } catch (Exception e) {
                        Logger.errorWithException("MediaInputStream", "catch exception when parse json", e);
                    }

                    baseData = jsonData;

                    break;

                case 2:
                    byte[] audioBuf;

                    try {
                        // Rethrown as a plain IOException so the outer EOFException handler does
                        // not turn a truncated audio payload into a null end-of-stream result.
                        audioBuf = readBytes(baseData.len);
                    } catch (EOFException e) {
                        throw new IOException();
                    }

                    AudioData audioData = new AudioData(baseData);

                    audioData.data = audioBuf;

                    baseData = audioData;
                    break;

                default:
                    // Unknown types are skipped by their length so the stream stays aligned on the
                    // next header.
                    readBytes(baseData.len);
                    break;
            }
        } catch (EOFException e) {
            Logger.debug("MediaInputStream", "read to file end");
            return null;
        }

        return baseData;
    }

    /**
     * Layout: int type, long timestamp, an int extra only when type is 2, an int URL length, then
     * that many UTF-8 bytes. A type-1 record has 16 bytes before the URL and a type-2 record has
     * 20. Unlike readPacket, this method never returns null.
     */
    public QuestionPic readQuestionPic() throws IOException {
        QuestionPic questionPic = new QuestionPic();
        int type = readInt();
        long timestamp = readLong();
        int extra = 0;

        // Only type 2 carries an extra int before the url
        if (type == 2) {
            extra = readInt();
        }

        int urlLength = readInt();
        byte[] urlBuf;

        try {
            urlBuf = readBytes(urlLength);
        } catch (EOFException e) {
            throw new IOException("question pic url read error");
        }

        questionPic.setType(type);
        questionPic.setTimestamp(timestamp);
        questionPic.setExtra(extra);
        questionPic.setUrlLength(urlLength);
        questionPic.setUrl(new String(urlBuf, "UTF-8"));

        return questionPic;
    }
}
