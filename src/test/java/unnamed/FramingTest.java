/*
 * Checks the parcel frame that Result and DownloadRequest are read with. CompatUtils writes a
 * frame around the fields. A reader takes the fields the frame holds, gives the rest their
 * defaults and continues after the frame's end. It also checks that a request's size estimate
 * matches its marshalled size, and which result codes count as recoverable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.BadParcelableException;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frame rules the replies and requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {

    @Test
    public void missingTrailingFieldsTakeDefaultsAndExtraOnesAreSkipped() {
        Parcel p = Parcel.obtain();
        // The start position returned here must be passed back to endWriteFrame, which closes the
        // frame around the int and long written between the two calls.
        int start = CompatUtils.beginWriteFrame(p);
        p.writeInt(0);
        p.writeLong(5L);
        CompatUtils.endWriteFrame(p, start);
        // The 77 lies after the frame, so reading must stop at the frame's end for the readInt
        // below to give 77.
        p.writeInt(77);
        p.setDataPosition(0);
        // Only code and value are inside the frame; index, folder and payload take their defaults
        // -1, "" and null.
        Result result = (Result) Result.CREATOR.createFromParcel(p);
        assertEquals(0, result.code);
        assertEquals(5L, result.value);
        assertEquals(-1, result.index);
        assertEquals("", result.folder);
        assertNull(result.payload);
        assertTrue(result.isSuccess());
        assertEquals(77, p.readInt());
        p.recycle();

        Parcel empty = Parcel.obtain();
        // A lone 0 where a Result is expected is read as an absent Result: code 116, not a
        // success.
        empty.writeInt(0);
        empty.setDataPosition(0);
        Result absent = (Result) Result.CREATOR.createFromParcel(empty);
        assertEquals(116, absent.code);
        assertFalse(absent.isSuccess());
        empty.recycle();
    }

    @Test(expected = BadParcelableException.class)
    public void frameSizeMustBeAMultipleOfFour() {
        Parcel p = Parcel.obtain();
        // A frame size of 6 is not a multiple of four, so readFrameEnd throws even though eight
        // more bytes follow.
        p.writeInt(6);
        p.writeLong(0L);
        p.setDataPosition(0);
        CompatUtils.readFrameEnd(p, p.dataSize());
    }

    @Test
    public void requestLayoutReadsBack() {
        DownloadRequest request = new DownloadRequest("http://h/f");
        request.name = "f.bin";
        request.id = "ID-1";
        request.limit = 4;
        request.wifiOnly = true;
        request.addHeader("Cookie", "a=1");
        Parcel p = Parcel.obtain();
        request.writeToParcel(p, 0);
        // estimatedSize must equal the exact number of bytes writeToParcel wrote.
        assertEquals(p.dataSize(), request.estimatedSize());
        p.setDataPosition(0);
        DownloadRequest read = (DownloadRequest) DownloadRequest.CREATOR.createFromParcel(p);
        assertEquals("http://h/f", read.url);
        assertEquals("f.bin", read.name);
        assertEquals("ID-1", read.id);
        assertEquals(4, read.limit);
        assertTrue(read.wifiOnly);
        assertEquals("a=1", read.headerValues.get(0));
        assertEquals(request.headersSize, read.headersSize);
        p.recycle();
    }

    @Test
    public void recoverableFollowsTheCategory() {
        // 101 and 112 are recoverable; 116 and success code 0 are not.
        assertTrue(Result.fromCode(101).isRecoverable());
        assertTrue(Result.fromCode(112).isRecoverable());
        assertFalse(Result.fromCode(116).isRecoverable());
        assertFalse(Result.fromCode(0).isRecoverable());
    }
}
