/*
 * Robolectric tests drive the inquiry screens (WebviewActivity, PatientWebviewActivity) and the
 * picture pickers (CaseGroupActivity, ShowImageActivity) against the test server from
 * AppTestSupport. They then read the server's "inquiries" and "photos" tables to see what arrived.
 * Most tests log in through seedLogin and open the page with openInquiry, which replays the page's
 * ShowNetDiagnose call so the bottom bar appears. They then click or touch views and poll with
 * waitFor, because sends finish off the test thread. Two shadows replace the hardware: Microphone
 * writes a small AMR file when recording stops and reports a fixed level, and MediaScanner maps a
 * scanned file to a file URI. The seeded inquiry holds two items, so one send shows up as a size
 * of three.
 */
package com.calvidor.mhub.netdoctor.inquiry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvidor.mhub.netdoctor.AppTestSupport;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.bean.ImageBean;
import com.calvidor.mhub.netdoctor.my.CommonLanguageActivity;
import com.calvidor.mhub.netdoctor.util.Tools;
import com.calvidor.mhub.netdoctor.view.PatientWebviewActivity;
import com.calvidor.mhub.netdoctor.view.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Online inquiry: text, voice, pictures (folder and camera), voice playback, case photo. */
@Config(shadows = {InquiryTest.Microphone.class, InquiryTest.MediaScanner.class})
public class InquiryTest extends AppTestSupport {
    // RECORD is the DiagnoseRecordId put in the page URL and used to find the inquiry row in the
    // server store; EXPERT is the ExpertId expected on every sent item and inside recorded voice
    // file names.
    private static final int RECORD = 9001, EXPERT = 301;
    // A voice file the server holds and that the page's PlayeRrecorder script plays; the playback
    // tests create or delete its local copy at Tools.getAmrPath(SEED_VOICE).
    private static final String SEED_VOICE = "20240102100500_0.amr";

    /** The microphone's part: the recorder leaves an AMR file and reports a level. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Runs when the app releases the record button, so the uploaded file exists only after the
         * recording has ended.
         */
        @Implementation
        protected void stop() {
            // The superclass call comes first so the shadow's recorder state moves on as usual
            // before the file is written.
            super.stop();
            // Writes a short AMR-headed byte string to the path the app gave setOutputFile;
            // heldVoiceIsSentWithItsFile compares these exact bytes with what the server then
            // serves.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n|||||||||||".getBytes("US-ASCII"));
            } catch (Exception e) {
                // Rethrown unchecked because an @Implementation of stop() cannot declare
                // IOException, and a missing file must fail the test loudly.
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected int getMaxAmplitude() {
            // A constant non-zero level makes the record dialog's level drawable rise above 0,
            // which two tests wait for as the sign that recording has started.
            return 16000;
        }
    }

    /** The device's media scanner (Robolectric's media provider has none): a URI naming the same file. */
    @Implements(MediaStore.class)
    public static class MediaScanner extends ShadowMediaStore {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void phraseFillsTextThatIsSent() throws Exception {
        WebviewActivity a = openInquiry(WebviewActivity.class);
        a.findViewById(R.id.iv_commonlanguage).performClick();
        Intent pick = nextStarted();
        assertEquals(CommonLanguageActivity.class.getName(), name(pick));
        assertTrue(pick.getBooleanExtra("isSelect", false));
        // Delivers the phrase as if CommonLanguageActivity returned it with
        // RESULT_CODE_COMMON_LANGUAGE; the send below has no setText, so this only passes if the
        // result reaches the message field.
        shadowOf(a).receiveResult(pick, WebviewActivity.RESULT_CODE_COMMON_LANGUAGE,
                new Intent().putExtra("commonLanguage", "多喝水，早点休息"));
        a.findViewById(R.id.btn_send).performClick();
        // Polls because the upload is asynchronous; 3 items means the two seeded ones plus this
        // message.
        assertTrue(waitFor(() -> items().size() == 3 && toastIs("发送成功")));
        assertEquals("多喝水，早点休息", last().getString("Content"));
        // ContentType 1 marks text here, while the voice tests expect 3 and the picture tests 2.
        assertEquals(1, last().getIntValue("ContentType"));
        assertEquals(EXPERT, last().getIntValue("ExpertId"));
        // After a successful send the activity refreshes the page by loading the javascript: URL
        // appendRecord().
        assertEquals("javascript:appendRecord()", shadowOf(web(a)).getLastLoadedUrl());
    }

    @Test
    public void patientScreenSendsText() throws Exception {
        PatientWebviewActivity a = openInquiry(PatientWebviewActivity.class);
        ((TextView) a.findViewById(R.id.et_sendmessage)).setText("请按时服药");
        a.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> items().size() == 3 && toastIs("发送成功")));
        assertEquals("请按时服药", last().getString("Content"));
    }

    @Test
    public void heldVoiceIsSentWithItsFile() throws Exception {
        WebviewActivity a = openInquiry(WebviewActivity.class);
        a.findViewById(R.id.ivPopUp).performClick();
        View rcd = a.findViewById(R.id.btn_rcd);
        touch(rcd, MotionEvent.ACTION_DOWN);
        // 50 rounds of idling the main looper and sleeping 50 ms give about 2.5 s of real time,
        // which takes the recording past the one-second minimum and lets the level updater run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ImageView level = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_img);
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && level.getDrawable().getLevel() > 0);
        touch(rcd, MotionEvent.ACTION_UP);
        assertTrue(waitFor(() -> items().size() == 3 && toastIs("发送成功")));
        String name = last().getString("FileName");
        // The expected name is 14 timestamp digits, an underscore, the expert id and .amr, e.g.
        // 20240102100500_301.amr.
        assertTrue(name, name.matches("\\d{14}_" + EXPERT + "\\.amr") && last().getIntValue("ContentType") == 3);
        // %5C is an encoded backslash, so the server path is \NetDiagnose\Voice\<name>; the bytes
        // there must equal the local file that Microphone.stop wrote.
        assertArrayEquals(Files.readAllBytes(new File(Tools.getAmrPath(name)).toPath()),
                fetch(server.baseUrl() + "/files.ashx?file=%5CNetDiagnose%5CVoice%5C" + name));
        // Releasing the button must also dismiss the record dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void voiceHeldPastTheLimitIsSentAtTheLimit() throws Exception {
        // Both screens run the same check through holdPastTheLimit.
        holdPastTheLimit(openInquiry(WebviewActivity.class));
    }

    @Test
    public void patientScreenSendsVoiceHeldPastTheLimit() throws Exception {
        holdPastTheLimit(openInquiry(PatientWebviewActivity.class));
    }

    @Test
    public void folderPicturesAreSentOneByOne() throws Exception {
        // The modified values 1 and 2 give both the file names and their dates; the Screenshots
        // picture adds a second folder, so the folder grid must show 2 cells.
        String a1 = picture("DCIM/Camera/", 1), a2 = picture("DCIM/Camera/", 2);
        picture("Pictures/Screenshots/", 3);
        WebviewActivity web = openInquiry(WebviewActivity.class);
        web.findViewById(R.id.iv_choosepic).performClick();
        Intent folders = nextStarted();
        CaseGroupActivity group = launch(CaseGroupActivity.class, folders).get();
        GridView grid = (GridView) group.findViewById(R.id.main_grid);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        // The test cannot count on the grid's folder order, so it reads cell 0's folder name to
        // find which cell is Camera.
        int camera = ((ImageBean) grid.getAdapter().getItem(0)).getFolderName().equals("Camera") ? 0 : 1;
        grid.performItemClick(null, camera, camera);
        Intent show = nextStarted();
        // The record id must travel from the inquiry through CaseGroupActivity into the picture
        // screen's intent.
        assertEquals(RECORD, show.getIntExtra("mRecordId", 0));
        ShowImageActivity pictures = launch(ShowImageActivity.class, show).get();
        select(pictures, 0, 1);
        pictures.findViewById(R.id.btn_select_finish).performClick();
        // Four items are the two seeded ones plus both pictures, and the next two lines check they
        // were sent in selection order, a1 before a2.
        assertTrue(waitFor(() -> items().size() == 4 && pictures.isFinishing()));
        assertEquals(new File(a1).getName(), items().getJSONObject(2).getString("FileName"));
        assertEquals(new File(a2).getName(), last().getString("FileName"));
        assertEquals(2, last().getIntValue("ContentType"));
        // The result goes back one screen at a time, as the system would return it: first to the
        // group, which then finishes, then from the group to the inquiry, which then reloads
        // appendRecord.
        returnResult(group, show, pictures);
        assertTrue(group.isFinishing());
        returnResult(web, folders, group);
        assertTrue(waitFor(() -> "javascript:appendRecord()".equals(shadowOf(web(web)).getLastLoadedUrl())));
    }

    @Test
    public void cameraPictureIsSent() throws Exception {
        WebviewActivity web = openInquiry(WebviewActivity.class);
        web.findViewById(R.id.iv_choosepic).performClick();
        Intent folders = nextStarted();
        CaseGroupActivity group = launch(CaseGroupActivity.class, folders).get();
        // The media store holds no pictures in this test, so the folder screen reports there are
        // none.
        assertTrue(waitFor(() -> toastIs("暂无图片数据！")));
        group.findViewById(R.id.btn_CameraPic).performClick();
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app chooses the output URI itself, and the test writes a 64x48 PNG there as the
        // camera app would.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
        // The result carries null data, so the activity has to rely on the output path it kept.
        shadowOf(group).receiveResult(camera, Activity.RESULT_OK, null);
        returnResult(web, folders, group);
        assertTrue(waitFor(() -> items().size() == 3 && toastIs("发送成功")));
        assertEquals(new File(out.getPath()).getName(), last().getString("FileName"));
        assertEquals(2, last().getIntValue("ContentType"));
    }

    @Test
    public void cameraPictureSurvivesProcessDeath() throws Exception {
        seedLogin();
        Intent folders = new Intent(app, CaseGroupActivity.class).putExtra("isInQuiry", true).putExtra("mRecordId", RECORD);
        ActivityController<CaseGroupActivity> before = launch(CaseGroupActivity.class, folders);
        before.get().findViewById(R.id.btn_CameraPic).performClick();
        Intent camera = nextStarted();
        Bundle saved = new Bundle();
        // Pause, save and stop follow the order in which the system takes an activity to the
        // background when the camera app comes to the front.
        before.pause().saveInstanceState(saved).stop();
        // the process dies while the camera app is in front; the new one starts without its statics
        ReflectionHelpers.setStaticField(CaseGroupActivity.class, "filename", null);
        // A fresh instance built from the saved bundle; the static filename was cleared above, so
        // the path in the result can only come from the bundle.
        CaseGroupActivity after = Robolectric.buildActivity(CaseGroupActivity.class, folders).setup(saved).get();
        shadowOf(after).receiveResult(camera, Activity.RESULT_OK, null);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The extra key is written exactly as the app spells it.
        assertEquals(out.getPath(), shadowOf(after).getResultIntent().getStringExtra("File_iamge_Path"));
    }

    @Test
    public void storedVoicePlaysWithoutDownload() throws Exception {
        // The listener is registered before the activity exists, so every player it creates is
        // captured.
        List<MediaPlayer> players = players();
        WebviewActivity a = openInquiry(WebviewActivity.class);
        File local = storeSeedVoice();
        runPageScript(web(a), "PlayeRrecorder");
        assertPlaysToEnd(players, local);
        // The file still holds 1, 2, 3, which shows it was played from disk and not overwritten by
        // a download.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void missingVoiceIsDownloadedThenPlayed() throws Exception {
        List<MediaPlayer> players = players();
        WebviewActivity a = openInquiry(WebviewActivity.class);
        File local = new File(Tools.getAmrPath(SEED_VOICE));
        // Removing the local copy forces the app to download the voice before playing it.
        local.delete();
        runPageScript(web(a), "PlayeRrecorder");
        assertPlaysToEnd(players, local);
        assertArrayEquals(fetch(server.baseUrl() + "/files.ashx?file=%5CNetDiagnose%5CVoice%5C" + SEED_VOICE),
                Files.readAllBytes(local.toPath()));
    }

    @Test
    public void voicePlaysInASecondScreenAfterTheFirstPlayedIt() throws Exception {
        List<MediaPlayer> players = players();
        WebviewActivity a = openInquiry(WebviewActivity.class);
        storeSeedVoice();
        runPageScript(web(a), "PlayeRrecorder");
        // A second screen opened with the same intent must be able to play the voice the first one
        // already played.
        WebviewActivity b = launch(WebviewActivity.class, a.getIntent()).get();
        runPageScript(web(b), "PlayeRrecorder");
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
    }

    @Test
    public void voiceTheServerDoesNotHaveIsNotPlayed() throws Exception {
        List<MediaPlayer> players = players();
        String lost = "20240102100600_0.amr";
        // The server touches the store from its own threads, so edits are made under its lock.
        synchronized (server.store()) { // the voice item names a file the server does not have
            find("inquiries", "DiagnoseRecordId", RECORD).getJSONArray("Items").getJSONObject(1).put("Content", lost);
        }
        WebviewActivity a = openInquiry(WebviewActivity.class);
        // With no local copy the app must try the download, and that download fails.
        new File(Tools.getAmrPath(lost)).delete();
        runPageScript(web(a), "PlayeRrecorder");
        assertTrue(waitFor(() -> toastIs("文件下载失败")));
        // After the failure no MediaPlayer may have been created at all.
        assertTrue(players.isEmpty());
    }

    @Test
    public void casePhotoIsUploaded() throws Exception {
        openInquiry(WebviewActivity.class);
        String path = picture("DCIM/Camera/", 1);
        // Message what 3 with the picture path as obj makes the static handler upload a case
        // photo, which must land in the photos table with the expert's id.
        WebviewActivity.stHandler.obtainMessage(3, path).sendToTarget();
        assertTrue(waitFor(() -> photos().size() == 1));
        assertEquals(EXPERT, photos().getJSONObject(0).getIntValue("ExpertId"));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void emptyTextIsNotSent() throws Exception {
        WebviewActivity a = openInquiry(WebviewActivity.class);
        ((TextView) a.findViewById(R.id.et_sendmessage)).setText("   ");
        a.findViewById(R.id.btn_send).performClick();
        assertEquals("发送内容不能为空！", ShadowToast.getTextOfLatestToast());
        // Gives any wrongly started upload time to reach the server before the item count is
        // checked.
        quiet();
        assertEquals(2, items().size());
    }

    @Test
    public void recordingUnderOneSecondIsDropped() throws Exception {
        WebviewActivity a = openInquiry(WebviewActivity.class);
        View rcd = a.findViewById(R.id.btn_rcd);
        touch(rcd, MotionEvent.ACTION_DOWN);
        ImageView level = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_img);
        assertTrue(waitFor(() -> level.getDrawable().getLevel() > 0)); // the recording has begun to count
        touch(rcd, MotionEvent.ACTION_UP);
        // Runs the release handling queued on the main looper so that its toast exists before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        quiet();
        assertEquals(2, items().size());
    }

    @Test
    public void noneOrMoreThanTenPicturesAreRefused() throws Exception {
        seedLogin();
        ArrayList<String> paths = new ArrayList<String>();
        // Eleven pictures, one more than the ten allowed in one upload.
        for (int i = 0; i < 11; i++) {
            paths.add(picture("DCIM/Camera/", i));
        }
        ShowImageActivity a = launch(ShowImageActivity.class, new Intent(app, ShowImageActivity.class)
                .putExtra("isInQuiry", true).putExtra("mRecordId", RECORD).putStringArrayListExtra("data", paths)).get();
        // The first click has nothing selected, so it must be refused with a toast.
        a.findViewById(R.id.btn_select_finish).performClick();
        assertEquals("请您选择图片上传！", ShadowToast.getTextOfLatestToast());
        select(a, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        a.findViewById(R.id.btn_select_finish).performClick();
        assertEquals("每次最多10张图片上传！", ShadowToast.getTextOfLatestToast());
        quiet();
        assertEquals(2, items().size());
        assertFalse(a.isFinishing());
    }

    @Test
    public void failedPictureKeepsTheRestOfTheQueue() throws Exception {
        seedLogin();
        String good = picture("DCIM/Camera/", 1), bad = picture("DCIM/Camera/", 2), next = picture("DCIM/Camera/", 3);
        // The second file is overwritten with text, and setAllowInvalidImageData(false) makes
        // BitmapFactory fail to decode it, so the upload of that picture fails.
        Files.write(new File(bad).toPath(), "not a picture".getBytes("US-ASCII"));
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ArrayList<String> paths = new ArrayList<String>(List.of(good, bad, next));
        ShowImageActivity a = launch(ShowImageActivity.class, new Intent(app, ShowImageActivity.class)
                .putExtra("isInQuiry", true).putExtra("mRecordId", RECORD).putStringArrayListExtra("data", paths)).get();
        select(a, 0, 1, 2);
        a.findViewById(R.id.btn_select_finish).performClick();
        assertTrue(waitFor(() -> toastIs("图片上传 失败;请重试！")));
        // Only the first picture arrives (2 seeded + 1); the queue stops at the bad one.
        assertEquals(3, items().size());
        GridView grid = (GridView) a.findViewById(R.id.child_grid);
        // The sent picture leaves the grid while the failed and the waiting one stay, giving 2
        // cells.
        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(a.isFinishing());
        // Once the bad file is a real PNG, a new click must send the two remaining pictures (5
        // items in all), with `next` last, and then close the screen.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(bad));
        a.findViewById(R.id.btn_select_finish).performClick();
        assertTrue(waitFor(() -> items().size() == 5 && a.isFinishing()));
        assertEquals(new File(next).getName(), last().getString("FileName"));
    }

    // ------------------------------------------------------------------ helpers

    /** What login leaves behind, on a device whose external storage is mounted. */
    private void seedLogin() {
        // Mounted external storage lets the app use its storage paths for voices and pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logIn();
    }

    /** Opens the inquiry page and does the page's android.ShowNetDiagnose(id) call. */
    private <T extends Activity> T openInquiry(Class<T> type) throws Exception {
        seedLogin();
        // The page URL carries RECORD as its id.
        T a = launch(type, new Intent(app, type).putExtra("url",
                server.baseUrl() + "/Medical/Home/NetWorkMedicalDetail?id=" + RECORD)).get();
        // Robolectric's WebView runs no page script, so the test fetches the page the WebView was
        // told to load, finds its ShowNetDiagnose(n) call and invokes the activity method by
        // reflection.
        String page = new String(fetch(shadowOf(web(a)).getLastLoadedUrl()), "UTF-8");
        Matcher m = Pattern.compile("android\\.ShowNetDiagnose\\((\\d+)\\)").matcher(page);
        assertTrue(m.find());
        type.getMethod("ShowNetDiagnose", int.class).invoke(a, Integer.parseInt(m.group(1)));
        // The call is done once the bottom input bar is visible.
        assertTrue(waitFor(() -> a.findViewById(R.id.rl_bottom_all).getVisibility() == View.VISIBLE));
        return a;
    }

    /** A PNG picture saved through the media provider into the folder, as a camera app would. */
    private String picture(String folder, int modified) throws Exception {
        // The modified value sets both the display name and DATE_MODIFIED, so each call gives a
        // distinct file.
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG" + modified + ".png");
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        v.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        v.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        // The provider only assigns a DATA path and creates no file, so the code makes the folders
        // and writes a 32x32 PNG at that path.
        try (Cursor c = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File f = new File(c.getString(0));
            f.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", f);
            return f.getAbsolutePath();
        }
    }

    /** Taps the grid cells of the given positions (the cell's own click toggles its selection). */
    private static void select(ShowImageActivity a, int... positions) {
        GridView grid = (GridView) a.findViewById(R.id.child_grid);
        for (int p : positions) {
            // Each position gets a freshly built cell from the adapter, and a click on that cell
            // changes the picture's selection.
            grid.getAdapter().getView(p, null, grid).performClick();
        }
    }

    /** Stores the seed voice on the phone, as a download of it would: its file holds 1, 2, 3. */
    private static File storeSeedVoice() throws Exception {
        File local = new File(Tools.getAmrPath(SEED_VOICE));
        local.getParentFile().mkdirs();
        // The bytes 1, 2, 3 let the playback tests tell this copy apart from a downloaded one.
        Files.write(local.toPath(), new byte[] {1, 2, 3});
        return local;
    }

    /** Holds the record button past the 15-second limit until the voice reaches the server, lets go, and checks it was sent once. */
    private void holdPastTheLimit(Activity a) throws Exception {
        a.findViewById(R.id.ivPopUp).performClick();
        View rcd = a.findViewById(R.id.btn_rcd);
        touch(rcd, MotionEvent.ACTION_DOWN);
        // Up to 600 rounds of 50 ms looper time plus a 50 ms sleep, which is 30 s of looper time,
        // twice the 15 s limit; the loop ends as soon as a third item appears.
        for (int i = 0; i < 600 && items().size() == 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Letting go after the automatic send must not send a second time, so exactly 3 items are
        // expected.
        touch(rcd, MotionEvent.ACTION_UP);
        quiet();
        assertEquals(3, items().size());
        assertEquals(3, last().getIntValue("ContentType"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    private static void touch(View v, int action) {
        // A touch at (1, 1) lies inside the view's bounds; down and up are sent as separate events
        // so the test controls how long the button is held.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    public static List<MediaPlayer> players() {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every data source reports a 1000 ms duration with no preparation delay, so playback can
        // be carried to its end by idling.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Collects players in creation order into the list handed back to the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    public static void assertPlaysToEnd(List<MediaPlayer> players, File file) throws Exception {
        assertTrue(waitFor(() -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED));
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(players.get(0)).getDataSource());
        // Two seconds of looper time is past the 1000 ms duration, so the player must reach
        // PLAYBACK_COMPLETED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(players.get(0)).getState());
    }

    private JSONArray items() {
        synchronized (server.store()) {
            for (Object r : server.store().table("inquiries")) {
                if (((JSONObject) r).getIntValue("DiagnoseRecordId") == RECORD) {
                    // Returns a clone so callers can read it after the lock is released without
                    // racing the server's threads.
                    return (JSONArray) ((JSONObject) r).getJSONArray("Items").clone();
                }
            }
        }
        // Null when no row has RECORD as its DiagnoseRecordId.
        return null;
    }

    private JSONObject last() {
        JSONArray items = items();
        // The most recently appended item, which is the newest message.
        return items.getJSONObject(items.size() - 1);
    }

    private JSONArray photos() {
        synchronized (server.store()) {
            return (JSONArray) server.store().table("photos").clone();
        }
    }

    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Gives a send that should not happen the time it would take. */
    private static void quiet() throws Exception {
        // Ten rounds of 500 ms looper time and a 60 ms sleep give 5 s of delayed main-thread work
        // and about 0.6 s of real time to background sends.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(60);
        }
    }
}
