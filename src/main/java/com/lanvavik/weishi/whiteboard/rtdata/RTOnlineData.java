/*
 * Defines four protocol buffer messages: a point, a stroke made of points, an image record, and an
 * envelope that carries strokes, images, a scroll offset and delete, revoke and redo ids. Each
 * message keeps its fields plus a presence bit mask. Its Builder mutates a private instance, and
 * build hands out a copy, so messages already built are not changed through the builder. Encoding
 * runs through writeTo, which writes scalar fields only when their bit is set and list fields
 * element by element. Decoding runs through RTParser, which has a fresh builder pull tags one at a
 * time and passes each to the message's read method.
 */
package com.lanvavik.weishi.whiteboard.rtdata;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.EnumDescriptor;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;
import com.google.protobuf.Internal.EnumLiteMap;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder only: the private constructor prevents instances and every member is static.
 */
public final class RTOnlineData
{
  /**
   * These statics are set by DescriptorAssigner.assignDescriptors during class initialization.
   */
  static FileDescriptor descriptor;
  static Descriptor internal_static_com_lanvavik_weishi_voice_core_rtdata_RTData_descriptor;
  static FieldAccessorTable internal_static_com_lanvavik_weishi_voice_core_rtdata_RTData_fieldAccessorTable;
  static Descriptor internal_static_com_lanvavik_weishi_voice_core_rtdata_RTImage_descriptor;
  static FieldAccessorTable internal_static_com_lanvavik_weishi_voice_core_rtdata_RTImage_fieldAccessorTable;
  static Descriptor internal_static_com_lanvavik_weishi_voice_core_rtdata_RTLine_descriptor;
  static FieldAccessorTable internal_static_com_lanvavik_weishi_voice_core_rtdata_RTLine_fieldAccessorTable;
  static Descriptor internal_static_com_lanvavik_weishi_voice_core_rtdata_RTPoint_descriptor;
  static FieldAccessorTable internal_static_com_lanvavik_weishi_voice_core_rtdata_RTPoint_fieldAccessorTable;

  /**
   * Runs once when the class is first loaded; internalBuildGeneratedFileFrom passes the built file
   * descriptor to DescriptorAssigner, which stores it in the statics above.
   */
  static
  {
    String[] descriptorData = new String[2];
    descriptorData[0] = "";
    descriptorData[1] = "";
    FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new FileDescriptor[0], new DescriptorAssigner());
  }

  private RTOnlineData()
  {
  }

  /**
   * Returns what DescriptorAssigner stored; RTLine.getDescriptor and the LineColor descriptor
   * lookups read through these same statics.
   */
  public static FileDescriptor getDescriptor()
  {
    return descriptor;
  }

  /**
   * There are no extensions, so nothing is registered.
   */
  public static void registerAllExtensions(ExtensionRegistry registry)
  {
  }

  // Shared wire plumbing of the four messages. The descriptor data above is empty, so the messages
  // are written by hand against the lite runtime: fields are numbered in the order of the field
  // accessor tables in DescriptorAssigner (1, 2, 3 ...).
  abstract static class RTMessage extends AbstractMessageLite
    implements Cloneable
  {
    /**
     * Cached encoded size in bytes; -1 means not yet computed. copy resets it so that a copy
     * measures its own fields.
     */
    private int serializedSize = -1;

    /**
     * Hook for the shared parse loop in RTBuilder.mergeFrom. It consumes the value of one
     * already-read tag into this instance and returns true, or returns false without reading so
     * the caller skips that field.
     */
    abstract boolean read(CodedInputStream input, int tag, ExtensionRegistryLite registry) throws IOException;

    /**
     * Both methods return the concrete Builder type, which lets RTParser and RTBuilder work on any
     * of the four messages without knowing which one it is.
     */
    public abstract RTBuilder<?, ?> newBuilderForType();

    public abstract RTBuilder<?, ?> toBuilder();

    /**
     * Shallow field-by-field clone through Object.clone; messages with lists override this to copy
     * their lists too. The class implements Cloneable, so the catch cannot be reached and is
     * turned into an AssertionError.
     */
    RTMessage copy()
    {
      try
      {
        RTMessage copy = (RTMessage) clone();
        copy.serializedSize = -1;
        return copy;
      }
      catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    /**
     * Finds the size by actually encoding the message into a throwaway buffer with writeTo, then
     * caches it for later calls. The lite runtime depends on this value: toByteArray sizes its
     * output array from it, and writeMessage in a parent's writeTo writes it as the nested
     * message's length prefix.
     */
    public int getSerializedSize()
    {
      if (this.serializedSize < 0)
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
          CodedOutputStream output = CodedOutputStream.newInstance(out);
          writeTo(output);
          // CodedOutputStream buffers internally, so out.size() is complete only after the flush.
          output.flush();
        }
        catch (IOException e) { throw new RuntimeException(e); }
        this.serializedSize = out.size();
      }
      return this.serializedSize;
    }

    /**
     * Each call makes a new parser around this instance, which serves only as a prototype for new
     * builders.
     */
    public Parser<RTMessage> getParserForType() { return new RTParser<RTMessage>(this); }
    /**
     * Builds a new empty message on every call rather than returning a shared default instance.
     */
    public MessageLite getDefaultInstanceForType() { return newBuilderForType().buildPartial(); }
    /**
     * No field is required, so every message counts as initialized and the initialization check
     * made after parsing always passes.
     */
    public boolean isInitialized() { return true; }
  }

  /**
   * Common builder that holds one mutable message instance, which the subclass setters write
   * directly. B is the concrete builder type, so chained calls keep returning it. build and
   * buildPartial are the same and both return a copy, so the builder can be changed further or
   * reused after building.
   */
  @SuppressWarnings("unchecked")
  abstract static class RTBuilder<M extends RTMessage, B extends RTBuilder<M, B>> extends AbstractMessageLite.Builder<B>
  {
    M message;

    RTBuilder(M message) { this.message = message; }

    public B clear()
    {
      // Swaps in a new empty message taken from a throwaway builder, which drops all set fields
      // and lists; messages built earlier are copies and are unaffected.
      this.message = (M) this.message.newBuilderForType().message;
      return (B) this;
    }

    public M build() { return buildPartial(); }
    public M buildPartial() { return (M) this.message.copy(); }
    /**
     * Clones by building a copy and wrapping it in a new builder, so the two builders never share
     * a message instance.
     */
    public B clone() { return (B) buildPartial().toBuilder(); }
    public M getDefaultInstanceForType() { return (M) this.message.newBuilderForType().message; }
    public boolean isInitialized() { return true; }

    /**
     * One loop serves both top-level parsing and each nested message, which
     * CodedInputStream.readMessage runs inside a length limit. readTag returns 0 at the end of
     * input or at that limit, which ends the loop. Fields merge into whatever the builder already
     * holds: scalars are overwritten and list elements are appended.
     */
    public B mergeFrom(CodedInputStream input, ExtensionRegistryLite registry) throws IOException
    {
      for (int tag = input.readTag(); tag != 0; tag = input.readTag())
      {
        // Unknown tags are skipped and dropped, not kept. skipField returns false only for an
        // end-group tag, which stops the loop. For example, an RTPoint that receives tag 37 (field
        // 4, fixed32) skips four bytes and carries on.
        if (!this.message.read(input, tag, registry) && !input.skipField(tag))
          break;
      }
      return (B) this;
    }
  }

  /**
   * Connects the Parser API that AbstractParser supplies, such as parseFrom and
   * parseDelimitedFrom, to RTBuilder.mergeFrom.
   */
  static final class RTParser<M extends RTMessage> extends AbstractParser<M>
  {
    private final RTMessage prototype;

    RTParser(RTMessage prototype) { this.prototype = prototype; }

    @SuppressWarnings("unchecked")
    public M parsePartialFrom(CodedInputStream input, ExtensionRegistryLite registry) throws InvalidProtocolBufferException
    {
      // A new builder for each parse, so parsing never touches the prototype.
      RTBuilder<?, ?> builder = this.prototype.newBuilderForType();
      try
      {
        builder.mergeFrom(input, registry);
      }
      catch (InvalidProtocolBufferException e) { throw e; }
      catch (IOException e)
      {
        // Other IOExceptions are rethrown as InvalidProtocolBufferException to fit the Parser
        // signature; only the message text is kept.
        throw new InvalidProtocolBufferException(e.getMessage());
      }
      return (M) builder.buildPartial();
    }
  }

  /**
   * Point with three optional floats. The getters return 0.0 until a value is set, and hasX, hasY
   * and hasOffset tell a set 0.0 apart from an unset one.
   */
  public static final class RTPoint extends RTMessage
    implements RTPointOrBuilder
  {
    /**
     * The instance given here is only used to create builders and is never handed out.
     */
    public static final Parser<RTPoint> PARSER = new RTParser<RTPoint>(new RTPoint());
    /**
     * Presence mask: 1 for x, 2 for y, 4 for offset. Setters and read only ever set bits; clear is
     * the only way back to an empty mask, and it does so by replacing the whole message.
     */
    int bits;
    float x;
    float y;
    float offset;

    public static Builder newBuilder() { return new Builder(new RTPoint()); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return new Builder((RTPoint) copy()); }
    public float getX() { return this.x; }
    public float getY() { return this.y; }
    public float getOffset() { return this.offset; }
    public boolean hasX() { return (this.bits & 1) != 0; }
    public boolean hasY() { return (this.bits & 2) != 0; }
    public boolean hasOffset() { return (this.bits & 4) != 0; }

    /**
     * Only fields whose bit is set are written, so an empty point encodes to zero bytes. Each
     * float takes a one-byte tag plus four bytes, so a point with x and y set is 10 bytes long.
     */
    public void writeTo(CodedOutputStream output) throws IOException
    {
      if (hasX())
        output.writeFloat(1, this.x);
      if (hasY())
        output.writeFloat(2, this.y);
      if (hasOffset())
        output.writeFloat(3, this.offset);
    }

    /**
     * Case labels are full wire tags, computed as field number times 8 plus wire type. Floats use
     * wire type 5 (fixed 32-bit), so field 1 gives 8+5 = 13, field 2 gives 21 and field 3 gives
     * 29. A known field that arrives with another wire type falls through to false and is skipped.
     */
    boolean read(CodedInputStream input, int tag, ExtensionRegistryLite registry) throws IOException
    {
      switch (tag)
      {
      case 13: this.x = input.readFloat(); this.bits |= 1; return true;
      case 21:
        this.y = input.readFloat();
        this.bits |= 2;
        return true;
      case 29: this.offset = input.readFloat(); this.bits |= 4; return true;
      }
      return false;
    }

    /**
     * Setters write straight into the builder's message, mark presence, and return this so calls
     * can be chained.
     */
    public static final class Builder extends RTBuilder<RTPoint, Builder>
    {
      Builder(RTPoint message) { super(message); }
      public Builder setX(float value) { this.message.x = value; this.message.bits |= 1; return this; }
      public Builder setY(float value) { this.message.y = value; this.message.bits |= 2; return this; }
      public Builder setOffset(float value) { this.message.offset = value; this.message.bits |= 4; return this; }
    }
  }

  /**
   * Stroke with an id, a color, a width and an ordered list of points; the list has no presence
   * bit.
   */
  public static final class RTLine extends RTMessage
    implements RTLineOrBuilder
  {
    public static final Parser<RTLine> PARSER = new RTParser<RTLine>(new RTLine());
    /**
     * Presence mask: 1 for id, 2 for color, 4 for width.
     */
    int bits;
    int id;
    /**
     * Defaults to BLACK while hasColor is false, and read never assigns null here.
     */
    LineColor color = LineColor.BLACK;
    int width;
    /**
     * Each copy gets its own list, so adding points through a builder cannot reach a line that was
     * already built.
     */
    List<RTPoint> points = new ArrayList<RTPoint>();

    public static final Descriptor getDescriptor() { return RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTLine_descriptor; }
    public static Builder newBuilder() { return new Builder(new RTLine()); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return new Builder((RTLine) copy()); }

    /**
     * Adds a new list holding the same point objects to the shallow clone; the points themselves
     * are shared.
     */
    RTMessage copy()
    {
      RTLine copy = (RTLine) super.copy();
      copy.points = new ArrayList<RTPoint>(this.points);
      return copy;
    }

    public int getId() { return this.id; }
    public LineColor getColor() { return this.color; }
    public int getWidth() { return this.width; }
    public RTPoint getPoints(int index) { return this.points.get(index); }
    public int getPointsCount() { return this.points.size(); }
    /**
     * Read-only view of the list; new points go in through Builder.addPoints.
     */
    public List<RTPoint> getPointsList() { return Collections.unmodifiableList(this.points); }
    public RTPointOrBuilder getPointsOrBuilder(int index) { return this.points.get(index); }
    public List<? extends RTPointOrBuilder> getPointsOrBuilderList() { return getPointsList(); }
    public boolean hasId() { return (this.bits & 1) != 0; }
    public boolean hasColor() { return (this.bits & 2) != 0; }
    public boolean hasWidth() { return (this.bits & 4) != 0; }

    /**
     * Scalars are written as varints, and each point as a length-prefixed nested message under
     * field 4, in list order. Example: a line with id 5 and one point carrying only x encodes as
     * 08 05 22 05 0D, followed by the four float bytes.
     */
    public void writeTo(CodedOutputStream output) throws IOException
    {
      if (hasId())
        output.writeInt32(1, this.id);
      if (hasColor())
        output.writeEnum(2, this.color.getNumber());
      if (hasWidth())
        output.writeInt32(3, this.width);
      // An empty list writes nothing.
      for (RTPoint point : this.points)
        output.writeMessage(4, point);
    }

    /**
     * Varint tags (wire type 0): id 8, color 16, width 24. Points are length-delimited (wire type
     * 2), so their tag is 4*8+2 = 34.
     */
    boolean read(CodedInputStream input, int tag, ExtensionRegistryLite registry) throws IOException
    {
      switch (tag)
      {
      case 8: this.id = input.readInt32(); this.bits |= 1; return true;
      case 16:
        // A wire number outside 0 to 4 gives null. The value is still consumed, color and its bit
        // stay as they were, and returning true keeps the field from being skipped a second time.
        LineColor value = LineColor.valueOf(input.readEnum());
        if (value != null)
        {
          this.color = value;
          this.bits |= 2;
        }
        return true;
      case 24: this.width = input.readInt32(); this.bits |= 4; return true;
      case 34:
        RTPoint.Builder point = RTPoint.newBuilder();
        // readMessage reads the length prefix, limits the stream to that many bytes and runs the
        // point builder's mergeFrom inside that limit.
        input.readMessage(point, registry);
        // Every field 4 entry is appended, so the wire order of the points is kept.
        this.points.add(point.buildPartial());
        return true;
      }
      return false;
    }

    public static final class Builder extends RTBuilder<RTLine, Builder>
    {
      Builder(RTLine message) { super(message); }
      public Builder setId(int value) { this.message.id = value; this.message.bits |= 1; return this; }
      public Builder setColor(LineColor value) { this.message.color = value; this.message.bits |= 2; return this; }
      public Builder setWidth(int value) { this.message.width = value; this.message.bits |= 4; return this; }

      /**
       * Appends the point. Because build copies the list, points added later do not appear in
       * lines that were already built.
       */
      public Builder addPoints(RTPoint value)
      {
        this.message.points.add(value);
        return this;
      }
    }

    /**
     * Color enum in which each constant's index and wire number are equal, running from 0 to 4.
     */
    public static enum LineColor implements ProtocolMessageEnum {
      BLACK(0, 0),

      BLUE(1, 1),

      RED(2, 2),

      YELLOW(3, 3),

      UNDEFINED(4, 4);

      public static final int BLACK_VALUE = 0;
      public static final int BLUE_VALUE = 1;
      public static final int RED_VALUE = 2;
      public static final int UNDEFINED_VALUE = 4;
      public static final int YELLOW_VALUE = 3;
      private static EnumLiteMap<LineColor> internalValueMap = new EnumLiteMap<LineColor>() {
        @Override
        public LineColor findValueByNumber(int value) {
          return LineColor.valueOf(value);
        }
      };
      /**
       * Cached copy of values(), so valueOf(EnumValueDescriptor) can index by descriptor position
       * without allocating a new array.
       */
      private static final LineColor[] VALUES = values();
      private final int index;
      private final int value;

      private LineColor(int index, int value) {
        this.index = index;
        this.value =  value;
      }

      public static final EnumDescriptor getDescriptor() {
        return RTLine.getDescriptor().getEnumTypes().get(0);
      }

      public static EnumLiteMap<LineColor> internalGetValueMap() {
        return internalValueMap;
      }

      /**
       * Maps a wire number to a constant and returns null for anything outside 0 to 4. Case 4 has
       * no statement of its own, so it leaves the switch and reaches the final return UNDEFINED.
       */
      public static LineColor valueOf(int value) {
        switch (value) {
        default:
          return null;
        case 0:
          return BLACK;
        case 1:
          return BLUE;
        case 2:
          return RED;
        case 3:
          return YELLOW;
        case 4:
        }
        return UNDEFINED;
      }

      /**
       * Accepts only value descriptors of this enum type, then uses the descriptor's position as
       * an index into VALUES.
       */
      public static LineColor valueOf(EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
      }

      public final EnumDescriptor getDescriptorForType() {
        return getDescriptor();
      }

      @Override
      public final int getNumber() {
        return this.value;
      }

      public final EnumValueDescriptor getValueDescriptor() {
        return getDescriptor().getValues().get(this.index);
      }
    }
  }

  /**
   * Image record that RTDataUtils builds in four forms, each with an id: a start record (top,
   * width, height, length, scale), a data record (binary and length), an end record, or a URL
   * record. Every field is optional.
   */
  public static final class RTImage extends RTMessage
    implements RTImageOrBuilder
  {
    public static final Parser<RTImage> PARSER = new RTParser<RTImage>(new RTImage());
    /**
     * Presence mask with one bit per field in declaration order: 1 id, 2 binary, 4 top, 8 width,
     * 16 height, 32 length, 64 scale, 128 end, 256 picurl.
     */
    int bits;
    int id;
    /**
     * Defaults to an empty ByteString rather than null, so getBinary never returns null for a new
     * or parsed image.
     */
    ByteString binary = ByteString.EMPTY;
    float top;
    int width;
    int height;
    int length;
    float scale;
    boolean end;
    String picurl = "";

    public static Builder newBuilder() { return new Builder(new RTImage()); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return new Builder((RTImage) copy()); }
    public int getId() { return this.id; }
    public ByteString getBinary() { return this.binary; }
    public float getTop() { return this.top; }
    public int getWidth() { return this.width; }
    public int getHeight() { return this.height; }
    public int getLength() { return this.length; }
    public float getScale() { return this.scale; }
    public boolean getEnd() { return this.end; }
    public String getPicurl() { return this.picurl; }
    /**
     * Encodes picurl as UTF-8 on every call; nothing is cached.
     */
    public ByteString getPicurlBytes() { return ByteString.copyFromUtf8(this.picurl); }
    public boolean hasId() { return (this.bits & 1) != 0; }
    public boolean hasBinary() { return (this.bits & 2) != 0; }
    public boolean hasTop() { return (this.bits & 4) != 0; }
    public boolean hasWidth() { return (this.bits & 8) != 0; }
    public boolean hasHeight() { return (this.bits & 16) != 0; }
    public boolean hasLength() { return (this.bits & 32) != 0; }
    public boolean hasScale() { return (this.bits & 64) != 0; }
    public boolean hasEnd() { return (this.bits & 128) != 0; }
    public boolean hasPicurl() { return (this.bits & 256) != 0; }

    /**
     * As in the other messages, only set fields are written. binary goes out as length-delimited
     * raw bytes, picurl as a length-delimited UTF-8 string, and end as a one-byte varint.
     */
    public void writeTo(CodedOutputStream output) throws IOException
    {
      if (hasId())
        output.writeInt32(1, this.id);
      if (hasBinary())
        output.writeBytes(2, this.binary);
      if (hasTop())
        output.writeFloat(3, this.top);
      if (hasWidth())
        output.writeInt32(4, this.width);
      if (hasHeight())
        output.writeInt32(5, this.height);
      if (hasLength())
        output.writeInt32(6, this.length);
      if (hasScale())
        output.writeFloat(7, this.scale);
      if (hasEnd())
        output.writeBool(8, this.end);
      if (hasPicurl())
        output.writeString(9, this.picurl);
    }

    /**
     * Tags grouped by wire type: varints 8, 32, 40, 48 and 64 (fields 1, 4, 5, 6 and 8); fixed32
     * floats 29 and 61 (fields 3 and 7, from 3*8+5 and 7*8+5); length-delimited 18 and 74 (fields
     * 2 and 9, from 2*8+2 and 9*8+2).
     */
    boolean read(CodedInputStream input, int tag, ExtensionRegistryLite registry) throws IOException
    {
      switch (tag)
      {
      case 8: this.id = input.readInt32(); this.bits |= 1; return true;
      case 18:
        this.binary = input.readBytes();
        this.bits |= 2;
        return true;
      case 29: this.top = input.readFloat(); this.bits |= 4; return true;
      case 32:
        this.width = input.readInt32();
        this.bits |= 8;
        return true;
      case 40: this.height = input.readInt32(); this.bits |= 16; return true;
      case 48:
        this.length = input.readInt32();
        this.bits |= 32;
        return true;
      case 61: this.scale = input.readFloat(); this.bits |= 64; return true;
      case 64:
        this.end = input.readBool();
        this.bits |= 128;
        return true;
      case 74: this.picurl = input.readString(); this.bits |= 256; return true;
      }
      return false;
    }

    public static final class Builder extends RTBuilder<RTImage, Builder>
    {
      Builder(RTImage message) { super(message); }
      public Builder setId(int value) { this.message.id = value; this.message.bits |= 1; return this; }
      /**
       * The ByteString is stored as given; ByteString is immutable, so no copy is needed.
       */
      public Builder setBinary(ByteString value) { this.message.binary = value; this.message.bits |= 2; return this; }
      public Builder setTop(float value) { this.message.top = value; this.message.bits |= 4; return this; }
      public Builder setWidth(int value) { this.message.width = value; this.message.bits |= 8; return this; }
      public Builder setHeight(int value) { this.message.height = value; this.message.bits |= 16; return this; }
      public Builder setLength(int value) { this.message.length = value; this.message.bits |= 32; return this; }
      public Builder setScale(float value) { this.message.scale = value; this.message.bits |= 64; return this; }
      public Builder setEnd(boolean value) { this.message.end = value; this.message.bits |= 128; return this; }
      public Builder setPicurl(String value) { this.message.picurl = value; this.message.bits |= 256; return this; }
    }
  }

  /**
   * Top-level envelope with repeated lines and images plus four optional scalars: scroll position
   * and delete, revoke and redo ids. It is the only message with static parseFrom and
   * parseDelimitedFrom shortcuts, which RTDataUtils.unpack and readFromBytes call.
   */
  public static final class RTData extends RTMessage
    implements RTDataOrBuilder
  {
    public static final Parser<RTData> PARSER = new RTParser<RTData>(new RTData());
    /**
     * Presence mask for the scalars only: 1 scrolltop, 2 deleteid, 4 revokeid, 8 redoid. The lists
     * carry no bits.
     */
    int bits;
    List<RTLine> lines = new ArrayList<RTLine>();
    List<RTImage> image = new ArrayList<RTImage>();
    float scrolltop;
    int deleteid;
    int revokeid;
    int redoid;

    public static Builder newBuilder() { return new Builder(new RTData()); }
    /**
     * Expects the bare encoding that toByteArray produces; a byte array that starts with a length
     * prefix would not parse as intended.
     */
    public static RTData parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
    /**
     * Reads a varint length first, then exactly that many bytes as the message, and leaves the
     * rest of the stream for the next call.
     */
    public static RTData parseDelimitedFrom(InputStream input) throws IOException { return PARSER.parseDelimitedFrom(input); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return new Builder((RTData) copy()); }

    /**
     * Both lists are copied, so lines or images added through a builder after build cannot change
     * an envelope already built; the line and image objects themselves are shared.
     */
    RTMessage copy()
    {
      RTData copy = (RTData) super.copy();
      copy.lines = new ArrayList<RTLine>(this.lines);
      copy.image = new ArrayList<RTImage>(this.image);
      return copy;
    }

    public RTLine getLines(int index) { return this.lines.get(index); }
    public int getLinesCount() { return this.lines.size(); }
    public List<RTLine> getLinesList() { return Collections.unmodifiableList(this.lines); }
    public RTLineOrBuilder getLinesOrBuilder(int index) { return this.lines.get(index); }
    public List<? extends RTLineOrBuilder> getLinesOrBuilderList() { return getLinesList(); }
    public RTImage getImage(int index) { return this.image.get(index); }
    public int getImageCount() { return this.image.size(); }
    public List<RTImage> getImageList() { return Collections.unmodifiableList(this.image); }
    public RTImageOrBuilder getImageOrBuilder(int index) { return this.image.get(index); }
    public List<? extends RTImageOrBuilder> getImageOrBuilderList() { return getImageList(); }
    public float getScrolltop() { return this.scrolltop; }
    public int getDeleteid() { return this.deleteid; }
    public int getRevokeid() { return this.revokeid; }
    public int getRedoid() { return this.redoid; }
    public boolean hasScrolltop() { return (this.bits & 1) != 0; }
    public boolean hasDeleteid() { return (this.bits & 2) != 0; }
    public boolean hasRevokeid() { return (this.bits & 4) != 0; }
    public boolean hasRedoid() { return (this.bits & 8) != 0; }

    /**
     * Lines are written first, then images, then whichever scalars are set. Example: an envelope
     * with only deleteid 3 encodes as the two bytes 20 03.
     */
    public void writeTo(CodedOutputStream output) throws IOException
    {
      for (RTLine line : this.lines)
        output.writeMessage(1, line);
      for (RTImage img : this.image)
        output.writeMessage(2, img);
      if (hasScrolltop())
        output.writeFloat(3, this.scrolltop);
      if (hasDeleteid())
        output.writeInt32(4, this.deleteid);
      if (hasRevokeid())
        output.writeInt32(5, this.revokeid);
      if (hasRedoid())
        output.writeInt32(6, this.redoid);
    }

    /**
     * Nested lines (tag 10) and images (tag 18) are each parsed with their own builder and
     * appended. The scalar tags follow the field-times-8-plus-type rule; deleteid, for example, is
     * 4*8+0 = 32.
     */
    boolean read(CodedInputStream input, int tag, ExtensionRegistryLite registry) throws IOException
    {
      switch (tag)
      {
      case 10:
        RTLine.Builder line = RTLine.newBuilder();
        input.readMessage(line, registry);
        this.lines.add(line.buildPartial());
        return true;
      case 18:
        RTImage.Builder img = RTImage.newBuilder();
        input.readMessage(img, registry);
        this.image.add(img.buildPartial());
        return true;
      case 29: this.scrolltop = input.readFloat(); this.bits |= 1; return true;
      case 32:
        this.deleteid = input.readInt32();
        this.bits |= 2;
        return true;
      case 40: this.revokeid = input.readInt32(); this.bits |= 4; return true;
      case 48:
        this.redoid = input.readInt32();
        this.bits |= 8;
        return true;
      }
      return false;
    }

    public static final class Builder extends RTBuilder<RTData, Builder>
    {
      Builder(RTData message) { super(message); }

      /**
       * Takes a builder and builds it right away, so later changes to that builder are not seen
       * here; adding the same builder again appends a second, independent line.
       */
      public Builder addLines(RTLine.Builder value)
      {
        this.message.lines.add(value.build());
        return this;
      }

      /**
       * Like addLines, the image builder is built at the moment of the call.
       */
      public Builder addImage(RTImage.Builder value)
      {
        this.message.image.add(value.build());
        return this;
      }

      /**
       * These setters mark presence even for 0 or -1, so such values are still written.
       */
      public Builder setScrolltop(float value) { this.message.scrolltop = value; this.message.bits |= 1; return this; }
      public Builder setDeleteid(int value) { this.message.deleteid = value; this.message.bits |= 2; return this; }
      public Builder setRevokeid(int value) { this.message.revokeid = value; this.message.bits |= 4; return this; }
      public Builder setRedoid(int value) { this.message.redoid = value; this.message.bits |= 8; return this; }
    }
  }

  /**
   * Read-only view of a point, implemented by RTPoint but not by its Builder.
   */
  public static interface RTPointOrBuilder extends MessageLiteOrBuilder {
    public abstract float getOffset();

    public abstract float getX();

    public abstract float getY();

    public abstract boolean hasOffset();

    public abstract boolean hasX();

    public abstract boolean hasY();
  }

  /**
   * Read-only accessors of a line, implemented by RTLine.
   */
  public static interface RTLineOrBuilder extends MessageLiteOrBuilder {
    public abstract RTLine.LineColor getColor();

    public abstract int getId();

    public abstract RTPoint getPoints(int index);

    public abstract int getPointsCount();

    public abstract List<RTPoint> getPointsList();

    public abstract RTPointOrBuilder getPointsOrBuilder(int index);

    public abstract List<? extends RTPointOrBuilder> getPointsOrBuilderList();

    public abstract int getWidth();

    public abstract boolean hasColor();

    public abstract boolean hasId();

    public abstract boolean hasWidth();
  }

  /**
   * Read-only accessors of an image, implemented by RTImage.
   */
  public static interface RTImageOrBuilder extends MessageLiteOrBuilder {
    public abstract ByteString getBinary();

    public abstract boolean getEnd();

    public abstract int getHeight();

    public abstract int getId();

    public abstract int getLength();

    public abstract String getPicurl();

    public abstract ByteString getPicurlBytes();

    public abstract float getScale();

    public abstract float getTop();

    public abstract int getWidth();

    public abstract boolean hasBinary();

    public abstract boolean hasEnd();

    public abstract boolean hasHeight();

    public abstract boolean hasId();

    public abstract boolean hasLength();

    public abstract boolean hasPicurl();

    public abstract boolean hasScale();

    public abstract boolean hasTop();

    public abstract boolean hasWidth();
  }

  /**
   * Read-only accessors of the envelope, implemented by RTData.
   */
  public static interface RTDataOrBuilder extends MessageLiteOrBuilder {
    public abstract int getDeleteid();

    public abstract RTImage getImage(int index);

    public abstract int getImageCount();

    public abstract List<RTImage> getImageList();

    public abstract RTImageOrBuilder getImageOrBuilder(int index);

    public abstract List<? extends RTImageOrBuilder> getImageOrBuilderList();

    public abstract RTLine getLines(int index);

    public abstract int getLinesCount();

    public abstract List<RTLine> getLinesList();

    public abstract RTLineOrBuilder getLinesOrBuilder(int index);

    public abstract List<? extends RTLineOrBuilder> getLinesOrBuilderList();

    public abstract int getRedoid();

    public abstract int getRevokeid();

    public abstract float getScrolltop();

    public abstract boolean hasDeleteid();

    public abstract boolean hasRedoid();

    public abstract boolean hasRevokeid();

    public abstract boolean hasScrolltop();
  }

  /**
   * Called back while the file descriptor is being built. It looks up the four message descriptors
   * by position (0 RTPoint, 1 RTLine, 2 RTImage, 3 RTData), builds a field accessor table for
   * each, and stores everything in RTOnlineData's statics.
   */
  static final class DescriptorAssigner implements InternalDescriptorAssigner {
      @Override
      public ExtensionRegistry assignDescriptors(FileDescriptor fileDescriptor) {
  		RTOnlineData.descriptor = fileDescriptor;
  		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTPoint_descriptor = (Descriptor) RTOnlineData
  				.getDescriptor().getMessageTypes().get(0);
  		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTPoint_fieldAccessorTable = new FieldAccessorTable(
  				RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTPoint_descriptor, new String[] { "", "", "" });
  		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTLine_descriptor = (Descriptor) RTOnlineData
  				.getDescriptor().getMessageTypes().get(1);
  		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTLine_fieldAccessorTable = new FieldAccessorTable(
  				RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTLine_descriptor,
  				new String[] { "", "Color", "Width", "Points" });
  		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTImage_descriptor = (Descriptor) RTOnlineData
  				.getDescriptor().getMessageTypes().get(2);
  		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTImage_fieldAccessorTable = new FieldAccessorTable(
  				RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTImage_descriptor, new String[] { "",
  						"Binary", "Top", "Width", "Height", "Length", "Scale", "End", "Picurl" });
  		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTData_descriptor = (Descriptor) RTOnlineData
  				.getDescriptor().getMessageTypes().get(3);
  		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTData_fieldAccessorTable = new FieldAccessorTable(
  				RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTData_descriptor,
  				new String[] { "Lines", "Image", "Scrolltop", "Deleteid", "Revokeid", "Redoid" });
  		// Returning null tells the runtime that there are no extensions to register.
  		return null;
  	}
  }
}
