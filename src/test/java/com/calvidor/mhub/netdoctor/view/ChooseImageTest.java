package com.calvidor.mhub.netdoctor.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.calvidor.mhub.netdoctor.AppTestSupport;
import com.calvidor.mhub.netdoctor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The avatar taken with the camera or picked from the gallery, uploaded as the expert's picture. */
public class ChooseImageTest extends AppTestSupport {

    /** Stand-in for the system media provider: every image row names the file in path. */
    public static class Media extends ContentProvider {
        static String path;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        public String getType(Uri u) { return "image/jpeg"; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private final List<String> events = new ArrayList<String>();

    public void onEvent(String e) {
        events.add(e);
    }

    @Before
    public void setUp() {
        logIn();
        EventBus.getDefault().register(this);
    }

    /** The picture the server now gives doctor 301, fetched from the URL the Me page loads. */
    private byte[] expertPicture() throws Exception {
        return fetch(server.baseUrl() + find("doctors", "ExpertID", 301).getString("ExpertPicture"));
    }

    private void uploaded(Activity a) throws Exception {
        assertTrue(waitFor(a::isFinishing));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[eventbus_refresh_webview_image]", events.toString());
    }

    @Test
    public void galleryPictureIsUploaded() throws Exception {
        File pic = new File(app.getFilesDir(), "gallery.jpg");
        byte[] bytes = "\u00ff\u00d8 not really a jpeg \r\n--x\r\n\u0000".getBytes("ISO-8859-1");
        Files.write(pic.toPath(), bytes);
        Media.path = pic.getPath();
        Robolectric.setupContentProvider(Media.class, "media");
        Activity a = launch(ChooseImageActivity.class, new Intent(app, ChooseImageActivity.class)).get();
        a.findViewById(R.id.tv_local_image).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        uploaded(a);
        assertArrayEquals(bytes, expertPicture());
    }

    @Test
    public void cameraPhotoIsSavedAndUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity a = launch(ChooseImageActivity.class, new Intent(app, ChooseImageActivity.class)).get();
        a.findViewById(R.id.tv_photo_image).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        uploaded(a);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "netDoctorPhoto").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()), expertPicture());
    }
}
