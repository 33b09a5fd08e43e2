/*
 * Round-trips board data through RTDataUtils and the protobuf RTData messages. A line with two
 * points, an image chunk and revoke/redo ids are written length-delimited and read back field by
 * field. That includes an offset set only on the first point and a delete id never set. A remove
 * message also round-trips through toBytes and unpack, and a byte that is not a valid message
 * unpacks to null.
 */
package com.lanvavik.weishi.whiteboard;

import static org.junit.Assert.*;

import com.lanvavik.weishi.whiteboard.rtdata.RTDataUtils;
import com.lanvavik.weishi.whiteboard.rtdata.RTOnlineData.RTData;
import com.lanvavik.weishi.whiteboard.rtdata.RTOnlineData.RTImage;
import com.lanvavik.weishi.whiteboard.rtdata.RTOnlineData.RTLine;
import com.lanvavik.weishi.whiteboard.rtdata.RTOnlineData.RTLine.LineColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RTDataTest {
    @Test
    public void boardDataSurvivesTheWire() throws Exception {
        RTLine.Builder line = RTDataUtils.createLine(7, LineColor.RED, 3);
        RTDataUtils.addPoint(line, RTDataUtils.createPoint(1.5f, 2.5f, 10f));
        // This point is built without an offset, so after the round trip hasOffset is false while
        // the first point keeps its 10.
        RTDataUtils.addPoint(line, RTDataUtils.createPoint(-100f, -100f));
        RTImage.Builder image = RTDataUtils.createImageStart(9, 40, 100, 50, 3, 1);
        RTDataUtils.addImageData(image, new byte[] {1, 2, 3}, 3);
        // createRevokeRedoData(4, 5) sets the redo id to 5, which is checked on the copy.
        RTData data = RTDataUtils.createRevokeRedoData(4, 5).addLines(line).addImage(image).build();

        // the data channel carries length-delimited packets (CallActivityBase.sendRtData)
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        data.writeDelimitedTo(out);
        RTData back = RTDataUtils.readFromBytes(out.toByteArray());
        RTLine l = back.getLinesList().get(0);
        assertEquals(7, l.getId());
        assertEquals(LineColor.RED, l.getColor());
        assertEquals(2.5f, l.getPoints(0).getY(), 0f);
        assertEquals(10f, l.getPoints(0).getOffset(), 0f);
        assertFalse(l.getPoints(1).hasOffset());
        RTImage i = back.getImageList().get(0);
        assertEquals(50, i.getHeight());
        assertArrayEquals(new byte[] {1, 2, 3}, i.getBinary().toByteArray());
        assertEquals(5, back.getRedoid());
        // Delete id is never set on this message, so it must stay absent rather than read as 0.
        assertFalse(back.hasDeleteid());

        assertEquals(2, RTDataUtils.unpack(RTDataUtils.toBytes(RTDataUtils.createRemoveData(2))).getDeleteid());
        // A lone 0xFF byte does not parse, and unpack yields null instead of throwing.
        assertNull(RTDataUtils.unpack(new byte[] {(byte) 0xFF}));
    }
}
