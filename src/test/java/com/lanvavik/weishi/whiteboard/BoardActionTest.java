package com.lanvavik.weishi.whiteboard;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;

import com.lanvavik.weishi.whiteboard.action.Action;
import com.lanvavik.weishi.whiteboard.action.LineAction;
import com.lanvavik.weishi.whiteboard.action.PathAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardActionTest {
    @Test
    public void strokeDrawsAtItsPagePositionAndActionsSurviveAParcel() {
        // a stroke starting at page y 100, drawn while the board is scrolled to 90
        PathAction stroke = new PathAction(42, 100f, 10f, 5f, 4, Color.RED);
        stroke.addPoint(50f, 5f);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        assertTrue(stroke.draw(new Canvas(bitmap), 90f, 64f));
        assertEquals(Color.RED, bitmap.getPixel(30, 15));
        assertEquals(0, bitmap.getPixel(30, 5));

        // the id travels as the action's type (a PathAction's SerializablePath cannot be serialised)
        LineAction line = new LineAction(42);
        line.color = Color.RED;
        line.addPoint(20f, 30f);
        Parcel parcel = Parcel.obtain();
        line.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Action copy = (Action) LineAction.CREATOR.createFromParcel(parcel);
        assertEquals(42, copy.getId());
        assertEquals(Color.RED, copy.color);
    }
}
