/*
 * Calls fetchPictureNames against the server PictureServer starts. A page the server holds gives
 * its two image addresses under the server root. A wrong address, or an answer that is not API
 * data, must raise an IOException.
 */
package app.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.melnerex.insectident.PictureServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NameSplitterTest {

    @Test
    public void readsThePictureUrlsOfAPage() throws Exception {
        NameSplitter.serviceUrl = PictureServer.start();
        // Image addresses are expected under the server root, the API path removed.
        String root = NameSplitter.serviceUrl.replace("/w/api.php", "");
        assertEquals(List.of(root + "/images/Aglais_io_1.png", root + "/images/Aglais_io_2.png"),
                NameSplitter.fetchPictureNames("aglais io"));
        // a page the service does not hold has no pictures
        assertEquals(List.of(), NameSplitter.fetchPictureNames("papilio machaon"));
    }

    @Test
    public void failedRequestOrUnreadableAnswerThrows() throws Exception {
        String api = PictureServer.start();
        // One address the server does not serve and one that answers with an image instead of API
        // data.
        for (String url : new String[]{api.replace("/w/api.php", "/none"), api.replace("/w/api.php", "/images/Aglais_io_1.png")}) {
            NameSplitter.serviceUrl = url;
            try {
                NameSplitter.fetchPictureNames("aglais io");
                // Reached only when no exception came; the failing address becomes the message.
                fail(url);
            } catch (IOException expected) {
            }
        }
    }
}
