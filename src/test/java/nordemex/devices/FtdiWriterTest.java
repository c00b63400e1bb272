/*
 * Runs FtdiWriter on the test thread with a JD2XX whose write records the offset and length of
 * each call. 60 bytes must leave as 27, 27 and the remaining 6, each write starting where the one
 * before ended.
 */
package nordemex.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import jd2xx.JD2XX;
import org.junit.jupiter.api.Test;

class FtdiWriterTest {

    @Test
    void writesInChunksOf27Bytes() {
        List<String> writes = new ArrayList<>();
        JD2XX recorder = new JD2XX() {
            @Override
            public int write(byte[] bytes, int off, int len) {
                writes.add(off + "+" + len);
                return len;
            }
        };
        new FtdiWriter(recorder, new byte[60], 0, 60, null).run();
        assertEquals(List.of("0+27", "27+27", "54+6"), writes);
    }
}
