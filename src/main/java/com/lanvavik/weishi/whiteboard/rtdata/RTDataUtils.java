/*
 * Static helpers that build and serialize RTOnlineData messages. Factory methods return builders
 * with a few fields already set, which callers fill further, attach with addLines, addImage or
 * addPoint, and turn into bytes with toBytes. Two decoders read bytes back: unpack for the bare
 * encoding and readFromBytes for a length-prefixed one. On bad input both log the error and return
 * null. Nothing here holds state.
 */
package com.lanvavik.weishi.whiteboard.rtdata;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lanvavik.weishi.common.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class RTDataUtils
{
  private static final String TAG = "RTDATA_UTILS";

  /**
   * The whole array is copied into the ByteString, so later changes to bytes do not reach the
   * message; length is stored as its own field and is not used to trim the copy.
   */
  public static void addImageData(RTOnlineData.RTImage.Builder builder, byte[] bytes, int length)
  {
    builder.setLength(length).setBinary(ByteString.copyFrom(bytes));
  }

  public static void addPoint(RTOnlineData.RTLine.Builder builder, RTOnlineData.RTPoint point)
  {
    builder.addPoints(point);
  }

  public static RTOnlineData.RTData build(RTOnlineData.RTData.Builder builder)
  {
    return builder.build();
  }

  public static RTOnlineData.RTData.Builder createData()
  {
    return RTOnlineData.RTData.newBuilder();
  }

  /**
   * Builder with only the id set; addImageData then adds the binary chunk and its length.
   */
  public static RTOnlineData.RTImage.Builder createImageData(int id)
  {
    RTOnlineData.RTImage.Builder builder = RTOnlineData.RTImage.newBuilder();
    builder.setId(id);
    return builder;
  }

  /**
   * setEnd marks presence even for false, so hasEnd is true and the flag is written either way.
   */
  public static RTOnlineData.RTImage.Builder createImageEnd(int id, boolean end)
  {
    RTOnlineData.RTImage.Builder builder = RTOnlineData.RTImage.newBuilder();
    builder.setId(id).setEnd(end);
    return builder;
  }

  /**
   * top arrives as an int and is widened to the message's float field.
   */
  public static RTOnlineData.RTImage.Builder createImageStart(int id, int top, int width, int height, int length, int scale)
  {
    RTOnlineData.RTImage.Builder builder = RTOnlineData.RTImage.newBuilder();
    builder.setId(id).setWidth(width).setHeight(height).setTop(top).setLength(length).setScale(scale);
    return builder;
  }

  public static RTOnlineData.RTImage.Builder createImageUrl(int id, String picUrl)
  {
    RTOnlineData.RTImage.Builder builder = RTOnlineData.RTImage.newBuilder();
    builder.setId(id).setPicurl(picUrl);
    return builder;
  }

  public static RTOnlineData.RTLine.Builder createLine(int id)
  {
    RTOnlineData.RTLine.Builder builder = RTOnlineData.RTLine.newBuilder();
    builder.setId(id);
    return builder;
  }

  public static RTOnlineData.RTLine.Builder createLine(int id, RTOnlineData.RTLine.LineColor color, int width)
  {
    RTOnlineData.RTLine.Builder builder = RTOnlineData.RTLine.newBuilder();
    builder.setId(id).setColor(color).setWidth(width);
    return builder;
  }

  /**
   * Points are returned already built, because addPoint and RTLine.Builder.addPoints take a
   * finished RTPoint; offset stays unset here.
   */
  public static RTOnlineData.RTPoint createPoint(float x, float y)
  {
    RTOnlineData.RTPoint.Builder builder = RTOnlineData.RTPoint.newBuilder();
    builder.setX(x).setY(y);
    return builder.build();
  }

  public static RTOnlineData.RTPoint createPoint(float x, float y, float offset)
  {
    RTOnlineData.RTPoint.Builder builder = RTOnlineData.RTPoint.newBuilder();
    builder.setX(x).setY(y).setOffset(offset);
    return builder.build();
  }

  /**
   * Each envelope factory sets only its own scalar, so the other scalars stay absent from the
   * encoding.
   */
  public static RTOnlineData.RTData.Builder createRemoveData(int deleteId)
  {
    RTOnlineData.RTData.Builder builder = RTOnlineData.RTData.newBuilder();
    builder.setDeleteid(deleteId);
    return builder;
  }

  /**
   * Both ids are marked present and written, including when one of them is 0 or -1.
   */
  public static RTOnlineData.RTData.Builder createRevokeRedoData(int revokeId, int redoId)
  {
    RTOnlineData.RTData.Builder builder = RTOnlineData.RTData.newBuilder();
    builder.setRevokeid(revokeId).setRedoid(redoId);
    return builder;
  }

  public static RTOnlineData.RTData.Builder createScrollData(float scrollTop)
  {
    RTOnlineData.RTData.Builder builder = RTOnlineData.RTData.newBuilder();
    builder.setScrolltop(scrollTop);
    return builder;
  }

  /**
   * Expects a varint length prefix before the message, as produced by writeDelimitedTo. The output
   * of toBytes has no prefix and belongs with unpack instead. Any parse or read error is logged
   * and null is returned.
   */
  public static RTOnlineData.RTData readFromBytes(byte[] bytes)
  {
    RTOnlineData.RTData result = null;
    try
    {
      RTOnlineData.RTData parsed = RTOnlineData.RTData.parseDelimitedFrom(new ByteArrayInputStream(bytes));
      result = parsed;
      return result;
    }
    catch (InvalidProtocolBufferException e)
    {
      Logger.error("RTDATA_UTILS", "read data from stream error, e:" + e.getMessage());
      return result;
    }
    catch (IOException e)
    {
      Logger.error("RTDATA_UTILS", "read data from stream error, e:" + e.getMessage());
    }
    return result;
  }

  /**
   * Builds a copy from the builder and encodes it without a length prefix; the builder stays
   * usable afterwards.
   */
  public static byte[] toBytes(RTOnlineData.RTData.Builder builder)
  {
    return builder.build().toByteArray();
  }

  public static byte[] toBytes(RTOnlineData.RTData data)
  {
    return data.toByteArray();
  }

  /**
   * Parses the bare encoding, for example the output of toBytes. Malformed input is logged and
   * yields null, while a zero-length array parses to an empty envelope rather than null.
   */
  public static RTOnlineData.RTData unpack(byte[] bytes)
  {
	RTOnlineData.RTData result = null;
    try
    {
      RTOnlineData.RTData parsed = RTOnlineData.RTData.parseFrom(bytes);
      result = parsed;
      return result;
    }
    catch (InvalidProtocolBufferException e)
    {
      Logger.error("RTDATA_UTILS", "unpack data error, e:" + e.getMessage());
    }
    return result;
  }
}
