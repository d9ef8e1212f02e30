/*
 * Runs a page screen whose URL asks for a photo button against ServiceServer. A PNG written to a
 * temp file is handed to the page as an activity result. The app uploads it through the http
 * proxy, and the page must get a javascript: call with the image's id and size, even if the screen
 * is paused meanwhile. With the server down it must show the Fail toast instead.
 */
package com.zalredex.android.subapp.rpg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalredex.android.stubs.ServiceServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A photo result is uploaded to the service, and the page gets the image. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private ServiceServer server;

    @Before
    public void startServer() throws Exception {
        server = new ServiceServer();
        server.proxyServiceAddresses();
    }

    @After
    public void stopServer() {
        server.stop();
        ServiceServer.clearProxy();
    }

    private static RpgGeneralActivity photoTaken(File photo) throws Exception {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/review?title=R&btn=photo");
        Screens.pageLoaded(page);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        photo.deleteOnExit();
        // This result, request code 9 with a PHOTO_FILE_PATH extra, is what starts the upload; the
        // 64 by 48 size written above reappears in the page call.
        shadowOf(page).callOnActivityResult(9, Activity.RESULT_OK, new Intent().putExtra("PHOTO_FILE_PATH", photo.getPath()));
        return page;
    }

    @Test
    public void thePhotosIdAndSizeReachThePage() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        RpgGeneralActivity page = photoTaken(photo);
        Screens.waitFor(() -> Screens.lastUrl(page).contains("setPictureUrl"));
        // '1,64,48' is the id a fresh ServiceServer gives its first image, followed by the PNG's
        // width and height.
        assertEquals("javascript:setPictureUrl('1,64,48')", Screens.lastUrl(page));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.image("1"));
    }

    @Test
    public void leavingTheScreenDuringTheUploadStillGivesThePageTheImage() throws Exception {
        RpgGeneralActivity page = photoTaken(File.createTempFile("photo", ".png"));
        // Pausing right after the result checks that delivery to the page doesn't depend on the
        // screen staying in the foreground.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        Screens.waitFor(() -> Screens.lastUrl(page).contains("setPictureUrl"));
    }

    @Test
    public void aServerThatIsDownGivesTheFailureToast() throws Exception {
        server.stop();
        RpgGeneralActivity page = photoTaken(File.createTempFile("photo", ".png"));
        Screens.waitFor(() -> "Fail".equals(ShadowToast.getTextOfLatestToast()));
        // On failure no javascript: call was loaded, so the page's own URL is still the last one.
        assertEquals(Screens.BASE + "/review?title=R&btn=photo", Screens.lastUrl(page));
    }
}
