/*
 * Checks the exit dialog against a loopback HTTP server that serves a generated PNG. The exit
 * image URL is set on the mock server before initSdk, and the test waits for the image to appear.
 * It then checks that cancel and OK each close the dialog and report cancel and exit to the game
 * listener in that order.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.ISDKExitListener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

public class ExitTest extends SdkTestBase {

    /**
     * Created only by the image test, hence the null check in the cleanup.
     */
    private HttpServer images;

    @After
    public void stopImages() {
        // The exit image URL is cleared so later tests do not fetch from this server after it
        // stops.
        server.exitImgUrl = "";
        if (images != null) {
            images.stop(0);
        }
    }

    private final ISDKExitListener exitListener = new ISDKExitListener() {
        @Override
        public void onExit() {
            events.add("exit");
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    };

    private Dialog showExit() {
        sdk.exit(activity, exitListener);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void exitDialogShowsTheConfiguredImageAndAnswersTheGame() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40×20 bitmap, so a drawable 40 wide can only come from this download.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port on loopback. The real port is read back below.
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/exit.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        images.start();
        // Set before initSdk, which runs next.
        server.exitImgUrl = "http://127.0.0.1:" + images.getAddress().getPort() + "/exit.png";
        initSdk();

        Dialog dialog = showExit();
        ImageView image = dialog.findViewById(ResourceUtils.getResourceID(activity, "R.id.x_exit_image"));
        // The image loads in the background, so the check waits for a drawable instead of reading
        // it at once.
        await("exit image", () -> image.getDrawable() != null);
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
        dialog.findViewById(ResourceUtils.getResourceID(activity, "R.id.x_exit_cancel")).performClick();
        assertFalse(dialog.isShowing());

        // A second dialog is opened, since cancel closed the first.
        dialog = showExit();
        dialog.findViewById(ResourceUtils.getResourceID(activity, "R.id.x_exit_ok")).performClick();
        assertFalse(dialog.isShowing());
        // init comes first, then cancel from the first dialog and exit from the second. The order
        // proves each button calls its own callback.
        assertEquals(Arrays.asList("init", "cancel", "exit"), events);
    }
}
